/*
 * Function bound to one API.For2Future instance and a BiFunction; each apply runs
 * _lambda$yield$1$io_vavr_API$For2Future on that instance with the function and argument.
 */
package io.vavr;

import j$.util.function.Function$_CC;

import java.util.function.BiFunction;
import java.util.function.Function;

public final class API$For2Future$$ExternalSyntheticLambda0 implements Function {
    public final API.For2Future receiver;
    public final BiFunction function;

    public API$For2Future$$ExternalSyntheticLambda0(API.For2Future receiver, BiFunction function) {
        this.receiver = receiver;
        this.function = function;
    }

    @Override
    public Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    @Override
    public final Object apply(Object t1) {
        return receiver._lambda$yield$1$io_vavr_API$For2Future(function, t1);
    }

    public Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
