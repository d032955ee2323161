/*
 * Presenter that asks the APK info model for data and turns the callback into view calls: onError
 * maps timeouts and connection failures to "eb2" and anything else to "500", while onNext treats a
 * null result as "portal100022". Each outcome records its code in the PortalErrUtil singleton
 * before the view shows a dialog. requestData must store isLive before the model call, because
 * onNext reads it.
 */
package com.dorravik.sports.mvp.presenter;

import com.dorravik.sports.mvp.base.BaseBeanResult;
import com.dorravik.sports.mvp.base.BasePresenter;
import com.dorravik.sports.mvp.bean.ApkInfoItem;
import com.dorravik.sports.mvp.http.constants.PortalErrUtil;
import com.dorravik.sports.mvp.model.GetApkInfoModel;
import com.dorravik.sports.mvp.model.modelInterface.IGetApkInfo;
import com.dorravik.sports.mvp.view.IGetApkInfoView;
import com.dorravik.sports.utils.LogUtil;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import org.xutils.ex.HttpException;

public class GetApkInfoPresenter extends BasePresenter<IGetApkInfoView> implements BaseBeanResult<ApkInfoItem> {
    private String TAG = GetChannelPresenter.class.getSimpleName();
    private IGetApkInfo model;
    /**
     * categoryLevel stays 1 here and is passed to the view on the success and "ed1" paths.
     */
    private int categoryLevel = 1;
    private boolean isLive;
    public GetApkInfoPresenter(IGetApkInfoView view) {
        super(view);
        model = new GetApkInfoModel();
    }

    public void requestData(boolean isLive) {
        LogUtil.d(TAG, "requestData");
        this.isLive = isLive;
        model.getApkInfo( this);
    }

    @Override
    public void onError(Throwable e) {

        e.printStackTrace();
        String strError = "";
        if (e instanceof TimeoutException
                || e instanceof ConnectException
                || e instanceof SocketTimeoutException) {
            LogUtil.e(TAG, "显示Dialog信息EB2");
            strError = "eb2";
        } else {
            LogUtil.e(TAG, "显示Dialog信息EB3");
            strError = "500";

        }
        PortalErrUtil.getInstance().setErrCode(strError);
        view.showErrDialogGetApkInfo( strError,1);
        if (e instanceof HttpException) { // 网络错误
        }
    }

    @Override
    public void onNext(ApkInfoItem result) {
        // Clearing first means a success leaves no earlier error code behind.
        PortalErrUtil.getInstance().setErrCode("");
        if (result == null) {
            LogUtil.e(TAG, "显示Dialog信息EB1");
            PortalErrUtil.getInstance().setErrCode("portal100022");
            view.showErrDialogGetApkInfo( "portal100022",1);
        } else if (isLive) {
            LogUtil.e(TAG, "显示Dialog信息ED1");
            PortalErrUtil.getInstance().setErrCode("ed1");
            view.showErrDialogGetApkInfo("ed1",categoryLevel);
        } else {
            view.onSucceedGetApkInfo(result,categoryLevel);

        }

    }
}
