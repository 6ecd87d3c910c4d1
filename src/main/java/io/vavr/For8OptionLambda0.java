/*
 * Binds a For8Option, a Function8 and one captured value into a java.util.function.Function. apply
 * forwards function, value1 and its argument to the option's
 * _lambda$yield$6$io_vavr_API$For8Option and returns that result.
 */
package io.vavr;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final class For8OptionLambda0 implements Function {
    public final API.For8Option option;
    public final Function8 function;
    public final Object value1;
    /**
     * The For8Option is the first argument, named p2.
     */
    public For8OptionLambda0(API.For8Option p2,Function8 p1,Object p3){
        this.option=p2;
        this.function=p1;
        this.value1=p3;
    }
    @Override
    public Function andThen(Function after) {
        return Function$_CC.$default$andThen(this, after);
    }
    @Override
    public final Object apply(Object p1) {
        return this.option._lambda$yield$6$io_vavr_API$For8Option(function,value1,p1);
    }
    public Function compose(Function before) {
        return Function$_CC.$default$compose(this, before);
    }
}
