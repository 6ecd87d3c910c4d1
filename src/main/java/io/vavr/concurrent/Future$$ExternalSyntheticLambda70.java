/*
 * Consumer that forwards each received Try to the filterTry helper in Future$_CC, together with a
 * Task.Complete and a checked predicate captured at construction.
 */
package io.vavr.concurrent;

import io.vavr.CheckedPredicate;
import io.vavr.control.Try;

import j$.util.function.Consumer$_CC;

import java.util.function.Consumer;

public final /* synthetic */ class Future$$ExternalSyntheticLambda70 implements Consumer {
    public final /* synthetic */ Task.Complete f$0;
    public final /* synthetic */ CheckedPredicate f$1;

    public /* synthetic */ Future$$ExternalSyntheticLambda70(Task.Complete complete, CheckedPredicate checkedPredicate) {
        this.f$0 = complete;
        this.f$1 = checkedPredicate;
    }

    @Override
    public final void accept(Object object) {
        // The arguments follow constructor order: completion target, then predicate, then the
        // received value cast to Try. A non-Try argument throws ClassCastException.
        Future$_CC._lambda$filterTry$25(this.f$0, this.f$1, (Try)object);
    }

    public /* synthetic */ Consumer andThen(Consumer consumer) {
        return Consumer$_CC.$default$andThen(this, consumer);
    }
}
