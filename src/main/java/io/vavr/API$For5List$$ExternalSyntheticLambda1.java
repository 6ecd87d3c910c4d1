/*
 * Function capturing an API.For5List, a Function5 and two stored values; apply sends them, plus
 * its argument, to _lambda$yield$2$io_vavr_API$For5List on the captured For5List.
 */
package io.vavr;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final /* synthetic */ class API$For5List$$ExternalSyntheticLambda1 implements Function {
    public final /* synthetic */ API.For5List f$0;
    public final /* synthetic */ Function5 f$1;
    public final /* synthetic */ Object f$2;
    public final /* synthetic */ Object f$3;

    /**
     * The constructor only stores its four arguments; no check is made, so a null passed here is
     * forwarded unchanged on every apply.
     */
    public /* synthetic */ API$For5List$$ExternalSyntheticLambda1(API.For5List list, Function5 function5, Object value1, Object value2) {
        this.f$0 = list;
        this.f$1 = function5;
        this.f$2 = value1;
        this.f$3 = value2;
    }

    @Override
    public /* synthetic */ Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    /**
     * Four arguments go to the target, the argument last; each call reads the same final fields,
     * so repeated applies differ only in value.
     */
    @Override // java.util.function.Function
    public final Object apply(Object value) {
        return this.f$0._lambda$yield$2$io_vavr_API$For5List(this.f$1, this.f$2, this.f$3, value);
    }

    public /* synthetic */ Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
