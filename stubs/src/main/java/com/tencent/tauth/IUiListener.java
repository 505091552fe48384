// Stand-in for the QQ share SDK's IUiListener (Tencent Open SDK), which is not served here.
// Only the callbacks the app implements.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
