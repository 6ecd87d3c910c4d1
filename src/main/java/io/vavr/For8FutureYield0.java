/*
 * Adapts a Function8 and seven captured values into a one-argument Function. Each apply call hands
 * the function, the seven stored values and its own argument, in that order, to the static
 * API.For8Future.yield0 and returns whatever comes back. No target instance is kept.
 */
package io.vavr;

import java.util.function.Function;

public final class For8FutureYield0 implements Function<Object, Object> {

    public final Function8 function;
    public final Object arg0;
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;
    public final Object arg4;
    public final Object arg5;
    public final Object arg6;

    /**
     * References are stored as passed, with no null or type checks.
     */
    public For8FutureYield0(Function8 Function8, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6) {
        this.function = Function8;
        this.arg0 = arg0;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.arg4 = arg4;
        this.arg5 = arg5;
        this.arg6 = arg6;
    }

    @Override
    public final Object apply(Object arg7) {
        return API.For8Future.yield0(function, arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7);
    }
}
