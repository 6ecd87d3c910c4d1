/*
 * Function holding an API.For6, a Function6 and two stored values; apply sends them with its
 * argument to _lambda$yield$3$io_vavr_API$For6 on the held For6.
 */
package io.vavr;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final /* synthetic */ class API$For6$$ExternalSyntheticLambda3 implements Function {
    public final /* synthetic */ API.For6 f$0;
    public final /* synthetic */ Function6 f$1;
    public final /* synthetic */ Object f$2;
    public final /* synthetic */ Object f$3;

    public /* synthetic */ API$For6$$ExternalSyntheticLambda3(API.For6 for6, Function6 function6, Object value1, Object value2) {
        this.f$0 = for6;
        this.f$1 = function6;
        this.f$2 = value1;
        this.f$3 = value2;
    }

    /**
     * andThen and compose rely on Function$_CC.
     */
    @Override
    public /* synthetic */ Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    /**
     * Four arguments reach the target, value last, and its result is returned as is; exceptions
     * are not caught here.
     */
    @Override // java.util.function.Function
    public final Object apply(Object value) {
        return this.f$0._lambda$yield$3$io_vavr_API$For6(this.f$1, this.f$2, this.f$3, value);
    }

    public /* synthetic */ Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
