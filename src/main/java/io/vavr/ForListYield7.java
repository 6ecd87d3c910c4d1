/*
 * Links an API.For8List instance with a Function8 and stores no other values. Each apply call
 * passes the function and its one argument to that instance's yield7 and returns the result
 * unchanged.
 */
package io.vavr;

import java.util.function.Function;

public final class ForListYield7 implements Function<Object, Object> {

    public final API.For8List target;
    public final Function8 function;
    public ForListYield7(API.For8List target, Function8 Function8) {
        this.target = target;
        this.function = Function8;
    }

    @Override
    public final Object apply(Object arg1) {
        return target.yield7(function, arg1);
    }
}
