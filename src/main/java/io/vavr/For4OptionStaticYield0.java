/*
 * Holds a Function4 and three values. Each apply passes them, with its own argument last, to the
 * static API.For4Option._lambda$yield$0 and returns that method's result.
 */
package io.vavr;

import java.util.function.Function;

public final class For4OptionStaticYield0 implements Function<Object, Object>
{
    @Override
    public final Object apply(final Object p)
    {
        // The call is static, so no API.For4Option instance is held or needed.
        return API.For4Option._lambda$yield$0(function, a, b, c, p);
    }

    public final Function4 function;
    public final Object a;
    public final Object b;
    public final Object c;

    public For4OptionStaticYield0(final Function4 function, final Object a, final Object b, final Object c)
    {
        this.function = function;
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
