/*
 * Fetches details for this app's own package from a portal over HTTP with OkHttp and reports the
 * outcome through a BaseBeanResult. The request URL joins a base read from the portal.update.url
 * system property with a fixed path and the app's package name. Every outcome, success or failure,
 * is posted through a Handler, so the callback runs on the thread that created the model rather
 * than on OkHttp's worker thread.
 */
package com.dorravik.sports.mvp.model;

import android.os.Handler;

import com.dorravik.sports.app.StartApplication;
import com.dorravik.sports.mvp.base.BaseBeanResult;
import com.dorravik.sports.mvp.bean.ApkInfoItem;
import com.dorravik.sports.mvp.http.Result;
import com.dorravik.sports.mvp.model.modelInterface.IGetApkInfo;
import com.dorravik.sports.utils.LogUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GetApkInfoModel implements IGetApkInfo {
    /**
     * Holds only the most recent call, because each getApkInfo overwrites it.
     */
    private Call call;
    private String TAG = "GetApkInfoModel";
    /**
     * A Handler built with no arguments binds to the Looper of the constructing thread, so the
     * model must be created on a thread that has one.
     */
    Handler handler=new Handler();

    @Override
    public void getApkInfo(final BaseBeanResult baseBeanResult) {
        LogUtil.d(TAG, "getApkInfo");
                // When the property is unset, the built-in default base is used. The package name
                // is appended to the query as it is.
                Request request = new Request.Builder().url(System.getProperty("portal.update.url", "https://apk-portal.example") + "/app/detail/get?package=" + StartApplication.getApp().getPackageName()).get().build();
                // A new client is built for each request and shares only the application's logging
                // interceptor.
                OkHttpClient client = new OkHttpClient.Builder().addInterceptor(StartApplication.getApp().loggingInterceptor).build();
                call = client.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                baseBeanResult.onError(e);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                 // The body is read before the status check. string() consumes it, so it cannot be
                 // read a second time.
                 final     String resultStr = response.body().string();
                            // Any status other than 200, including other 2xx codes such as 204, is
                            // reported as a bare Exception with no message.
                            if (response.code()!=200){
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        baseBeanResult.onError(new Exception());
                                    }
                                });
                                return;
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // A plain substring match on the raw text, done before
                                        // parsing: the key, colon and -1 must appear with no space
                                        // between them to trigger onError.
                                        if (resultStr.contains("\"error_code\":-1")){
                                            baseBeanResult.onError(new Exception());
                                            return;
                                        }
                                        ApkInfoItem mApkInfoItem = Result.getResult(resultStr, ApkInfoItem.class);
                                        // A null parse result, as from an empty body, is passed
                                        // on as onNext(null).
                                        if (mApkInfoItem != null) {
                                            baseBeanResult.onNext(mApkInfoItem);
                                        } else baseBeanResult.onNext(null);
                                    } catch (Exception e) {
                                        // Parse failures are printed and then forwarded to onError
                                        // on the Handler's thread.
                                        e.printStackTrace();
                                        baseBeanResult.onError(e);
                                    }

                                }
                            });
                    }
                });
    }
}
