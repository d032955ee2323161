/*
 * Refreshes the stored soccer schedule in the background. For each date of the range it requests
 * that day's matches with the app's token, parses the JSON list, replaces the matches stored for
 * that day and records each match's competition title. A day that fails or does not answer 200 is
 * logged or skipped, and the loop goes on to the next day.
 */
package com.dorravik.sports.task;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorravik.sports.app.StartApplication;
import com.dorravik.sports.bean.SoccerCategory;
import com.dorravik.sports.bean.SoccerInfo;
import com.dorravik.sports.db.VodDao;
import com.dorravik.sports.mvp.http.CommonParamsInterceptor;
import com.dorravik.sports.mvp.utils.Constants;
import com.dorravik.sports.mvp.utils.DateUtils;
import com.dorravik.sports.utils.LogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the soccer matches of the days the soccer page offers (seven days either side of today)
 * from the portal, a day a request, and stores them with their competitions through VodDao.
 */
public class SoccerTask extends AsyncTask<Void, Void, Void> {
    private final static String TAG = SoccerTask.class.getSimpleName();

    @Override
    protected Void doInBackground(Void... params) {
        VodDao mVodDao = VodDao.newInstances();
        // One client serves every day; the interceptor passes each request on unchanged.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new CommonParamsInterceptor.Builder().build())
                .build();
        // Both ends start from the current time, and Calendar.add rolls over month and year ends,
        // so seven days back from the 3rd lands in the previous month.
        Calendar begin = Calendar.getInstance();
        begin.add(Calendar.DATE, -7);
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DATE, 7);
        for (String date : DateUtils.GetDates(begin.getTime(), end.getTime())) {
            // Cancelling is checked once per day, so it takes effect between requests and not
            // during one.
            if (isCancelled()) break;
            // Host and token are read again for each day, so a token changed during the run
            // applies to the days still to come.
            Request request = new Request.Builder()
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Cache-Control", "no-cache")
                    .addHeader("Host", StartApplication.getApp().getEpgDomain())
                    .addHeader("Authorization", "Bearer " + StartApplication.getApp().getToken())
                    .url(Constants.API_CACHE_SOCCER + date)
                    .get()
                    .build();
            // Try-with-resources closes the response on every path, including continue and
            // exceptions.
            try (Response response = okHttpClient.newCall(request).execute()) {
                // A skipped day leaves its stored matches untouched, so the older schedule stays
                // in place.
                if (response.code() != 200) continue;
                List<SoccerInfo> soccers = new Gson().fromJson(response.body().string(), new TypeToken<List<SoccerInfo>>() {
                }.getType());
                // Gson gives null for an empty body; the day is then skipped instead of having its
                // stored rows deleted.
                if (soccers == null) continue;
                mVodDao.addAllSoccer(date, soccers);
                // Every match adds one category, repeats included; the replace in
                // addAllSoccerCategory and the unique index on title leave one row per title.
                List<SoccerCategory> categorys = new ArrayList<>();
                for (SoccerInfo soccer : soccers) {
                    SoccerCategory category = new SoccerCategory();
                    category.setTitle(soccer.getGame_title());
                    categorys.add(category);
                }
                mVodDao.addAllSoccerCategory(categorys);
            } catch (Exception e) {
                LogUtil.e(TAG, "soccer " + date + " " + e.getMessage());
            }
        }
        return null;
    }
}
