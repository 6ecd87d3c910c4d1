/*
 * A one-argument Function that completes a call to the static API.For6Option._lambda$yield$0: the
 * constructor captures a Function6 and five values, and apply adds its argument as the last
 * parameter. It keeps no API.For6Option instance.
 */
package io.vavr;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final /* synthetic */ class API$For6Option$$ExternalSyntheticLambda0 implements Function {
    public final /* synthetic */ Function6 f$0;
    public final /* synthetic */ Object f$1;
    public final /* synthetic */ Object f$2;
    public final /* synthetic */ Object f$3;
    public final /* synthetic */ Object f$4;
    public final /* synthetic */ Object f$5;

    public /* synthetic */ API$For6Option$$ExternalSyntheticLambda0(Function6 function6, Object value1, Object value2, Object value3, Object value4, Object value5) {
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

    @Override
    public final Object apply(Object obj) {
        // Arguments go out as f$0, then f$1 to f$5, then obj, and the static method's result is
        // returned directly.
        return API.For6Option._lambda$yield$0(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, obj);
    }

    public /* synthetic */ Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
