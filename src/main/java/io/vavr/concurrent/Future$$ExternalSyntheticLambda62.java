/*
 * Adapts a callback that receives a Try into a call to the flatMapTry helper in Future$_CC. It
 * carries along a checked function and a Task.Complete, both fixed when the instance is built.
 */
package io.vavr.concurrent;

import io.vavr.CheckedFunction1;
import io.vavr.control.Try;

import j$.util.function.Consumer$_CC;

import java.util.function.Consumer;

public final /* synthetic */ class Future$$ExternalSyntheticLambda62 implements Consumer {
    public final /* synthetic */ Task.Complete f$1;
    public final /* synthetic */ CheckedFunction1 f$0;

    public /* synthetic */ Future$$ExternalSyntheticLambda62(CheckedFunction1 checkedFunction1, Task.Complete complete) {
        this.f$0 = checkedFunction1;
        this.f$1 = complete;
    }

    @Override
    public final void accept(Object object) {
        // The helper receives f$0 first even though f$1 is declared first. A non-Try argument
        // fails with ClassCastException before the helper runs.
        Future$_CC._lambda$flatMapTry$45(this.f$0, this.f$1, (Try)object);
    }

    public /* synthetic */ Consumer andThen(Consumer consumer) {
        return Consumer$_CC.$default$andThen(this, consumer);
    }
}
