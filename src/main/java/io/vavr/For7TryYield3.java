/*
 * Holds an API.For7Try, a Function7 and three fixed values. Each apply call forwards them,
 * followed by its own argument, to the target's yield3.
 */
package io.vavr;

import java.util.function.Function;

public final class For7TryYield3 implements Function<Object, Object> {

    public final API.For7Try target;
    public final Function7 function;
    public final Object arg0;
    public final Object arg1;
    public final Object arg2;
    public For7TryYield3(API.For7Try target, Function7 Function7, Object arg0, Object arg1, Object arg2) {
        this.target = target;
        this.function = Function7;
        this.arg0 = arg0;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    @Override
    public final Object apply(Object arg4) {
        return target.yield3(function, arg0, arg1, arg2, arg4);
    }
}
