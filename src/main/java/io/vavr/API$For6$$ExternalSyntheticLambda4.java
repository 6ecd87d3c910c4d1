/*
 * Function capturing an API.For6, a Function6 and four stored values; each apply hands them and
 * its argument to _lambda$yield$1$io_vavr_API$For6 on the captured For6.
 */
package io.vavr;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final /* synthetic */ class API$For6$$ExternalSyntheticLambda4 implements Function {
    public final /* synthetic */ API.For6 f$0;
    public final /* synthetic */ Function6 f$1;
    public final /* synthetic */ Object f$2;
    public final /* synthetic */ Object f$3;
    public final /* synthetic */ Object f$4;
    public final /* synthetic */ Object f$5;

    /**
     * The constructor only stores its six arguments; no null check is made, so a null given here
     * is forwarded on every apply.
     */
    public /* synthetic */ API$For6$$ExternalSyntheticLambda4(API.For6 for6, Function6 function6, Object value1, Object value2, Object value3, Object value4) {
        this.f$0 = for6;
        this.f$1 = function6;
        this.f$2 = value1;
        this.f$3 = value2;
        this.f$4 = value3;
        this.f$5 = value4;
    }

    @Override
    public /* synthetic */ Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    /**
     * Six arguments go to the target: f$1, then f$2 through f$5 in constructor order, then value.
     */
    @Override // java.util.function.Function
    public final Object apply(Object value) {
        return this.f$0._lambda$yield$1$io_vavr_API$For6(this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, value);
    }

    public /* synthetic */ Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
