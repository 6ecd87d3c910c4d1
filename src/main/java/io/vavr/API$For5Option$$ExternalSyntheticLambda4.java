/*
 * Function capturing an API.For5Option, a Function5 and two stored values; apply forwards them
 * with its argument to _lambda$yield$2$io_vavr_API$For5Option on that For5Option.
 */
package io.vavr;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final /* synthetic */ class API$For5Option$$ExternalSyntheticLambda4 implements Function {
    public final /* synthetic */ API.For5Option f$0;
    public final /* synthetic */ Function5 f$1;
    public final /* synthetic */ Object f$2;
    public final /* synthetic */ Object f$3;

    public /* synthetic */ API$For5Option$$ExternalSyntheticLambda4(API.For5Option option, Function5 function5, Object value1, Object value2) {
        this.f$0 = option;
        this.f$1 = function5;
        this.f$2 = value1;
        this.f$3 = value2;
    }

    /**
     * Composition is delegated to Function$_CC.
     */
    @Override
    public /* synthetic */ Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    /**
     * Four arguments reach the target in the order f$1, f$2, f$3, value; nothing is checked or
     * caught here, so nulls and exceptions pass through.
     */
    @Override // java.util.function.Function
    public final Object apply(Object value) {
        return this.f$0._lambda$yield$2$io_vavr_API$For5Option(this.f$1, this.f$2, this.f$3, value);
    }

    public /* synthetic */ Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
