/*
 * Function holding an API.For5Try, a Function5 and two stored values, which each apply sends along
 * with its argument to _lambda$yield$2$io_vavr_API$For5Try on the held For5Try.
 */
package io.vavr;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final /* synthetic */ class API$For5Try$$ExternalSyntheticLambda0 implements Function {
    public final /* synthetic */ API.For5Try f$0;
    public final /* synthetic */ Function5 f$1;
    public final /* synthetic */ Object f$2;
    public final /* synthetic */ Object f$3;

    public /* synthetic */ API$For5Try$$ExternalSyntheticLambda0(API.For5Try ft, Function5 function5, Object value1, Object value2) {
        this.f$0 = ft;
        this.f$1 = function5;
        this.f$2 = value1;
        this.f$3 = value2;
    }

    /**
     * andThen and compose both use Function$_CC.
     */
    @Override
    public /* synthetic */ Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    /**
     * The target gets four arguments, value last, and whatever it returns is returned unchanged;
     * an exception it throws is not caught here.
     */
    @Override // java.util.function.Function
    public final Object apply(Object value) {
        return this.f$0._lambda$yield$2$io_vavr_API$For5Try(this.f$1, this.f$2, this.f$3, value);
    }

    public /* synthetic */ Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
