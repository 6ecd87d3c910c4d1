/*
 * Function binding an API.For6Future and a Function6; each apply passes the Function6 and its
 * argument to _lambda$yield$5$io_vavr_API$For6Future on the bound For6Future.
 */
package io.vavr;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final /* synthetic */ class API$For6Future$$ExternalSyntheticLambda0 implements Function {
    public final /* synthetic */ API.For6Future f$0;
    public final /* synthetic */ Function6 f$1;

    public /* synthetic */ API$For6Future$$ExternalSyntheticLambda0(API.For6Future future, Function6 function6) {
        this.f$0 = future;
        this.f$1 = function6;
    }

    @Override
    public /* synthetic */ Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    /**
     * The target gets two arguments, f$1 then value; a result or exception from it passes straight
     * to the caller.
     */
    @Override // java.util.function.Function
    public final Object apply(Object value) {
        return this.f$0._lambda$yield$5$io_vavr_API$For6Future(this.f$1, value);
    }

    public /* synthetic */ Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
