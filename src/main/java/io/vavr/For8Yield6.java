/*
 * Holds an API.For8, a Function8 and one value. apply passes the function, arg0 and its own
 * argument to the target's yield6.
 */
package io.vavr;

import java.util.function.Function;

public final class For8Yield6 implements Function<Object, Object> {

    public final API.For8 target;
    public final Function8 function;
    public final Object arg0;
    public For8Yield6(API.For8 target, Function8 Function8, Object arg0) {
        this.target = target;
        this.function = Function8;
        this.arg0 = arg0;
    }

    @Override
    public final Object apply(Object arg2) {
        return target.yield6(function, arg0, arg2);
    }
}
