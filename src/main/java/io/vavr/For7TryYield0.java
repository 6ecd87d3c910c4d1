/*
 * Turns a Function7 and six captured values into a one-argument Function. Each apply call passes
 * the function, the six stored values and its own argument, in that order, to the static
 * API.For7Try.yield0 and returns that result unchanged.
 */
package io.vavr;

import java.util.function.Function;

public final class For7TryYield0 implements Function<Object, Object> {

    public final Function7 function;
    public final Object arg0;
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;
    public final Object arg4;
    public final Object arg5;

    /**
     * Stores the references exactly as given and checks none of them, so any null reaches yield0.
     */
    public For7TryYield0(Function7 Function7, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5) {
        this.function = Function7;
        this.arg0 = arg0;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.arg4 = arg4;
        this.arg5 = arg5;
    }

    @Override
    public final Object apply(Object arg6) {
        return API.For7Try.yield0(function, arg0, arg1, arg2, arg3, arg4, arg5, arg6);
    }
}
