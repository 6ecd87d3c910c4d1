/*
 * Function bound to an API.For2Option instance and a BiFunction; each apply calls
 * _lambda$yield$1$io_vavr_API$For2Option on that instance, passing the function and the argument.
 */
package io.vavr;

import j$.util.function.Function$_CC;

import java.util.function.BiFunction;
import java.util.function.Function;

public final class API$For2Option$$ExternalSyntheticLambda0 implements Function {
    /**
     * Not checked for null in the constructor; a null here only fails once apply runs.
     */
    public final API.For2Option receiver;
    public final BiFunction function;

    public API$For2Option$$ExternalSyntheticLambda0(API.For2Option receiver, BiFunction function) {
        this.receiver = receiver;
        this.function = function;
    }

    @Override
    public Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    @Override
    public final Object apply(Object t1) {
        return receiver._lambda$yield$1$io_vavr_API$For2Option(function, t1);
    }

    public Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
