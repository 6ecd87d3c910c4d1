/*
 * Function holding an API.For6Future, a Function6 and two stored values; apply forwards them with
 * its argument to _lambda$yield$3$io_vavr_API$For6Future on the held For6Future.
 */
package io.vavr;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final /* synthetic */ class API$For6Future$$ExternalSyntheticLambda1 implements Function {
    public final /* synthetic */ API.For6Future f$0;
    public final /* synthetic */ Function6 f$1;
    public final /* synthetic */ Object f$2;
    public final /* synthetic */ Object f$3;

    public /* synthetic */ API$For6Future$$ExternalSyntheticLambda1(API.For6Future future, Function6 function6, Object value1, Object value2) {
        this.f$0 = future;
        this.f$1 = function6;
        this.f$2 = value1;
        this.f$3 = value2;
    }

    /**
     * Composition comes from Function$_CC.
     */
    @Override
    public /* synthetic */ Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    /**
     * Four arguments reach the target in the order f$1, f$2, f$3, value, and the result is
     * returned unchanged.
     */
    @Override // java.util.function.Function
    public final Object apply(Object value) {
        return this.f$0._lambda$yield$3$io_vavr_API$For6Future(this.f$1, this.f$2, this.f$3, value);
    }

    public /* synthetic */ Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
