/*
 * Wraps a For8Option and a Function8, with no captured values, as a java.util.function.Function.
 * apply passes function and its argument to the option's _lambda$yield$7$io_vavr_API$For8Option
 * and returns the result.
 */
package io.vavr;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final class For8OptionLambda3 implements Function {
    public final API.For8Option option;
    public final Function8 function;
    /**
     * The option is the first parameter, named p2.
     */
    public For8OptionLambda3(API.For8Option p2,Function8 p1){
        this.option=p2;
        this.function=p1;
    }
    @Override
    public Function andThen(Function after) {
        return Function$_CC.$default$andThen(this, after);
    }
    @Override
    public final Object apply(Object p1) {
        return this.option._lambda$yield$7$io_vavr_API$For8Option(function,p1);
    }
    public Function compose(Function before) {
        return Function$_CC.$default$compose(this, before);
    }
}
