/*
 * Holds an API.For5 owner, a Function5 and two values. apply calls the owner's
 * _lambda$yield$2$io_vavr_API$For5 with them and its own argument, and returns the result.
 */
package io.vavr;

import java.util.function.Function;

public final class For5Yield2 implements Function<Object, Object>
{
    @Override
    public final Object apply(final Object p)
    {
        // Arguments go in the order function, a, b, then p.
        return owner._lambda$yield$2$io_vavr_API$For5(function, a, b, p);
    }

    public final API.For5 owner;
    public final Function5 function;
    public final Object a;
    public final Object b;

    public For5Yield2(final API.For5 owner, final Function5 function, final Object a, final Object b)
    {
        this.owner = owner;
        this.function = function;
        this.a = a;
        this.b = b;
    }
}
