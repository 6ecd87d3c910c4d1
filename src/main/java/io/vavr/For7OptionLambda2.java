/*
 * Wraps a Function7, an API.For7Option and two values fixed at construction as a one-argument
 * Function; apply passes the function, both values in order and its input to the owner.
 */
package io.vavr;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final class For7OptionLambda2 implements java.util.function.Function {
  public final Function7 function;
  public final API.For7Option owner;
  public final java.lang.Object arg1;
  public final java.lang.Object arg2;

  public For7OptionLambda2(
      API.For7Option owner,
      Function7 function,
      java.lang.Object arg1,
      java.lang.Object arg2) {

    this.owner = owner;
    this.function = function;
    this.arg1 = arg1;
    this.arg2 = arg2;
  }

  @Override
  public Function andThen(Function function) {
    return Function$_CC.$default$andThen(this, function);
  }

  /**
   * With arg1 = a and arg2 = b, apply(c) passes (function, a, b, c); a null owner throws
   * NullPointerException here.
   */
  @Override
  public final java.lang.Object apply(java.lang.Object t) {
    return owner._lambda$yield$4$io_vavr_API$For7Option(function, this.arg1, this.arg2, t);
  }

  public Function compose(Function function) {
    return Function$_CC.$default$compose(this, function);
  }
}
