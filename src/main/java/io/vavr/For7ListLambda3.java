/*
 * Wraps a Function7, an API.For7List and three values fixed at construction as a one-argument
 * Function; apply passes the function, the three values in order and its input to the owner.
 */
package io.vavr;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final class For7ListLambda3 implements java.util.function.Function {
  public final Function7 function;
  public final API.For7List owner;
  public final java.lang.Object arg1;
  public final java.lang.Object arg2;
  public final java.lang.Object arg3;

  public For7ListLambda3(
      API.For7List owner,
      Function7 function,
      java.lang.Object arg1,
      java.lang.Object arg2,
      java.lang.Object arg3) {

    this.owner = owner;
    this.function = function;
    this.arg1 = arg1;
    this.arg2 = arg2;
    this.arg3 = arg3;
  }

  @Override
  public Function andThen(Function function) {
    return Function$_CC.$default$andThen(this, function);
  }

  /**
   * With a, b, c stored, apply(d) passes (function, a, b, c, d); a null owner throws
   * NullPointerException here.
   */
  @Override
  public final java.lang.Object apply(java.lang.Object t) {
    return owner._lambda$yield$3$io_vavr_API$For7List(function, this.arg1, this.arg2, this.arg3, t);
  }

  public Function compose(Function function) {
    return Function$_CC.$default$compose(this, function);
  }
}
