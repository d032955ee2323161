/*
 * Callbacks for an APK info request: the result item on success or an error message, each with an
 * offset.
 */
package com.dorravik.sports.mvp.view;

import com.dorravik.sports.mvp.bean.ApkInfoItem;

public interface IGetApkInfoView {
    public void onSucceedGetApkInfo(ApkInfoItem apkInfoItem, int offset);

    public void showErrDialogGetApkInfo(String msg, int offset);

}
