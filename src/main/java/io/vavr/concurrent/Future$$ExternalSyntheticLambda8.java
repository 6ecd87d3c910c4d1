/*
 * Consumer that passes each received Try, plus a captured Task.Complete and Supplier, to the
 * orElse helper in Future$_CC. The Supplier is only handed over here, and whether it is invoked is
 * left to that helper.
 */
package io.vavr.concurrent;

import io.vavr.control.Try;

import j$.util.function.Consumer$_CC;

import java.util.function.Consumer;
import java.util.function.Supplier;

public final /* synthetic */ class Future$$ExternalSyntheticLambda8 implements Consumer {
    public final /* synthetic */ Task.Complete f$0;
    public final /* synthetic */ Supplier f$1;

    public /* synthetic */ Future$$ExternalSyntheticLambda8(Task.Complete complete, Supplier supplier) {
        this.f$0 = complete;
        this.f$1 = supplier;
    }

    @Override
    public final void accept(Object object) {
        // The cast to Try happens before the call, so a wrong argument type fails here, not inside
        // the helper.
        Future$_CC._lambda$orElse$52(this.f$0, this.f$1, (Try)object);
    }

    public /* synthetic */ Consumer andThen(Consumer consumer) {
        return Consumer$_CC.$default$andThen(this, consumer);
    }
}
