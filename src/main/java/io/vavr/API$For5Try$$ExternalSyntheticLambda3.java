/*
 * Function capturing an API.For5Try, a Function5 and three stored values; apply hands all of them
 * and its argument to _lambda$yield$1$io_vavr_API$For5Try on the captured For5Try.
 */
package io.vavr;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final /* synthetic */ class API$For5Try$$ExternalSyntheticLambda3 implements Function {
    public final /* synthetic */ API.For5Try f$0;
    public final /* synthetic */ Function5 f$1;
    public final /* synthetic */ Object f$2;
    public final /* synthetic */ Object f$3;
    public final /* synthetic */ Object f$4;

    /**
     * The constructor stores its five arguments without checks; all fields are final, so the
     * captured values never change after this.
     */
    public /* synthetic */ API$For5Try$$ExternalSyntheticLambda3(API.For5Try ft, Function5 function5, Object value1, Object value2, Object value3) {
        this.f$0 = ft;
        this.f$1 = function5;
        this.f$2 = value1;
        this.f$3 = value2;
        this.f$4 = value3;
    }

    @Override
    public /* synthetic */ Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    /**
     * Five arguments go to the target, value last; its result is returned directly.
     */
    @Override // java.util.function.Function
    public final Object apply(Object value) {
        return this.f$0._lambda$yield$1$io_vavr_API$For5Try(this.f$1, this.f$2, this.f$3, this.f$4, value);
    }

    public /* synthetic */ Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
