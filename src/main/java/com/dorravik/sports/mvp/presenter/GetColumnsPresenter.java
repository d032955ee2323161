/*
 * Presenter that fetches column contents one category request at a time and gathers them into
 * mTotalResult before handing the whole list to the view. mCateList holds the categories to ask
 * for, and mTotalSize counts finished responses. That count is also the index of the next category
 * to request, so onNext chains the next request until every category is answered. On timeouts or
 * connection failures onError switches to the next EPG server and repeats the current category,
 * giving up with "eb2" on the last server.
 */
package com.dorravik.sports.mvp.presenter;

import com.dorravik.sports.app.StartApplication;
import com.dorravik.sports.mvp.base.BaseBeanResult;
import com.dorravik.sports.mvp.base.BasePresenter;
import com.dorravik.sports.mvp.beanResult.GetColumnsResultData;
import com.dorravik.sports.mvp.http.constants.PortalErrUtil;
import com.dorravik.sports.mvp.model.GetColumnsByTypeModel;
import com.dorravik.sports.mvp.model.modelInterface.IGetColumnsModel;
import com.dorravik.sports.mvp.view.IGetColumnsView;
import com.dorravik.sports.utils.LogUtil;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.xutils.ex.HttpException;

public class GetColumnsPresenter extends BasePresenter<IGetColumnsView> implements BaseBeanResult<List<GetColumnsResultData>> {
    private String TAG = GetColumnsPresenter.class.getSimpleName();
    private IGetColumnsModel model;
    private boolean isLive;
    private long startTime = 0;
    /**
     * categoryLevel stays 0 and is passed on every view call.
     */
    private int categoryLevel = 0;
    private int mTotalSize = 0;
    private List<GetColumnsResultData> mTotalResult;
    private List<String> mCateList = null;

    public GetColumnsPresenter(IGetColumnsView view) {
        super(view);
        model = new GetColumnsByTypeModel();
        mTotalSize = 0;
        // mTotalResult starts empty here and again at each requestData(String, boolean).
        mTotalResult = new ArrayList<>();
        mTotalResult.clear();
    }
    public void Abort() {
        if (null !=  model){
            model.Abort();
        }
    }
    /**
     * Resets the counter and accumulated results so a new run does not mix with data from the
     * previous one. strList becomes the only category, so one non-empty response completes the
     * run.
     */
    public void requestData(String strList, boolean isLive) {
        LogUtil.d(TAG, "GetColumnContentsBean");
        this.isLive = isLive;
        mTotalSize = 0;
        mTotalResult = new ArrayList<>();
        mCateList = new ArrayList<>();
        mCateList.add(strList);

        model.getColumnContents(mCateList.get(0), this, isLive);
        startTime = System.currentTimeMillis();
    }

    /**
     * Keeps mTotalSize, mTotalResult and mCateList from any earlier call and passes a null
     * category. While mCateList is still null, the first non-empty response goes straight to the
     * final branch.
     */
    public void requestData(boolean isLive) {
        LogUtil.d(TAG, "GetColumnContentsBean");

        this.isLive = isLive;

        model.getColumnContents(null, this, isLive);
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onError(Throwable e) {

        e.printStackTrace();
        String strError = "";
        if (e instanceof TimeoutException
                || e instanceof ConnectException
                || e instanceof SocketTimeoutException) {
            LogUtil.e(TAG, "显示Dialog信息EB2");
            StartApplication.getApp().setmEpgServerNext();
            // The failover retry asks again for the same category with the same live flag.
            if (StartApplication.getApp().isLastServer() == false) {
                model.getColumnContents(mCateList.get(mTotalSize), this, isLive);
                return;
            }
            strError = "eb2";
        } else {
            LogUtil.e(TAG, "显示Dialog信息EB3");
            strError = "500";

        }
        PortalErrUtil.getInstance().setErrCode(strError);
        view.showErrDialogGetColumnContents(strError,categoryLevel);
        if (e instanceof HttpException) { // 网络错误
        }

        long spendTime = System.currentTimeMillis() - startTime;
    }

    @Override
    public void onNext(List<GetColumnsResultData> result) {
        PortalErrUtil.getInstance().setErrCode("");
        // An empty response for any category stops the chain, and results gathered so far are not
        // shown.
        if (result == null || result.size() <= 0) {
            LogUtil.e(TAG, "显示Dialog信息EB1");
            PortalErrUtil.getInstance().setErrCode("portal100022");
            view.showErrDialogGetColumnContents("portal100022",categoryLevel);
        } else {
            // Example: with mCateList holding one category, the first response makes mTotalSize 1.
            // That is not below the list size of 1, so the view gets mTotalResult at once.
            mTotalResult.addAll(result);
            mTotalSize++;
            LogUtil.d(TAG, TAG + "  onNext mTotalSize=" + mTotalSize + " result=" + result.toString());
            if (mCateList != null && mTotalSize < mCateList.size()) {
                //还需要从发请求继续获取数据
                model.getColumnContents(mCateList.get(mTotalSize), this, isLive);
            } else {
                //所有宫格数据都已经获取完毕
                if (isLive) {
                    LogUtil.e(TAG, "显示Dialog信息ED1");
                    PortalErrUtil.getInstance().setErrCode("ed1");
                    view.showErrDialogGetColumnContents("ed1",categoryLevel);
                } else {
                    view.onSucceedGetColumnContents(mTotalResult, categoryLevel);
                }

            }
        }
    }
}
