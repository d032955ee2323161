/*
 * Downloads the channel list with OkHttp and hands the parsed List of LiveChannel to a
 * BaseBeanResult. The request and client are static, built once when the class is first used, so
 * every instance shares them. Callbacks run on OkHttp's worker thread and are not posted to any
 * Handler, so receivers that touch views must switch threads themselves.
 */
package com.dorravik.sports.mvp.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorravik.sports.app.StartApplication;
import com.dorravik.sports.mvp.base.BaseBeanResult;
import com.dorravik.sports.mvp.bean.LiveChannel;
import com.dorravik.sports.mvp.model.modelInterface.IGetChannel;
import com.dorravik.sports.mvp.utils.Constants;
import com.dorravik.sports.utils.LogUtil;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GetChannelModel implements IGetChannel {

    /**
     * Built during class initialization, so StartApplication must already be set up. The Host
     * header keeps the getEpgDomain() value from that moment, and later changes to it are not
     * seen.
     */
    private static Request request = new Request.Builder()
            .addHeader("Content-Type", "application/json")
            .addHeader("Cache-Control", "no-cache")
            .addHeader("Content-Encoding", "gzip")
            .addHeader("Host", StartApplication.getApp().getEpgDomain()).url(Constants.API_CACHE_CHANNEL).get().build();

    private static OkHttpClient client = new OkHttpClient.Builder().addInterceptor(StartApplication.getApp().loggingInterceptor).build();
    private String TAG = "GetChannelModel";

    @Override
    public void Abort() {
        // Cancels every queued and running call on the shared client, including calls started by
        // other instances of this class.
        client.dispatcher().cancelAll();

    }

    @Override
    public void getChannel(final BaseBeanResult baseBeanResult, int start, int end) {
        LogUtil.d(TAG, "getChannel");
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                baseBeanResult.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read whatever the status code, so a non-200 body is still handed to
                // Gson.
                String resultStr = response.body().string();
                try {
                    List<LiveChannel> mLiveChannelList;
                    Gson gson = new Gson();
                    mLiveChannelList = gson.fromJson(resultStr, new TypeToken<List<LiveChannel>>() {
                    }.getType());

                    // An empty body makes Gson return null, which reaches the receiver as
                    // onNext(null) rather than as an error.
                    if (mLiveChannelList != null) {
                        baseBeanResult.onNext(mLiveChannelList);
                    } else baseBeanResult.onNext(null);


                } catch (Exception e) {
                    // Parse errors are printed and then passed to onError on this same worker
                    // thread.
                    e.printStackTrace();
                    baseBeanResult.onError(e);
                }

            }
        });

    }

}
