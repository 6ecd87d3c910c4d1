/*
 * Function binding an API.For5Try, a Function5 and one stored value; each apply forwards them with
 * its argument to _lambda$yield$3$io_vavr_API$For5Try on the bound For5Try.
 */
package io.vavr;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final /* synthetic */ class API$For5Try$$ExternalSyntheticLambda2 implements Function {
    public final /* synthetic */ API.For5Try f$0;
    public final /* synthetic */ Function5 f$1;
    public final /* synthetic */ Object f$2;

    public /* synthetic */ API$For5Try$$ExternalSyntheticLambda2(API.For5Try ft, Function5 function5, Object value1) {
        this.f$0 = ft;
        this.f$1 = function5;
        this.f$2 = value1;
    }

    /**
     * Composition comes from Function$_CC.
     */
    @Override
    public /* synthetic */ Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    /**
     * Three arguments reach the target, f$1, f$2 and value, and its result is returned as is.
     */
    @Override // java.util.function.Function
    public final Object apply(Object value) {
        return this.f$0._lambda$yield$3$io_vavr_API$For5Try(this.f$1, this.f$2, value);
    }

    public /* synthetic */ Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
