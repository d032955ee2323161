/*
 * Base presenter that holds the view it was constructed with, for subclasses.
 */
package com.dorravik.sports.mvp.base;

public class BasePresenter <V> {
    protected V view;

    public BasePresenter(V view) {
        this.view = view;
    }

}
