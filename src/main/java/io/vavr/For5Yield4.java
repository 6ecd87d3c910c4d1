/*
 * Keeps an API.For5 owner and a Function5. apply passes the function and its argument to the
 * owner's _lambda$yield$4$io_vavr_API$For5 and returns that result.
 */
package io.vavr;

import java.util.function.Function;

public final class For5Yield4 implements Function<Object, Object>
{
    @Override
    public final Object apply(final Object p)
    {
        return owner._lambda$yield$4$io_vavr_API$For5(function, p);
    }

    public final API.For5 owner;
    public final Function5 function;

    public For5Yield4(final API.For5 owner, final Function5 function)
    {
        this.owner = owner;
        this.function = function;
    }
}
