/*
 * Function bound to an API.For3Option instance and a Function3; apply calls
 * _lambda$yield$2$io_vavr_API$For3Option on that instance with the Function3 and the argument.
 */
package io.vavr;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final class API$For3Option$$ExternalSyntheticLambda2 implements Function {
    public final API.For3Option receiver;
    public final Function3 function;

    public API$For3Option$$ExternalSyntheticLambda2(API.For3Option receiver, Function3 function) {
        this.receiver = receiver;
        this.function = function;
    }

    @Override
    public Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    @Override
    public final Object apply(Object t1) {
        return receiver._lambda$yield$2$io_vavr_API$For3Option(function, t1);
    }

    public Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
