/*
 * Function holding only an API.For5Try and a Function5; apply forwards the Function5 and its
 * argument to _lambda$yield$4$io_vavr_API$For5Try on the held For5Try.
 */
package io.vavr;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final /* synthetic */ class API$For5Try$$ExternalSyntheticLambda4 implements Function {
    public final /* synthetic */ API.For5Try f$0;
    public final /* synthetic */ Function5 f$1;

    public /* synthetic */ API$For5Try$$ExternalSyntheticLambda4(API.For5Try ft, Function5 function5) {
        this.f$0 = ft;
        this.f$1 = function5;
    }

    @Override
    public /* synthetic */ Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    /**
     * The target receives two arguments, f$1 then value; its result, or any exception, passes
     * straight back.
     */
    @Override // java.util.function.Function
    public final Object apply(Object value) {
        return this.f$0._lambda$yield$4$io_vavr_API$For5Try(this.f$1, value);
    }

    public /* synthetic */ Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
