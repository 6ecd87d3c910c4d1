/*
 * Keeps an API.For4 owner, a Function4 and one value. apply forwards function, a and its own
 * argument to the owner's _lambda$yield$2$io_vavr_API$For4 and returns the result.
 */
package io.vavr;

import java.util.function.Function;

public final class For4Yield2 implements Function<Object, Object>
{
    @Override
    public final Object apply(final Object p)
    {
        return owner._lambda$yield$2$io_vavr_API$For4(function, a, p);
    }

    public final API.For4 owner;
    public final Function4 function;
    public final Object a;

    public For4Yield2(final API.For4 owner, final Function4 function, final Object a)
    {
        this.owner = owner;
        this.function = function;
        this.a = a;
    }
}
