/*
 * Adapts a call on an API.For6Future instance into a one-argument Function. The constructor
 * captures the target instance, a Function6 and four values, and apply forwards them with its
 * single argument to the target's _lambda$yield$1$io_vavr_API$For6Future method.
 */
package io.vavr;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final /* synthetic */ class API$For6Future$$ExternalSyntheticLambda3 implements Function {
    /**
     * This is the receiver of the forwarded call, and the remaining fields are passed to it in
     * declaration order.
     */
    public final /* synthetic */ API.For6Future f$0;
    public final /* synthetic */ Function6 f$1;
    public final /* synthetic */ Object f$2;
    public final /* synthetic */ Object f$3;
    public final /* synthetic */ Object f$4;
    public final /* synthetic */ Object f$5;

    public /* synthetic */ API$For6Future$$ExternalSyntheticLambda3(API.For6Future forFuture, Function6 function6, Object value1, Object value2, Object value3, Object value4) {
        this.f$0 = forFuture;
        this.f$1 = function6;
        this.f$2 = value1;
        this.f$3 = value2;
        this.f$4 = value3;
        this.f$5 = value4;
    }

    @Override
    public /* synthetic */ Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    @Override
    public final Object apply(Object obj) {
        // The captured values go first in f$1 to f$5 order and the apply argument goes last, so
        // reordering them here changes which parameter receives which value.
        return this.f$0._lambda$yield$1$io_vavr_API$For6Future(this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, obj);
    }

    public /* synthetic */ Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
