/*
 * Presenter that loads live channels over the range start to end, with failover across EPG
 * servers. requestData keeps isLive, start and end in fields so the retry in onError can repeat
 * the exact request. On a timeout or connection failure the application moves to its next server
 * and, unless that was the last one, resends without telling the view. Results reach the view
 * either through onSucceedGetChannel or as an error dialog whose code is also stored in
 * PortalErrUtil.
 */
package com.dorravik.sports.mvp.presenter;

import com.dorravik.sports.app.StartApplication;
import com.dorravik.sports.mvp.base.BaseBeanResult;
import com.dorravik.sports.mvp.base.BasePresenter;
import com.dorravik.sports.mvp.bean.LiveChannel;
import com.dorravik.sports.mvp.http.constants.PortalErrUtil;
import com.dorravik.sports.mvp.model.GetChannelModel;
import com.dorravik.sports.mvp.model.modelInterface.IGetChannel;
import com.dorravik.sports.mvp.view.IGetChannelView;
import com.dorravik.sports.utils.LogUtil;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.xutils.ex.HttpException;

public class GetChannelPresenter extends BasePresenter<IGetChannelView> implements BaseBeanResult<List<LiveChannel>> {
    private String TAG = GetChannelPresenter.class.getSimpleName();
    private IGetChannel model;
    private int categoryLevel = 1;
    private boolean isLive;

    private int start;
    private int end;

    public GetChannelPresenter(IGetChannelView view) {
        super(view);
        model = new GetChannelModel();
    }

    /**
     * Forwards to the model's Abort, skipping the call when model is null.
     */
    public void Abort() {
        if (null !=  model){
            model.Abort();
        }
    }

    public void requestData(boolean isLive, int start, int end) {
        LogUtil.d(TAG, "requestData");
        this.isLive = isLive;
        this.start = start;
        this.end = end;
        model.getChannel( this,start,end);
    }

    @Override
    public void onError(Throwable e) {

        e.printStackTrace();
        String strError = "";
        if (e instanceof TimeoutException
                || e instanceof ConnectException
                || e instanceof SocketTimeoutException) {
            LogUtil.e(TAG, "显示Dialog信息EB2");
            // 判断是否还有其他server
            StartApplication.getApp().setmEpgServerNext();
            // The retry returns before any dialog or error code is set, so the user sees an error
            // only after the last server fails. Each further failure advances the server once
            // more.
            if (StartApplication.getApp().isLastServer() == false) {
                model.getChannel( this,start,end);
                return;
            }

            strError = "eb2";
        } else {
            LogUtil.e(TAG, "显示Dialog信息EB3");
            strError = "500";
        }
        PortalErrUtil.getInstance().setErrCode(strError);
        view.showErrDialogGetChannel(strError,1);
        if (e instanceof HttpException) {
        }
    }

    @Override
    public void onNext(List<LiveChannel> result) {
        PortalErrUtil.getInstance().setErrCode("");
        // Null and empty lists both count as no data and map to "portal100022".
        if(result==null||result.size()<=0) {
            LogUtil.e(TAG, "显示Dialog信息EB1");
            PortalErrUtil.getInstance().setErrCode("portal100022");
            view.showErrDialogGetChannel("portal100022",1);
        }else if(isLive){
            LogUtil.e(TAG, "显示Dialog信息ED1");
            PortalErrUtil.getInstance().setErrCode("ed1");
            view.showErrDialogGetChannel("ed1",categoryLevel);
        }else {
            view.onSucceedGetChannel(result,categoryLevel);

        }

    }
}
