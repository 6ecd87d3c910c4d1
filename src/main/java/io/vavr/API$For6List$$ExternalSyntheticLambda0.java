/*
 * Wraps an API.For6List instance, a Function6 and two captured values as a one-argument Function
 * that forwards to the instance's _lambda$yield$3$io_vavr_API$For6List method.
 */
package io.vavr;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final /* synthetic */ class API$For6List$$ExternalSyntheticLambda0 implements Function {
    public final /* synthetic */ API.For6List f$0;
    public final /* synthetic */ Function6 f$1;
    public final /* synthetic */ Object f$2;
    public final /* synthetic */ Object f$3;

    public /* synthetic */ API$For6List$$ExternalSyntheticLambda0(API.For6List forList, Function6 function6, Object value1, Object value2) {
        this.f$0 = forList;
        this.f$1 = function6;
        this.f$2 = value1;
        this.f$3 = value2;
    }

    @Override
    public /* synthetic */ Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    @Override
    public final Object apply(Object obj) {
        // Passes f$1, f$2 and f$3 in that order with the apply argument last, and the captured
        // values never change after construction because every field is final.
        return this.f$0._lambda$yield$3$io_vavr_API$For6List(this.f$1, this.f$2, this.f$3, obj);
    }

    public /* synthetic */ Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
