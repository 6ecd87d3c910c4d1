/*
 * Holds a For8List, a Function8 and three captured values as a java.util.function.Function. apply
 * passes function, value1, value2, value3 and its argument to the list's
 * _lambda$yield$4$io_vavr_API$For8List and returns the result.
 */
package io.vavr;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final class For8ListLambda4 implements Function {
    public final API.For8List list;
    public final Function8 function;
    public final Object value1;
    public final Object value2;
    public final Object value3;
    /**
     * The list comes first, as p2, then the Function8 and the three values.
     */
    public For8ListLambda4(API.For8List p2,Function8 p1,Object p3,Object p4,Object p5){
        this.list=p2;
        this.function=p1;
        this.value1=p3;
        this.value2=p4;
        this.value3=p5;
    }
    @Override
    public Function andThen(Function after) {
        return Function$_CC.$default$andThen(this, after);
    }
    @Override
    public final Object apply(Object p1) {
        return this.list._lambda$yield$4$io_vavr_API$For8List(function,value1,value2,value3,p1);
    }
    public Function compose(Function before) {
        return Function$_CC.$default$compose(this, before);
    }
}
