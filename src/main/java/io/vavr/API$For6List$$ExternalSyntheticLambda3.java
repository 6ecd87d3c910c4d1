/*
 * Holds an API.For6List instance and a Function6 and, as a one-argument Function, passes both with
 * its argument to the instance's _lambda$yield$5$io_vavr_API$For6List method.
 */
package io.vavr;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final /* synthetic */ class API$For6List$$ExternalSyntheticLambda3 implements Function {
    public final /* synthetic */ API.For6List f$0;
    public final /* synthetic */ Function6 f$1;

    public /* synthetic */ API$For6List$$ExternalSyntheticLambda3(API.For6List forList, Function6 function6) {
        this.f$0 = forList;
        this.f$1 = function6;
    }

    @Override
    public /* synthetic */ Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    @Override
    public final Object apply(Object obj) {
        // Only the Function6 and the apply argument are forwarded, since no other values are
        // captured.
        return this.f$0._lambda$yield$5$io_vavr_API$For6List(this.f$1, obj);
    }

    public /* synthetic */ Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
