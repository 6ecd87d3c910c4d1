/*
 * Wraps a Function8 and seven captured values as a one-argument Function. Each apply call passes
 * the function, the seven values and its own argument, in order, to the static API.For8.yield0 and
 * returns its result unchanged. Only the function and values are kept, with no target.
 */
package io.vavr;

import java.util.function.Function;

public final class For8Yield0 implements Function<Object, Object> {

    public final Function8 function;
    public final Object arg0;
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;
    public final Object arg4;
    public final Object arg5;
    public final Object arg6;

    /**
     * Each reference is kept exactly as supplied, with no validation.
     */
    public For8Yield0(Function8 Function8, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6) {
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
        return API.For8.yield0(function, arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7);
    }
}
