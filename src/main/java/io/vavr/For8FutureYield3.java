/*
 * Closes over an API.For8Future, a Function8 and four values. Each apply call passes those four
 * values and then its argument to the target's yield3.
 */
package io.vavr;

import java.util.function.Function;

public final class For8FutureYield3 implements Function<Object, Object> {

    public final API.For8Future target;
    public final Function8 function;
    public final Object arg0;
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;
    public For8FutureYield3(API.For8Future target, Function8 Function8, Object arg0, Object arg1, Object arg2, Object arg3) {
        this.target = target;
        this.function = Function8;
        this.arg0 = arg0;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
    }

    @Override
    public final Object apply(Object arg4) {
        return target.yield3(function, arg0, arg1, arg2, arg3, arg4);
    }
}
