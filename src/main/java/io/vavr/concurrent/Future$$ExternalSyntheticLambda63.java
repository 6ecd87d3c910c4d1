/*
 * Consumer that passes each Try it receives to the fallbackTo helper in Future$_CC, together with
 * a Task.Complete and a Future captured at construction.
 */
package io.vavr.concurrent;

import io.vavr.control.Try;

import j$.util.function.Consumer$_CC;

import java.util.function.Consumer;

public final /* synthetic */ class Future$$ExternalSyntheticLambda63 implements Consumer {
    public final /* synthetic */ Task.Complete f$0;
    public final /* synthetic */ Future f$1;

    public /* synthetic */ Future$$ExternalSyntheticLambda63(Task.Complete complete, Future future) {
        this.f$0 = complete;
        this.f$1 = future;
    }

    @Override
    public final void accept(Object object) {
        // The captured values go in constructor order, followed by the received value cast to Try.
        // Any other argument type throws ClassCastException.
        Future$_CC._lambda$fallbackTo$23(this.f$0, this.f$1, (Try)object);
    }

    public /* synthetic */ Consumer andThen(Consumer consumer) {
        return Consumer$_CC.$default$andThen(this, consumer);
    }
}
