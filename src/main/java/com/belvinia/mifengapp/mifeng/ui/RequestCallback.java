/*
 * Callbacks for a request's success, its failure with the exception, and completion.
 */
package com.belvinia.mifengapp.mifeng.ui;

public interface  RequestCallback{

    void onSuccess();

    void onError(Exception e);

    void onComplete();
}
