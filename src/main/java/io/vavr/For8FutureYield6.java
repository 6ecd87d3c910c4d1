/*
 * Keeps an API.For8Future, a Function8 and one value. apply forwards the function, arg0 and its
 * own argument to the target's yield6.
 */
package io.vavr;

import java.util.function.Function;

public final class For8FutureYield6 implements Function<Object, Object> {

    public final API.For8Future target;
    public final Function8 function;
    public final Object arg0;
    public For8FutureYield6(API.For8Future target, Function8 Function8, Object arg0) {
        this.target = target;
        this.function = Function8;
        this.arg0 = arg0;
    }

    @Override
    public final Object apply(Object arg2) {
        return target.yield6(function, arg0, arg2);
    }
}
