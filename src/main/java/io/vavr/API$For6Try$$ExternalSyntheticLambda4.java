/*
 * Holds an API.For6Try instance, a Function6 and one value, and on apply calls the instance's
 * _lambda$yield$4$io_vavr_API$For6Try with the Function6, that value and the argument.
 */
package io.vavr;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final /* synthetic */ class API$For6Try$$ExternalSyntheticLambda4 implements Function {
    public final /* synthetic */ API.For6Try f$0;
    public final /* synthetic */ Function6 f$1;
    public final /* synthetic */ Object f$2;

    public /* synthetic */ API$For6Try$$ExternalSyntheticLambda4(API.For6Try forTry, Function6 function6, Object value1) {
        this.f$0 = forTry;
        this.f$1 = function6;
        this.f$2 = value1;
    }

    @Override
    public /* synthetic */ Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    @Override
    public final Object apply(Object obj) {
        // The captured value precedes obj, and the target's return value is passed back as is.
        return this.f$0._lambda$yield$4$io_vavr_API$For6Try(this.f$1, this.f$2, obj);
    }

    public /* synthetic */ Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
