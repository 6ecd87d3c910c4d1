/*
 * Function that binds an API.For5List, a Function5 and one stored value, and forwards them with
 * each applied argument to _lambda$yield$3$io_vavr_API$For5List on that For5List.
 */
package io.vavr;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final /* synthetic */ class API$For5List$$ExternalSyntheticLambda0 implements Function {
    public final /* synthetic */ API.For5List f$0;
    public final /* synthetic */ Function5 f$1;
    public final /* synthetic */ Object f$2;

    public /* synthetic */ API$For5List$$ExternalSyntheticLambda0(API.For5List list, Function5 function5, Object value1) {
        this.f$0 = list;
        this.f$1 = function5;
        this.f$2 = value1;
    }

    /**
     * andThen and compose both delegate to Function$_CC.
     */
    @Override
    public /* synthetic */ Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    /**
     * The target receives three arguments, f$1, f$2 and then value; the returned object passes
     * straight back with no check, null included.
     */
    @Override // java.util.function.Function
    public final Object apply(Object value) {
        return this.f$0._lambda$yield$3$io_vavr_API$For5List(this.f$1, this.f$2, value);
    }

    public /* synthetic */ Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
