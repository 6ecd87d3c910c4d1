/*
 * Function carrying a Function6 and five stored values with no For6 instance; apply passes them
 * and its argument to the static API.For6._lambda$yield$0.
 */
package io.vavr;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final /* synthetic */ class API$For6$$ExternalSyntheticLambda2 implements Function {
    public final /* synthetic */ Function6 f$0;
    public final /* synthetic */ Object f$1;
    public final /* synthetic */ Object f$2;
    public final /* synthetic */ Object f$3;
    public final /* synthetic */ Object f$4;
    public final /* synthetic */ Object f$5;

    /**
     * All six constructor arguments land in final fields, so each apply forwards the same
     * Function6 and values.
     */
    public /* synthetic */ API$For6$$ExternalSyntheticLambda2(Function6 function6, Object value1, Object value2, Object value3, Object value4, Object value5) {
        this.f$0 = function6;
        this.f$1 = value1;
        this.f$2 = value2;
        this.f$3 = value3;
        this.f$4 = value4;
        this.f$5 = value5;
    }

    @Override
    public /* synthetic */ Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    /**
     * Seven arguments are forwarded, f$0 first, then f$1 through f$5 in constructor order, then
     * value; the call uses the class name since no enclosing object was captured.
     */
    @Override // java.util.function.Function
    public final Object apply(Object value) {
        return API.For6._lambda$yield$0(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, value);
    }

    public /* synthetic */ Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
