/*
 * Function that closes over an API.For5Future, a Function5 and two stored values, and on each
 * apply forwards them with its single argument to _lambda$yield$2$io_vavr_API$For5Future on that
 * same For5Future.
 */
package io.vavr;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final /* synthetic */ class API$For5Future$$ExternalSyntheticLambda3 implements Function {
    public final /* synthetic */ API.For5Future f$0;
    public final /* synthetic */ Function5 f$1;
    public final /* synthetic */ Object f$2;
    public final /* synthetic */ Object f$3;

    public /* synthetic */ API$For5Future$$ExternalSyntheticLambda3(API.For5Future future, Function5 function5, Object value1, Object value2) {
        this.f$0 = future;
        this.f$1 = function5;
        this.f$2 = value1;
        this.f$3 = value2;
    }

    /**
     * Both andThen and compose are delegated to the Function$_CC helpers; this class adds no
     * composition logic of its own.
     */
    @Override
    public /* synthetic */ Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    /**
     * The argument goes last, after f$1, f$2 and f$3, so the target receives four arguments; its
     * result is returned as is, and any exception it throws reaches the caller because nothing
     * here catches it.
     */
    @Override // java.util.function.Function
    public final Object apply(Object value) {
        return this.f$0._lambda$yield$2$io_vavr_API$For5Future(this.f$1, this.f$2, this.f$3, value);
    }

    public /* synthetic */ Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
