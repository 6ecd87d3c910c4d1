/*
 * Holds an API.For6Option instance, a Function6 and two captured values. Apply passes those and
 * its one argument to the instance's _lambda$yield$3$io_vavr_API$For6Option method.
 */
package io.vavr;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final /* synthetic */ class API$For6Option$$ExternalSyntheticLambda3 implements Function {
    public final /* synthetic */ API.For6Option f$0;
    public final /* synthetic */ Function6 f$1;
    public final /* synthetic */ Object f$2;
    public final /* synthetic */ Object f$3;

    /**
     * The two values are stored in parameter order, which is the order apply later sends them in,
     * so swapping them here would swap them at the target.
     */
    public /* synthetic */ API$For6Option$$ExternalSyntheticLambda3(API.For6Option forOption, Function6 function6, Object value1, Object value2) {
        this.f$0 = forOption;
        this.f$1 = function6;
        this.f$2 = value1;
        this.f$3 = value2;
    }

    @Override
    public /* synthetic */ Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    @Override
    public final Object apply(Object obj) {
        return this.f$0._lambda$yield$3$io_vavr_API$For6Option(this.f$1, this.f$2, this.f$3, obj);
    }

    public /* synthetic */ Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
