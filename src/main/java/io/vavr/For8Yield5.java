/*
 * Stores an API.For8, a Function8 and two values. apply calls the target's yield5 with the
 * function, arg0, arg1 and the incoming argument.
 */
package io.vavr;

import java.util.function.Function;

public final class For8Yield5 implements Function<Object, Object> {

    public final API.For8 target;
    public final Function8 function;
    public final Object arg0;
    public final Object arg1;
    public For8Yield5(API.For8 target, Function8 Function8, Object arg0, Object arg1) {
        this.target = target;
        this.function = Function8;
        this.arg0 = arg0;
        this.arg1 = arg1;
    }

    @Override
    public final Object apply(Object arg3) {
        return target.yield5(function, arg0, arg1, arg3);
    }
}
