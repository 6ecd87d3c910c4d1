/*
 * Closes over an API.For7Try, a Function7 and four values. apply adds its one argument after those
 * values and forwards all of them, with the function, to the target's yield2, returning its
 * result.
 */
package io.vavr;

import java.util.function.Function;

public final class For7TryYield2 implements Function<Object, Object> {

    public final API.For7Try target;
    public final Function7 function;
    public final Object arg0;
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;
    public For7TryYield2(API.For7Try target, Function7 Function7, Object arg0, Object arg1, Object arg2, Object arg3) {
        this.target = target;
        this.function = Function7;
        this.arg0 = arg0;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
    }

    @Override
    public final Object apply(Object arg5) {
        return target.yield2(function, arg0, arg1, arg2, arg3, arg5);
    }
}
