/*
 * Consumer that hands each received Try directly to the captured Task.Complete through its with
 * method, with no helper in between.
 */
package io.vavr.concurrent;

import io.vavr.control.Try;

import j$.util.function.Consumer$_CC;

import java.util.function.Consumer;

public final /* synthetic */ class Future$$ExternalSyntheticLambda9 implements Consumer {
    public final /* synthetic */ Task.Complete f$0;

    public /* synthetic */ Future$$ExternalSyntheticLambda9(Task.Complete complete) {
        this.f$0 = complete;
    }

    @Override
    public final void accept(Object object) {
        // A non-Try argument throws ClassCastException before with is called.
        this.f$0.with((Try)object);
    }

    public /* synthetic */ Consumer andThen(Consumer consumer) {
        return Consumer$_CC.$default$andThen(this, consumer);
    }
}
