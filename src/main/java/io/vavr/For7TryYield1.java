/*
 * Binds an API.For7Try instance, a Function7 and five values so that one later argument completes
 * a call to that instance's yield1. All fields are final and set only here, so every apply call
 * sees the same target, function and values.
 */
package io.vavr;

import java.util.function.Function;

public final class For7TryYield1 implements Function<Object, Object> {

    public final API.For7Try target;
    public final Function7 function;
    public final Object arg0;
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;
    public final Object arg4;
    public For7TryYield1(API.For7Try target, Function7 Function7, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4) {
        this.target = target;
        this.function = Function7;
        this.arg0 = arg0;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.arg4 = arg4;
    }

    @Override
    public final Object apply(Object arg5) {
        return target.yield1(function, arg0, arg1, arg2, arg3, arg4, arg5);
    }
}
