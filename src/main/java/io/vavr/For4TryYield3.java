/*
 * Keeps an API.For4Try owner and a Function4. apply passes the function and its argument to the
 * owner's _lambda$yield$3$io_vavr_API$For4Try and returns that result.
 */
package io.vavr;

import java.util.function.Function;

public final class For4TryYield3 implements Function<Object, Object>
{
    @Override
    public final Object apply(final Object p)
    {
        return owner._lambda$yield$3$io_vavr_API$For4Try(function, p);
    }

    public final API.For4Try owner;
    public final Function4 function;

    public For4TryYield3(final API.For4Try owner, final Function4 function)
    {
        this.owner = owner;
        this.function = function;
    }
}
