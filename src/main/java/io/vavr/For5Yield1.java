/*
 * Holds an API.For5 owner, a Function5 and three values. apply calls the owner's
 * _lambda$yield$1$io_vavr_API$For5 with them and the incoming argument, and returns the result.
 */
package io.vavr;

import java.util.function.Function;

public final class For5Yield1 implements Function<Object, Object>
{
    @Override
    public final Object apply(final Object p)
    {
        // Arguments go in the order function, a, b, c, then p.
        return owner._lambda$yield$1$io_vavr_API$For5(function, a, b, c, p);
    }

    public final API.For5 owner;
    public final Function5 function;
    public final Object a;
    public final Object b;
    public final Object c;

    public For5Yield1(final API.For5 owner, final Function5 function, final Object a, final Object b, final Object c)
    {
        this.owner = owner;
        this.function = function;
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
