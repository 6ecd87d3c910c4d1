/*
 * Wraps a Function7, an API.For7Option and one value fixed at construction as a one-argument
 * Function; apply passes the function, that value and its input to the owner.
 */
package io.vavr;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final class For7OptionLambda0 implements java.util.function.Function {
  public final Function7 function;
  public final API.For7Option owner;
  public final java.lang.Object arg1;

  public For7OptionLambda0(API.For7Option owner, Function7 function, java.lang.Object arg1) {

    this.owner = owner;
    this.function = function;
    this.arg1 = arg1;
  }

  @Override
  public Function andThen(Function function) {
    return Function$_CC.$default$andThen(this, function);
  }

  /**
   * With arg1 = a, apply(b) passes (function, a, b).
   */
  @Override
  public final java.lang.Object apply(java.lang.Object t) {
    return owner._lambda$yield$5$io_vavr_API$For7Option(function, this.arg1, t);
  }

  public Function compose(Function function) {
    return Function$_CC.$default$compose(this, function);
  }
}
