/*
 * Function capturing an API.For6Future, a Function6 and one stored value; each apply sends them
 * and its argument to _lambda$yield$4$io_vavr_API$For6Future on the captured For6Future.
 */
package io.vavr;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final /* synthetic */ class API$For6Future$$ExternalSyntheticLambda2 implements Function {
    public final /* synthetic */ API.For6Future f$0;
    public final /* synthetic */ Function6 f$1;
    public final /* synthetic */ Object f$2;

    public /* synthetic */ API$For6Future$$ExternalSyntheticLambda2(API.For6Future future, Function6 function6, Object value1) {
        this.f$0 = future;
        this.f$1 = function6;
        this.f$2 = value1;
    }

    /**
     * andThen and compose use Function$_CC.
     */
    @Override
    public /* synthetic */ Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    /**
     * Three arguments go to the target, f$1, f$2 and value; nothing is checked or caught here.
     */
    @Override // java.util.function.Function
    public final Object apply(Object value) {
        return this.f$0._lambda$yield$4$io_vavr_API$For6Future(this.f$1, this.f$2, value);
    }

    public /* synthetic */ Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
