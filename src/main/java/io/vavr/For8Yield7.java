package io.vavr;

import java.util.function.Function;

/**
 * Pairs an API.For8 with a Function8 and no captured values. apply forwards the function and its
 * single argument to the target's yield7.
 */
public final class For8Yield7 implements Function<Object, Object> {

    public final API.For8 target;
    public final Function8 function;
    public For8Yield7(API.For8 target, Function8 Function8) {
        this.target = target;
        this.function = Function8;
    }

    @Override
    public final Object apply(Object arg1) {
        return target.yield7(function, arg1);
    }
}
