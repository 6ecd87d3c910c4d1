/*
 * Captures an API.For7Try, a Function7 and two values. apply sends them, plus its single argument
 * as the third value, to the target's yield4.
 */
package io.vavr;

import java.util.function.Function;

public final class For7TryYield4 implements Function<Object, Object> {

    public final API.For7Try target;
    public final Function7 function;
    public final Object arg0;
    public final Object arg1;
    public For7TryYield4(API.For7Try target, Function7 Function7, Object arg0, Object arg1) {
        this.target = target;
        this.function = Function7;
        this.arg0 = arg0;
        this.arg1 = arg1;
    }

    @Override
    public final Object apply(Object arg3) {
        return target.yield4(function, arg0, arg1, arg3);
    }
}
