/*
 * Holds a Function5 and four values. Each apply passes them, with its own argument last, to the
 * static API.For5Future._lambda$yield$0 and returns that method's result.
 */
package io.vavr;

import java.util.function.Function;

public final class For5FutureStaticYield0 implements Function<Object, Object>
{
    @Override
    public final Object apply(final Object p)
    {
        // Arguments go in the order function, a, b, c, d, then p. No API.For5Future instance is
        // involved.
        return API.For5Future._lambda$yield$0(function, a, b, c, d, p);
    }

    public final Function5 function;
    public final Object a;
    public final Object b;
    public final Object c;
    public final Object d;

    public For5FutureStaticYield0(final Function5 function, final Object a, final Object b, final Object c, final Object d)
    {
        this.function = function;
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
    }
}
