/*
 * Holds at most one view between attachView and detachView; checkViewAttached throws
 * MvpViewNotAttachedException when none is held, so presenter work can guard on it.
 */
package com.peldatia.bandpix.features.base;

public class BasePresenter<T extends MvpView> {

    private T view;

    public void attachView(T mvpView) {
        view = mvpView;
    }

    public void detachView() {
        view = null;
    }

    public boolean isViewAttached() {
        return view != null;
    }

    public T getView() {
        return view;
    }

    public void checkViewAttached() {
        // Fails fast with a runtime exception instead of letting callers use a null view.
        if (!isViewAttached()) throw new MvpViewNotAttachedException();
    }

    public static class MvpViewNotAttachedException extends RuntimeException {
        public MvpViewNotAttachedException() {
            super("Please call Presenter.attachView(MvpView) before" + " requesting data to the Presenter");
        }
    }
}
