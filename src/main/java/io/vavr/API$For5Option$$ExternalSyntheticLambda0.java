/*
 * Function capturing an API.For5Option, a Function5 and three stored values; each apply passes
 * them and its argument to _lambda$yield$1$io_vavr_API$For5Option on the captured For5Option.
 */
package io.vavr;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final /* synthetic */ class API$For5Option$$ExternalSyntheticLambda0 implements Function {
    public final /* synthetic */ API.For5Option f$0;
    public final /* synthetic */ Function5 f$1;
    public final /* synthetic */ Object f$2;
    public final /* synthetic */ Object f$3;
    public final /* synthetic */ Object f$4;

    /**
     * Values are stored as given, in the order value1, value2, value3, and that is the order in
     * which apply forwards them.
     */
    public /* synthetic */ API$For5Option$$ExternalSyntheticLambda0(API.For5Option option, Function5 function5, Object value1, Object value2, Object value3) {
        this.f$0 = option;
        this.f$1 = function5;
        this.f$2 = value1;
        this.f$3 = value2;
        this.f$4 = value3;
    }

    @Override
    public /* synthetic */ Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    /**
     * Five arguments go out, value last; the returned object, null or not, is passed back
     * untouched.
     */
    @Override // java.util.function.Function
    public final Object apply(Object value) {
        return this.f$0._lambda$yield$1$io_vavr_API$For5Option(this.f$1, this.f$2, this.f$3, this.f$4, value);
    }

    public /* synthetic */ Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
