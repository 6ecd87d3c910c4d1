/*
 * Holds an API.For4 owner, a Function4 and two values. apply calls the owner's
 * _lambda$yield$1$io_vavr_API$For4 with them and the incoming argument, and returns the result.
 */
package io.vavr;

import java.util.function.Function;

public final class For4Yield1 implements Function<Object, Object>
{
    @Override
    public final Object apply(final Object p)
    {
        // Arguments go in the order function, a, b, then p.
        return owner._lambda$yield$1$io_vavr_API$For4(function, a, b, p);
    }

    public final API.For4 owner;
    public final Function4 function;
    public final Object a;
    public final Object b;

    public For4Yield1(final API.For4 owner, final Function4 function, final Object a, final Object b)
    {
        this.owner = owner;
        this.function = function;
        this.a = a;
        this.b = b;
    }
}
