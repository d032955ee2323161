/*
 * Downloads the category list with OkHttp, parses it into a List of GetColumnsResultData and
 * reports it through a BaseBeanResult. As with the channel model, the request and client are
 * static and shared by all instances, and results arrive on OkHttp's worker thread without going
 * through a Handler.
 */
package com.dorravik.sports.mvp.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorravik.sports.app.StartApplication;
import com.dorravik.sports.mvp.base.BaseBeanResult;
import com.dorravik.sports.mvp.beanResult.GetColumnsResultData;
import com.dorravik.sports.mvp.model.modelInterface.IGetColumnsModel;
import com.dorravik.sports.mvp.utils.Constants;
import com.dorravik.sports.utils.LogUtil;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GetColumnsByTypeModel implements IGetColumnsModel {

    /**
     * Built once during class initialization, so it keeps the getEpgDomain() value from that time
     * as the Host header. Unlike the channel request, it sends no Content-Encoding header.
     */
    private static Request request = new Request.Builder()
            .addHeader("Content-Type", "application/json")
            .addHeader("Cache-Control", "no-cache")
            .addHeader("Host", StartApplication.getApp().getEpgDomain()).url(Constants.API_CACHE_CATEGORY).get().build();

    private static OkHttpClient client = new OkHttpClient.Builder().addInterceptor(StartApplication.getApp().loggingInterceptor).build();
    private String TAG = "GetColumnsByTypeModel";
    private int requestTime = 1;

    @Override
    public void Abort() {
        // Cancels all calls on the static client's dispatcher, which every instance shares.
        client.dispatcher().cancelAll();

    }

    @Override
    public void getColumnContents(final String type, final BaseBeanResult baseBeanResult, boolean isLive) {
        LogUtil.d(TAG, "getColumnContents=" + type);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                baseBeanResult.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read and parsed whatever the status code. A JSON object where an
                // array is expected makes Gson throw, and the catch turns that into onError.
                String resultStr = response.body().string();
                try {
                    List<GetColumnsResultData> mResult;
                    Gson gson = new Gson();
                    mResult = gson.fromJson(resultStr, new TypeToken<List<GetColumnsResultData>>() {
                    }.getType());
                    // A null parse result, such as from an empty body, is passed on as
                    // onNext(null).
                    if (mResult != null) {
                        baseBeanResult.onNext(mResult);
                    } else baseBeanResult.onNext(null);
                } catch (Exception e) {
                    // Only the exception message is logged here, not the stack trace.
                    LogUtil.e(TAG, e.getMessage());
                    baseBeanResult.onError(e);
                }

            }
        });

    }

}
