package io.vavr;

import java.util.function.Function;

/**
 * Pairs an API.For8Future with a Function8 and stores no values. apply hands the function and its
 * one argument to the target's yield7.
 */
public final class For8FutureYield7 implements Function<Object, Object> {

    public final API.For8Future target;
    public final Function8 function;
    public For8FutureYield7(API.For8Future target, Function8 Function8) {
        this.target = target;
        this.function = Function8;
    }

    @Override
    public final Object apply(Object arg1) {
        return target.yield7(function, arg1);
    }
}
