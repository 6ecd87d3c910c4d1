/*
 * Function keeping only an API.For6 and a Function6; apply forwards the Function6 and its argument
 * to _lambda$yield$5$io_vavr_API$For6 on the kept For6.
 */
package io.vavr;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final /* synthetic */ class API$For6$$ExternalSyntheticLambda5 implements Function {
    public final /* synthetic */ API.For6 f$0;
    public final /* synthetic */ Function6 f$1;

    public /* synthetic */ API$For6$$ExternalSyntheticLambda5(API.For6 for6, Function6 function6) {
        this.f$0 = for6;
        this.f$1 = function6;
    }

    @Override
    public /* synthetic */ Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    /**
     * Two arguments reach the target, f$1 then value, and its result is returned without change.
     */
    @Override // java.util.function.Function
    public final Object apply(Object value) {
        return this.f$0._lambda$yield$5$io_vavr_API$For6(this.f$1, value);
    }

    public /* synthetic */ Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
