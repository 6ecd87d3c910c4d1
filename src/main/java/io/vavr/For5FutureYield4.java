/*
 * Keeps an API.For5Future owner and a Function5. apply passes the function and its argument to the
 * owner's _lambda$yield$4$io_vavr_API$For5Future and returns that result.
 */
package io.vavr;

import java.util.function.Function;

public final class For5FutureYield4 implements Function<Object, Object>
{
    @Override
    public final Object apply(final Object p)
    {
        return owner._lambda$yield$4$io_vavr_API$For5Future(function, p);
    }

    public final API.For5Future owner;
    public final Function5 function;

    public For5FutureYield4(final API.For5Future owner, final Function5 function)
    {
        this.owner = owner;
        this.function = function;
    }
}
