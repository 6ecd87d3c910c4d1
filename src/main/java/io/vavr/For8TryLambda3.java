/*
 * Binds a For8Try, a Function8 and one captured value into a java.util.function.Function. apply
 * passes function, value1 and its argument to ft's _lambda$yield$6$io_vavr_API$For8Try and returns
 * that result.
 */
package io.vavr;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final class For8TryLambda3 implements Function {
    public final API.For8Try ft;
    public final Function8 function;
    public final Object value1;
    /**
     * The For8Try is the first parameter, named p2.
     */
    public For8TryLambda3(API.For8Try p2,Function8 p1,Object p3){
        this.ft=p2;
        this.function=p1;
        this.value1=p3;
    }
    @Override
    public Function andThen(Function after) {
        return Function$_CC.$default$andThen(this, after);
    }
    @Override
    public final Object apply(Object p1) {
        return this.ft._lambda$yield$6$io_vavr_API$For8Try(function,value1,p1);
    }
    public Function compose(Function before) {
        return Function$_CC.$default$compose(this, before);
    }
}
