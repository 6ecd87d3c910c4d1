package io.vavr;

import java.util.function.Function;

/**
 * Pairs an API.For7Try with a Function7 and captures no values. apply passes the function and its
 * one argument straight to the target's yield6.
 */
public final class For7TryYield6 implements Function<Object, Object> {

    public final API.For7Try target;
    public final Function7 function;
    public For7TryYield6(API.For7Try target, Function7 Function7) {
        this.target = target;
        this.function = Function7;
    }

    @Override
    public final Object apply(Object arg1) {
        return target.yield6(function, arg1);
    }
}
