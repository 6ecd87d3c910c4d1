/*
 * Function carrying a Function5 and four stored values but no For5List instance; each apply passes
 * them, then its argument, to the static API.For5List._lambda$yield$0.
 */
package io.vavr;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final /* synthetic */ class API$For5List$$ExternalSyntheticLambda2 implements Function {
    public final /* synthetic */ Function5 f$0;
    public final /* synthetic */ Object f$1;
    public final /* synthetic */ Object f$2;
    public final /* synthetic */ Object f$3;
    public final /* synthetic */ Object f$4;

    public /* synthetic */ API$For5List$$ExternalSyntheticLambda2(Function5 function5, Object value1, Object value2, Object value3, Object value4) {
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
     * Because no enclosing object is held, the call goes through the class name; the target gets
     * six arguments, f$0 first and value last, and its result is returned unchanged.
     */
    @Override // java.util.function.Function
    public final Object apply(Object value) {
        return API.For5List._lambda$yield$0(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, value);
    }

    /**
     * compose and andThen both rely on the Function$_CC helpers.
     */
    public /* synthetic */ Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
