/*
 * Wraps an API.For6List instance with a Function6 and three captured values into a Function whose
 * apply calls the instance's _lambda$yield$2$io_vavr_API$For6List with those captures and the
 * incoming argument.
 */
package io.vavr;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final /* synthetic */ class API$For6List$$ExternalSyntheticLambda5 implements Function {
    public final /* synthetic */ API.For6List f$0;
    public final /* synthetic */ Function6 f$1;
    public final /* synthetic */ Object f$2;
    public final /* synthetic */ Object f$3;
    public final /* synthetic */ Object f$4;

    /**
     * Stores each argument in the field of the same position without validation, and since all
     * fields are final, the same instance can be applied repeatedly with its captures unchanged.
     */
    public /* synthetic */ API$For6List$$ExternalSyntheticLambda5(API.For6List forList, Function6 function6, Object value1, Object value2, Object value3) {
        this.f$0 = forList;
        this.f$1 = function6;
        this.f$2 = value1;
        this.f$3 = value2;
        this.f$4 = value3;
    }

    @Override
    public /* synthetic */ Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    @Override
    public final Object apply(Object obj) {
        return this.f$0._lambda$yield$2$io_vavr_API$For6List(this.f$1, this.f$2, this.f$3, this.f$4, obj);
    }

    public /* synthetic */ Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
