/*
 * Binds an API.For7 instance, a Function7 and two values into a Function. Apply forwards them with
 * its argument to the instance's _lambda$yield$4$io_vavr_API$For7 method and returns its result.
 */
package io.vavr;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final /* synthetic */ class API$For7$$ExternalSyntheticLambda1 implements Function {
    public final /* synthetic */ API.For7 f$0;
    public final /* synthetic */ Function7 f$1;
    public final /* synthetic */ Object f$2;
    public final /* synthetic */ Object f$3;

    public /* synthetic */ API$For7$$ExternalSyntheticLambda1(API.For7 for7, Function7 function7, Object value1, Object value2) {
        this.f$0 = for7;
        this.f$1 = function7;
        this.f$2 = value1;
        this.f$3 = value2;
    }

    @Override
    public /* synthetic */ Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    @Override
    public final Object apply(Object obj) {
        // Arguments are sent as f$1, f$2, f$3 and then obj, so the two captured values keep the
        // order they had in the constructor.
        return this.f$0._lambda$yield$4$io_vavr_API$For7(this.f$1, this.f$2, this.f$3, obj);
    }

    public /* synthetic */ Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
