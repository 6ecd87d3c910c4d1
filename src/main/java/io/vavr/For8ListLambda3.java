/*
 * Captures a For8List, a Function8 and six values, and exposes them as a
 * java.util.function.Function. Each apply call forwards them with its argument to the list's
 * _lambda$yield$1$io_vavr_API$For8List; every field is final, so repeated calls reuse the same
 * captured values.
 */
package io.vavr;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final class For8ListLambda3 implements Function {
    public final API.For8List list;
    public final Function8 function;
    public final Object value1;
    public final Object value2;
    public final Object value3;
    public final Object value4;
    public final Object value5;
    public final Object value6;
    /**
     * Takes the For8List first and the Function8 second, then value1 to value6 in order.
     */
    public For8ListLambda3(API.For8List p2,Function8 p1,Object p3,Object p4,Object p5,Object p6,Object p7,Object p8){
        this.list=p2;
        this.function=p1;
        this.value1=p3;
        this.value2=p4;
        this.value3=p5;
        this.value4=p6;
        this.value5=p7;
        this.value6=p8;
    }
    @Override
    public Function andThen(Function after) {
        return Function$_CC.$default$andThen(this, after);
    }
    @Override
    public final Object apply(Object p1) {
        // Eight arguments go out: function, value1 through value6 in capture order, then p1; a
        // null list makes this call throw NullPointerException.
        return this.list._lambda$yield$1$io_vavr_API$For8List(function,value1,value2,value3,value4,value5,value6,p1);
    }
    public Function compose(Function before) {
        return Function$_CC.$default$compose(this, before);
    }
}
