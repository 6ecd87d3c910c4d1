/*
 * Two-argument function that combines two Future values through the sequence helper in Future$_CC.
 * It captures nothing, so every instance behaves identically.
 */
package io.vavr.concurrent;

import j$.util.function.BiFunction$_CC;

import java.util.function.BiFunction;
import java.util.function.Function;

public final /* synthetic */ class Future$$ExternalSyntheticLambda7 implements BiFunction {
    public /* synthetic */ Future$$ExternalSyntheticLambda7() {
    }

    @Override
    public final Object apply(Object object, Object object2) {
        // Both arguments must be Future instances, otherwise the casts throw ClassCastException
        // before the helper is reached.
        return Future$_CC._lambda$sequence$14((Future)object, (Future)object2);
    }

    public /* synthetic */ BiFunction andThen(Function function) {
        return BiFunction$_CC.$default$andThen(this, function);
    }
}
