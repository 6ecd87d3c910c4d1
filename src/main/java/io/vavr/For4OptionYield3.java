/*
 * Keeps an API.For4Option owner and a Function4. apply passes the function and its argument to the
 * owner's _lambda$yield$3$io_vavr_API$For4Option and returns whatever that gives.
 */
package io.vavr;

import java.util.function.Function;

public final class For4OptionYield3 implements Function<Object, Object>
{
    @Override
    public final Object apply(final Object p)
    {
        return owner._lambda$yield$3$io_vavr_API$For4Option(function, p);
    }

    public final API.For4Option owner;
    public final Function4 function;

    public For4OptionYield3(final API.For4Option owner, final Function4 function)
    {
        this.owner = owner;
        this.function = function;
    }
}
