/*
 * Wraps a Function7 and six values fixed at construction as a one-argument Function with no owner;
 * apply calls a static method on API.For7List with the function, the six values in order and its
 * input.
 */
package io.vavr;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final class For7ListLambda2 implements java.util.function.Function {
  public final Function7 function;
  public final java.lang.Object arg1;
  public final java.lang.Object arg2;
  public final java.lang.Object arg3;
  public final java.lang.Object arg4;
  public final java.lang.Object arg5;
  public final java.lang.Object arg6;

  /**
   * Fields are final and assigned once here, with no null checks.
   */
  public For7ListLambda2(
      Function7 function,
      java.lang.Object arg1,
      java.lang.Object arg2,
      java.lang.Object arg3,
      java.lang.Object arg4,
      java.lang.Object arg5,
      java.lang.Object arg6) {

    this.function = function;
    this.arg1 = arg1;
    this.arg2 = arg2;
    this.arg3 = arg3;
    this.arg4 = arg4;
    this.arg5 = arg5;
    this.arg6 = arg6;
  }

  @Override
  public Function andThen(Function function) {
    return Function$_CC.$default$andThen(this, function);
  }

  /**
   * With a..f stored, apply(g) passes (function, a, b, c, d, e, f, g).
   */
  @Override
  public final java.lang.Object apply(java.lang.Object t) {
    return API.For7List._lambda$yield$0(
        function, this.arg1, this.arg2, this.arg3, this.arg4, this.arg5, this.arg6, t);
  }

  public Function compose(Function function) {
    return Function$_CC.$default$compose(this, function);
  }
}
