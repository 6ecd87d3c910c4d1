/*
 * Captures a For8Try, a Function8 and five values as a java.util.function.Function. apply passes
 * function, value1 to value5 and its argument to the ft instance's
 * _lambda$yield$2$io_vavr_API$For8Try and returns the result; the final fields keep every call on
 * the same values.
 */
package io.vavr;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final class For8TryLambda0 implements Function {
    public final API.For8Try ft;
    public final Function8 function;
    public final Object value1;
    public final Object value2;
    public final Object value3;
    public final Object value4;
    public final Object value5;
    /**
     * Parameter p2 is the For8Try and p1 the Function8, so the For8Try is passed first.
     */
    public For8TryLambda0(API.For8Try p2,Function8 p1,Object p3,Object p4,Object p5,Object p6,Object p7){
        this.ft=p2;
        this.function=p1;
        this.value1=p3;
        this.value2=p4;
        this.value3=p5;
        this.value4=p6;
        this.value5=p7;
    }
    @Override
    public Function andThen(Function after) {
        return Function$_CC.$default$andThen(this, after);
    }
    @Override
    public final Object apply(Object p1) {
        // A null ft makes this call throw NullPointerException.
        return this.ft._lambda$yield$2$io_vavr_API$For8Try(function,value1,value2,value3,value4,value5,p1);
    }
    public Function compose(Function before) {
        return Function$_CC.$default$compose(this, before);
    }
}
