/*
 * Captures an API.For7 instance, a Function7 and one value. Apply passes the Function7, that value
 * and its argument to the instance's _lambda$yield$5$io_vavr_API$For7 method.
 */
package io.vavr;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final /* synthetic */ class API$For7$$ExternalSyntheticLambda0 implements Function {
    public final /* synthetic */ API.For7 f$0;
    public final /* synthetic */ Function7 f$1;
    public final /* synthetic */ Object f$2;

    public /* synthetic */ API$For7$$ExternalSyntheticLambda0(API.For7 for7, Function7 function7, Object value1) {
        this.f$0 = for7;
        this.f$1 = function7;
        this.f$2 = value1;
    }

    @Override
    public /* synthetic */ Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    @Override
    public final Object apply(Object obj) {
        // The apply argument comes last, after the single captured value, and the result comes
        // back unchanged.
        return this.f$0._lambda$yield$5$io_vavr_API$For7(this.f$1, this.f$2, obj);
    }

    public /* synthetic */ Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
