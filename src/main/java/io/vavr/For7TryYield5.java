/*
 * Keeps an API.For7Try, a Function7 and one value. apply calls the target's yield5 with the
 * function, arg0 and then the incoming argument.
 */
package io.vavr;

import java.util.function.Function;

public final class For7TryYield5 implements Function<Object, Object> {

    public final API.For7Try target;
    public final Function7 function;
    public final Object arg0;
    public For7TryYield5(API.For7Try target, Function7 Function7, Object arg0) {
        this.target = target;
        this.function = Function7;
        this.arg0 = arg0;
    }

    @Override
    public final Object apply(Object arg2) {
        return target.yield5(function, arg0, arg2);
    }
}
