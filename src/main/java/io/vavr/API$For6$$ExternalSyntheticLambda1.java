/*
 * Function binding an API.For6, a Function6 and one stored value, forwarded with each applied
 * argument to _lambda$yield$4$io_vavr_API$For6 on the bound For6.
 */
package io.vavr;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final /* synthetic */ class API$For6$$ExternalSyntheticLambda1 implements Function {
    public final /* synthetic */ API.For6 f$0;
    public final /* synthetic */ Function6 f$1;
    public final /* synthetic */ Object f$2;

    public /* synthetic */ API$For6$$ExternalSyntheticLambda1(API.For6 for6, Function6 function6, Object value1) {
        this.f$0 = for6;
        this.f$1 = function6;
        this.f$2 = value1;
    }

    /**
     * Composition is delegated to Function$_CC.
     */
    @Override
    public /* synthetic */ Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    /**
     * Three arguments go to the target, f$1, f$2, value, and nothing is checked or caught on the
     * way.
     */
    @Override // java.util.function.Function
    public final Object apply(Object value) {
        return this.f$0._lambda$yield$4$io_vavr_API$For6(this.f$1, this.f$2, value);
    }

    public /* synthetic */ Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
