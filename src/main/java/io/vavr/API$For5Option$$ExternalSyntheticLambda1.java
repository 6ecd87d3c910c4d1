/*
 * Function binding an API.For5Option and a Function5; apply hands the Function5 and its argument
 * to _lambda$yield$4$io_vavr_API$For5Option on the bound For5Option.
 */
package io.vavr;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final /* synthetic */ class API$For5Option$$ExternalSyntheticLambda1 implements Function {
    public final /* synthetic */ API.For5Option f$0;
    public final /* synthetic */ Function5 f$1;

    public /* synthetic */ API$For5Option$$ExternalSyntheticLambda1(API.For5Option option, Function5 function5) {
        this.f$0 = option;
        this.f$1 = function5;
    }

    @Override
    public /* synthetic */ Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    /**
     * Only two arguments reach the target, f$1 and value; any exception it throws propagates, as
     * nothing here catches it.
     */
    @Override // java.util.function.Function
    public final Object apply(Object value) {
        return this.f$0._lambda$yield$4$io_vavr_API$For5Option(this.f$1, value);
    }

    public /* synthetic */ Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
