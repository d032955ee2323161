package com.dorravik.sports.mvp.model.modelInterface;

import com.dorravik.sports.mvp.base.BaseBeanResult;

public interface IGetColumnsModel {
    /**
     * categories may be null, as GetColumnsPresenter.requestData(boolean) passes.
     */
    void getColumnContents(String categories,  BaseBeanResult baseBeanResult,boolean isLive);
    void Abort();
}
