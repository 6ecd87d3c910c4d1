/*
 * Function that turns a Try into whatever the map helper in Future$_CC returns for it, using the
 * mapping function captured at construction.
 */
package io.vavr.concurrent;

import io.vavr.control.Try;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final /* synthetic */ class Future$$ExternalSyntheticLambda66 implements Function {
    public final /* synthetic */ Function f$0;

    public /* synthetic */ Future$$ExternalSyntheticLambda66(Function function) {
        this.f$0 = function;
    }

    @Override
    public final Object apply(Object object) {
        // The helper's result goes straight back to the caller. A non-Try argument throws
        // ClassCastException.
        return Future$_CC._lambda$map$48(this.f$0, (Try)object);
    }

    @Override
    public /* synthetic */ Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    /**
     * Both compose and andThen delegate to the Function$_CC defaults, so composition behaviour
     * comes from that helper, not from this class.
     */
    public /* synthetic */ Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
