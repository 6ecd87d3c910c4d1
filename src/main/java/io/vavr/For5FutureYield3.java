/*
 * Keeps an API.For5Future owner, a Function5 and one value. apply forwards function, a and its own
 * argument to the owner's _lambda$yield$3$io_vavr_API$For5Future and returns the result.
 */
package io.vavr;

import java.util.function.Function;

public final class For5FutureYield3 implements Function<Object, Object>
{
    @Override
    public final Object apply(final Object p)
    {
        return owner._lambda$yield$3$io_vavr_API$For5Future(function, a, p);
    }

    public final API.For5Future owner;
    public final Function5 function;
    public final Object a;

    public For5FutureYield3(final API.For5Future owner, final Function5 function, final Object a)
    {
        this.owner = owner;
        this.function = function;
        this.a = a;
    }
}
