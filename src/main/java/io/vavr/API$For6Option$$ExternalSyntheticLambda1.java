/*
 * Binds an API.For6Option instance, a Function6 and one earlier value. On apply it calls the
 * instance's _lambda$yield$4$io_vavr_API$For6Option with the Function6, that value and the
 * argument.
 */
package io.vavr;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final /* synthetic */ class API$For6Option$$ExternalSyntheticLambda1 implements Function {
    /**
     * This receiver of the forwarded call is fixed at construction because the field is final.
     */
    public final /* synthetic */ API.For6Option f$0;
    public final /* synthetic */ Function6 f$1;
    public final /* synthetic */ Object f$2;

    public /* synthetic */ API$For6Option$$ExternalSyntheticLambda1(API.For6Option forOption, Function6 function6, Object value1) {
        this.f$0 = forOption;
        this.f$1 = function6;
        this.f$2 = value1;
    }

    @Override
    public /* synthetic */ Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    @Override
    public final Object apply(Object obj) {
        return this.f$0._lambda$yield$4$io_vavr_API$For6Option(this.f$1, this.f$2, obj);
    }

    public /* synthetic */ Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
