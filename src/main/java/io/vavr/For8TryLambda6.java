/*
 * Wraps a For8Try and a Function8, with no captured values, as a java.util.function.Function.
 * apply passes function and its argument to ft's _lambda$yield$7$io_vavr_API$For8Try and returns
 * the result.
 */
package io.vavr;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final class For8TryLambda6 implements Function {
    public final API.For8Try ft;
    public final Function8 function;
    /**
     * The For8Try is the first parameter, named p2.
     */
    public For8TryLambda6(API.For8Try p2,Function8 p1){
        this.ft=p2;
        this.function=p1;
    }
    @Override
    public Function andThen(Function after) {
        return Function$_CC.$default$andThen(this, after);
    }
    @Override
    public final Object apply(Object p1) {
        return this.ft._lambda$yield$7$io_vavr_API$For8Try(function,p1);
    }
    public Function compose(Function before) {
        return Function$_CC.$default$compose(this, before);
    }
}
