/*
 * Function carrying a Function5 and four stored values with no For5Option instance; apply calls
 * the static API.For5Option._lambda$yield$0 with them and its argument.
 */
package io.vavr;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final /* synthetic */ class API$For5Option$$ExternalSyntheticLambda3 implements Function {
    public final /* synthetic */ Function5 f$0;
    public final /* synthetic */ Object f$1;
    public final /* synthetic */ Object f$2;
    public final /* synthetic */ Object f$3;
    public final /* synthetic */ Object f$4;

    /**
     * The five constructor arguments are kept in final fields, so a single instance forwards the
     * same Function5 and values on every call.
     */
    public /* synthetic */ API$For5Option$$ExternalSyntheticLambda3(Function5 function5, Object value1, Object value2, Object value3, Object value4) {
        this.f$0 = function5;
        this.f$1 = value1;
        this.f$2 = value2;
        this.f$3 = value3;
        this.f$4 = value4;
    }

    @Override
    public /* synthetic */ Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    /**
     * Six arguments are passed, f$0 first and value last; the result goes straight back to the
     * caller.
     */
    @Override // java.util.function.Function
    public final Object apply(Object value) {
        return API.For5Option._lambda$yield$0(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, value);
    }

    public /* synthetic */ Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
