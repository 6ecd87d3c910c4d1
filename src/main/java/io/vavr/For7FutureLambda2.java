/*
 * Wraps a Function7, an API.For7Future and five values fixed at construction as a one-argument
 * Function; apply sends the function, the five stored values in order and its input to the owner.
 */
package io.vavr;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final class For7FutureLambda2 implements java.util.function.Function {
  public final Function7 function;
  public final API.For7Future owner;
  public final java.lang.Object arg1;
  public final java.lang.Object arg2;
  public final java.lang.Object arg3;
  public final java.lang.Object arg4;
  public final java.lang.Object arg5;

  /**
   * Fields are final and set only here, so one instance always forwards the same five references;
   * nulls are stored without checks.
   */
  public For7FutureLambda2(
      API.For7Future owner,
      Function7 function,
      java.lang.Object arg1,
      java.lang.Object arg2,
      java.lang.Object arg3,
      java.lang.Object arg4,
      java.lang.Object arg5) {

    this.owner = owner;
    this.function = function;
    this.arg1 = arg1;
    this.arg2 = arg2;
    this.arg3 = arg3;
    this.arg4 = arg4;
    this.arg5 = arg5;
  }

  @Override
  public Function andThen(Function function) {
    return Function$_CC.$default$andThen(this, function);
  }

  /**
   * With a..e stored, apply(f) passes (function, a, b, c, d, e, f).
   */
  @Override
  public final java.lang.Object apply(java.lang.Object t) {
    return owner._lambda$yield$1$io_vavr_API$For7Future(
        function, this.arg1, this.arg2, this.arg3, this.arg4, this.arg5, t);
  }

  public Function compose(Function function) {
    return Function$_CC.$default$compose(this, function);
  }
}
