/*
 * Model contract that fetches APK info and reports through a BaseBeanResult callback.
 */
package com.dorravik.sports.mvp.model.modelInterface;

import com.dorravik.sports.mvp.base.BaseBeanResult;

public interface IGetApkInfo {
    void getApkInfo(BaseBeanResult baseBeanResult);
}
