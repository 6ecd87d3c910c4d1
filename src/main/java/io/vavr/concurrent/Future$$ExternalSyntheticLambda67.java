/*
 * Consumer that completes a captured CompletableFuture with each value it receives, turning a
 * callback-style result into a standard future.
 */
package io.vavr.concurrent;

import j$.util.function.Consumer$_CC;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

public final /* synthetic */ class Future$$ExternalSyntheticLambda67 implements Consumer {
    public final /* synthetic */ CompletableFuture f$0;

    public /* synthetic */ Future$$ExternalSyntheticLambda67(CompletableFuture completableFuture) {
        this.f$0 = completableFuture;
    }

    @Override
    public final void accept(Object object) {
        // Only the first completion of the future takes effect. Later calls leave the stored value
        // unchanged and return false, and that result is discarded here.
        this.f$0.complete(object);
    }

    public /* synthetic */ Consumer andThen(Consumer consumer) {
        return Consumer$_CC.$default$andThen(this, consumer);
    }
}
