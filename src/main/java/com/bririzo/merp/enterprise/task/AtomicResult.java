/*
 * Holds a single value shared across threads; volatile publishes each write to readers.
 */
package com.bririzo.merp.enterprise.task;

public class AtomicResult<T> {

    private volatile T result;

    public void setResult(T result){
        this.result = result;
    }

    public T getResult(){
        return result;
    }
}
