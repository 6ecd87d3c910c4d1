/*
 * Wraps a Function7, an API.For7Future and four values fixed at construction as a one-argument
 * Function; apply passes the function, the four values in order and its input to the owner.
 */
package io.vavr;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final class For7FutureLambda4 implements java.util.function.Function {
  public final Function7 function;
  public final API.For7Future owner;
  public final java.lang.Object arg1;
  public final java.lang.Object arg2;
  public final java.lang.Object arg3;
  public final java.lang.Object arg4;

  /**
   * All fields are final and assigned once here, with no null checks.
   */
  public For7FutureLambda4(
      API.For7Future owner,
      Function7 function,
      java.lang.Object arg1,
      java.lang.Object arg2,
      java.lang.Object arg3,
      java.lang.Object arg4) {

    this.owner = owner;
    this.function = function;
    this.arg1 = arg1;
    this.arg2 = arg2;
    this.arg3 = arg3;
    this.arg4 = arg4;
  }

  @Override
  public Function andThen(Function function) {
    return Function$_CC.$default$andThen(this, function);
  }

  /**
   * With a..d stored, apply(e) passes (function, a, b, c, d, e).
   */
  @Override
  public final java.lang.Object apply(java.lang.Object t) {
    return owner._lambda$yield$2$io_vavr_API$For7Future(
        function, this.arg1, this.arg2, this.arg3, this.arg4, t);
  }

  public Function compose(Function function) {
    return Function$_CC.$default$compose(this, function);
  }
}
