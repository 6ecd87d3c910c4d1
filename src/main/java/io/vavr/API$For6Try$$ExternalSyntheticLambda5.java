/*
 * Exposes an API.For6Try instance and a Function6 as a one-argument Function that calls the
 * instance's _lambda$yield$5$io_vavr_API$For6Try with the Function6 and its argument.
 */
package io.vavr;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final /* synthetic */ class API$For6Try$$ExternalSyntheticLambda5 implements Function {
    public final /* synthetic */ API.For6Try f$0;
    public final /* synthetic */ Function6 f$1;

    public /* synthetic */ API$For6Try$$ExternalSyntheticLambda5(API.For6Try forTry, Function6 function6) {
        this.f$0 = forTry;
        this.f$1 = function6;
    }

    @Override
    public /* synthetic */ Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    @Override
    public final Object apply(Object obj) {
        // Only two arguments are forwarded because nothing else is captured.
        return this.f$0._lambda$yield$5$io_vavr_API$For6Try(this.f$1, obj);
    }

    public /* synthetic */ Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
