// Stand-in for the Tencent QQ Connect open SDK (com.tencent.tauth.IUiListener): result of a QQ call.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
