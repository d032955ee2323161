/*
 * Callback through which the models below deliver a parsed result or a failure.
 */
package com.dorravik.sports.mvp.base;

public interface BaseBeanResult <T> {

    public void onNext(T baseBean);

    public void onError(Throwable e);

}
