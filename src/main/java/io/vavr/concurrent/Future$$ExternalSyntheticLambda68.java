/*
 * Consumer that fails a captured CompletableFuture with each Throwable it receives. It is the
 * error-side counterpart to completing the future with a value.
 */
package io.vavr.concurrent;

import j$.util.function.Consumer$_CC;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

public final /* synthetic */ class Future$$ExternalSyntheticLambda68 implements Consumer {
    public final /* synthetic */ CompletableFuture f$0;

    public /* synthetic */ Future$$ExternalSyntheticLambda68(CompletableFuture completableFuture) {
        this.f$0 = completableFuture;
    }

    @Override
    public final void accept(Object object) {
        // The argument must be a Throwable. Only the first completion counts, the boolean result
        // is ignored, and a null argument makes completeExceptionally throw NullPointerException.
        this.f$0.completeExceptionally((Throwable)object);
    }

    public /* synthetic */ Consumer andThen(Consumer consumer) {
        return Consumer$_CC.$default$andThen(this, consumer);
    }
}
