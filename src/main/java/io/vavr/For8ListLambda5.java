/*
 * Wraps a Function8 and seven captured values as a java.util.function.Function without keeping any
 * For8List. apply calls the static API.For8List._lambda$yield$0 with function, value1 to value7
 * and its argument, so no list instance is needed to evaluate it.
 */
package io.vavr;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final class For8ListLambda5 implements Function {
    public final Function8 function;
    public final Object value1;
    public final Object value2;
    public final Object value3;
    public final Object value4;
    public final Object value5;
    public final Object value6;
    public final Object value7;
    /**
     * Unlike the other list wrappers, the first parameter here is the Function8 itself, followed
     * by the seven values.
     */
    public For8ListLambda5(Function8 p1,Object p2,Object p3,Object p4,Object p5,Object p6,Object p7,Object p8){
        this.function=p1;
        this.value1=p2;
        this.value2=p3;
        this.value3=p4;
        this.value4=p5;
        this.value5=p6;
        this.value6=p7;
        this.value7=p8;
    }
    @Override
    public Function andThen(Function after) {
        return Function$_CC.$default$andThen(this, after);
    }
    @Override
    public final Object apply(Object p1) {
        // Nine arguments in capture order, with p1 last.
        return API.For8List._lambda$yield$0(function,value1,value2,value3,value4,value5,value6,value7,p1);
    }
    public Function compose(Function before) {
        return Function$_CC.$default$compose(this, before);
    }
}
