/*
 * Pairs an API.For6Option instance with a Function6 and exposes them as a Function: apply calls
 * the instance's _lambda$yield$5$io_vavr_API$For6Option with the Function6 and the argument.
 */
package io.vavr;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final /* synthetic */ class API$For6Option$$ExternalSyntheticLambda4 implements Function {
    public final /* synthetic */ API.For6Option f$0;
    public final /* synthetic */ Function6 f$1;

    public /* synthetic */ API$For6Option$$ExternalSyntheticLambda4(API.For6Option forOption, Function6 function6) {
        this.f$0 = forOption;
        this.f$1 = function6;
    }

    @Override
    public /* synthetic */ Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    @Override
    public final Object apply(Object obj) {
        // No other values are captured, so the argument is the second and last parameter passed.
        return this.f$0._lambda$yield$5$io_vavr_API$For6Option(this.f$1, obj);
    }

    public /* synthetic */ Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
