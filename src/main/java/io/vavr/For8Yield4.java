/*
 * Keeps an API.For8, a Function8 and three values. apply hands them and then its argument to the
 * target's yield4.
 */
package io.vavr;

import java.util.function.Function;

public final class For8Yield4 implements Function<Object, Object> {

    public final API.For8 target;
    public final Function8 function;
    public final Object arg0;
    public final Object arg1;
    public final Object arg2;
    public For8Yield4(API.For8 target, Function8 Function8, Object arg0, Object arg1, Object arg2) {
        this.target = target;
        this.function = Function8;
        this.arg0 = arg0;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    @Override
    public final Object apply(Object arg4) {
        return target.yield4(function, arg0, arg1, arg2, arg4);
    }
}
