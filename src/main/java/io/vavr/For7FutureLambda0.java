/*
 * Wraps a Function7 and an API.For7Future so they can be used as a one-argument Function; apply
 * hands both the function and its input to the owner.
 */
package io.vavr;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final class For7FutureLambda0 implements java.util.function.Function {
  public final Function7 function;
  public final API.For7Future owner;

  public For7FutureLambda0(API.For7Future owner, Function7 function) {
    this.owner = owner;
    this.function = function;
  }

  @Override
  public Function andThen(Function function) {
    return Function$_CC.$default$andThen(this, function);
  }

  /**
   * The constructor does not check the owner, so a null owner shows up here as a
   * NullPointerException.
   */
  @Override
  public final java.lang.Object apply(java.lang.Object t) {
    return owner._lambda$yield$6$io_vavr_API$For7Future(function, t);
  }

  public Function compose(Function function) {
    return Function$_CC.$default$compose(this, function);
  }
}
