/*
 * Binds an API.For8 instance, a Function8 and six values so that a single later argument completes
 * a call to that instance's yield1. The fields are final and set only here.
 */
package io.vavr;

import java.util.function.Function;

public final class For8Yield1 implements Function<Object, Object> {

    public final API.For8 target;
    public final Function8 function;
    public final Object arg0;
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;
    public final Object arg4;
    public final Object arg5;
    public For8Yield1(API.For8 target, Function8 Function8, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5) {
        this.target = target;
        this.function = Function8;
        this.arg0 = arg0;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.arg4 = arg4;
        this.arg5 = arg5;
    }

    @Override
    public final Object apply(Object arg6) {
        return target.yield1(function, arg0, arg1, arg2, arg3, arg4, arg5, arg6);
    }
}
