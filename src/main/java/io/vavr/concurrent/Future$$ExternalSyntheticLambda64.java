/*
 * Consumer that bridges a received Try to the collect helper in Future$_CC, supplying the
 * Task.Complete and PartialFunction given to its constructor. Both fields are final, so one
 * instance always targets the same pair.
 */
package io.vavr.concurrent;

import io.vavr.PartialFunction;
import io.vavr.control.Try;

import j$.util.function.Consumer$_CC;

import java.util.function.Consumer;

public final /* synthetic */ class Future$$ExternalSyntheticLambda64 implements Consumer {
    public final /* synthetic */ Task.Complete f$0;
    public final /* synthetic */ PartialFunction f$1;

    public /* synthetic */ Future$$ExternalSyntheticLambda64(Task.Complete complete, PartialFunction partialFunction) {
        this.f$0 = complete;
        this.f$1 = partialFunction;
    }

    @Override
    public final void accept(Object object) {
        // The cast runs before the helper is called, so a non-Try argument fails with
        // ClassCastException.
        Future$_CC._lambda$collect$18(this.f$0, this.f$1, (Try)object);
    }

    public /* synthetic */ Consumer andThen(Consumer consumer) {
        return Consumer$_CC.$default$andThen(this, consumer);
    }
}
