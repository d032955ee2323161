/*
 * Downloads EPG program lists on a background thread for a batch of channel-and-date entries and
 * stores them through VodDao. doInBackground walks the EpgDData list in repeated passes. For each
 * pending entry it fetches JSON from a randomly chosen IP using one OkHttp client and merges the
 * result with rows already stored, matched by an md5 id. New rows are converted to the device time
 * zone, all rows are saved, and the list is posted to the application handler as MSG_NEW_EPG. Each
 * entry's status, errCount and mCheckMs are changed in place, so the caller's list shows the
 * outcome, and passes repeat until a pass attempts no entry.
 */
package com.dorravik.sports.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorravik.sports.app.StartApplication;
import com.dorravik.sports.bean.EpgStatus;
import com.dorravik.sports.db.VodDao;
import com.dorravik.sports.mvp.bean.LiveEpg;
import com.dorravik.sports.mvp.http.CommonParamsInterceptor;
import com.dorravik.sports.ui.MainActivity;
import com.dorravik.sports.utils.LogUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.xutils.common.util.MD5;

public class EpgTask extends AsyncTask<List<EpgDData>, Void, Void> {
    private final static String TAG = EpgTask.class.getSimpleName();

    /**
     * The single request in flight; it is cancelled and cleared before each new request and again
     * after each response.
     */
    private Call call;
    /**
     * All three formats use the device's default time zone, which the timezone shift in
     * doInBackground depends on.
     */
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * nextInt() can be negative, so the remainder lies between -(size-1) and size-1 before the +1.
     * Any result below zero or equal to size falls back to index 0. With 3 IPs, a remainder of 1
     * picks index 2, while -2 gives -1 and 2 gives 3, and both of those pick index 0. An empty
     * list throws ArithmeticException on the remainder, and doInBackground counts that as a failed
     * attempt.
     */
    String getRanIP(List<String> urlList){
        Random rand = new Random();
        int pick = rand.nextInt() % urlList.size() +1; //什么情况怎么出现负数哦

        if ( ( pick<0 )|| (pick >= urlList.size())){
            pick =0;
        }
        return urlList.get(pick);

    }
    /**
     * Builds the epg_id used to find an already stored program by hashing channel, date and start
     * time joined without separators. The bytes use the platform default charset. Returns an empty
     * string only if MD5 is unavailable.
     */
    public  String md5(String channel,String date,String starttime){

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            String md5=channel+date+starttime;
            messageDigest.update(md5.getBytes());
            byte []result = messageDigest.digest();
            return MD5.toHexString(result);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
    @Override
    protected Void doInBackground(List<EpgDData>... params) {
        // Servers may send 24:00:00 as a time; it is rewritten before parsing because lenient
        // SimpleDateFormat would roll it to midnight of the following day.
        String endTime="24:00:00";
        List<EpgDData> listEpgData=params[0];
        boolean isRunning = true;
        VodDao mVodDao = VodDao.newInstances();
        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
        // NONE keeps the interceptor in the chain but logs nothing.
        logInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        // Three-second timeouts stop an unreachable IP from stalling a pass; a timeout reaches the
        // outer catch, which counts an error for the entry.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(logInterceptor)
                .addInterceptor(new CommonParamsInterceptor.Builder().build())
                .connectTimeout(3, TimeUnit.SECONDS)
                .readTimeout(3, TimeUnit.SECONDS)
                .writeTimeout(3, TimeUnit.SECONDS)
                .build();

        Dispatcher dispatcher = okHttpClient.dispatcher();
        // These limits apply to OkHttp's asynchronous queue; the requests below use execute(),
        // which runs synchronously on this thread one at a time.
        dispatcher.setMaxRequests(1); //最大并发请求数为1
        dispatcher.setMaxRequestsPerHost(1); //每个主机最大请求数为1
        // A pass sets isRunning only when it actually sends a request. A pass in which every
        // pending entry is still inside its 3-second wait therefore ends the task with those
        // entries left at status 0.
        while (isRunning) {
            isRunning = false;
            if (isCancelled()) break;
            try {
                for (int i = 0; i < listEpgData.size(); i++) {
                    if (isCancelled()) break;
                    // Only pending entries are fetched; entries already saved (1) or given up (2)
                    // are skipped.
                    if (listEpgData.get(i).status != 0) continue;
                        //try deny too more...
                        if (listEpgData.get(i).mCheckMs > 0) {
                            long now = System.currentTimeMillis();
                            // An entry that failed less than 3000 ms ago is skipped in this pass
                            // and retried in a later one.
                            if (now - listEpgData.get(i).mCheckMs < 3000) {
                                LogUtil.d(TAG, "time:" + Long.toString(now - listEpgData.get(i).mCheckMs));
                                continue;
                            }
                        }
                        isRunning = true;
                        String ip = getRanIP(listEpgData.get(i).iplist);
                        String postUrl;
                        // Only whether url is null matters here. A non-null url selects the tvod
                        // path and, during the merge, lets a new media code replace the stored
                        // one.
                        if (listEpgData.get(i).url != null) {
                            postUrl = "http://" + ip + ":8080/cache/tvod/epg/" + listEpgData.get(i).channel_id + "/" + listEpgData.get(i).updateDate;
                        } else {
                            postUrl = "http://" + ip + ":8080/cache/live/epg/" + listEpgData.get(i).channel_id + "/" + listEpgData.get(i).updateDate;
                        }
                        // The URL addresses a raw IP, so the Host header carries the EPG domain
                        // the server expects.
                        Request request = new Request.Builder()
                                .addHeader("Content-Type", "application/json")
                                .addHeader("Cache-Control", "no-cache")
                                .addHeader("Host",StartApplication.getApp().getEpgDomain())
                                .addHeader("Authorization", "Bearer " + StartApplication.getApp().getToken())
                                .url(postUrl)
                                .get()
                                .build();
                        Response response;
                        ResponseBody responseBody;

                        final int mIndex = i;
                        try {
                            // Cancelling any leftover call first keeps the shared field holding at
                            // most one call.
                            if (call != null) {
                                call.cancel();
                                call = null;
                            }
                            call = okHttpClient.newCall(request);
                            response = call.execute();
                            responseBody = response.body();

                            // Cancellation after a response leaves the entry loop; the finally
                            // block below still cancels the call.
                            if (isCancelled()) break;

                            // Any other status sets the entry to 2 at once, with no retry.
                            if (response.isSuccessful() && (response.code() == 200 || response.code() == 206)) {
                                String result = responseBody.string();
                                Gson gson = new Gson();

                                List<LiveEpg> epgList = gson.fromJson(result, new TypeToken<List<LiveEpg>>() {
                                }.getType());
                                // An empty or null list gives up only on the second such reply.
                                // The first reply sets errCount to 3, and a later empty reply
                                // finds 3 and sets status 2. mCheckMs is not set, so the retry is
                                // not delayed.
                                if (epgList == null || epgList.size() <= 0) {
                                    if (listEpgData.get(i).errCount == 3) {
                                        listEpgData.get(i).status = 2;
                                    }
                                    listEpgData.get(i).errCount = 3;
                                } else {
                                    List<LiveEpg> epgsToSave = new ArrayList<>();
                                    // Raw offset of the device zone in milliseconds, without
                                    // daylight saving; it is used to move each program's times
                                    // into local time.
                                    int mRawOffset = TimeZone.getDefault().getRawOffset(); // in ms
                                    try {
                                        for (int j = 0; j < epgList.size(); j++) {
                                            LiveEpg epgE = epgList.get(j);
                                            epgE.setEpg_id(md5(epgE.getChannel_id(), epgE.getDate(), epgE.getStart_time()));
                                            //去重
                                            LiveEpg storedEpg = mVodDao.queryEpg(epgE.getEpg_id());
                                            // A stored row that already has a media code other
                                            // than the all-zero constant and a description is left
                                            // unchanged. Otherwise its media code (tvod only),
                                            // description, subtitle and channel number are filled
                                            // in from the new data. The stored row keeps its
                                            // earlier converted times and skips the conversion
                                            // below.
                                            if (storedEpg != null) {
                                                if ((storedEpg.getMedia_code() != null) && ((!storedEpg.getMedia_code().equals("00000000-0000-0000-0000-000000000000")) && (storedEpg.getEpg_description() != null))) {
                                                    continue;
                                                }

                                                if(listEpgData.get(i).url != null){
                                                    if ((epgE.getMedia_code() != null) && (!epgE.getMedia_code().equals("00000000-0000-0000-0000-000000000000"))) {
                                                        storedEpg.setMedia_code(epgE.getMedia_code());
                                                    }
                                                }
                                                if (epgE.getEpg_description() != null){
                                                    storedEpg.setEpg_description(epgE.getEpg_description());
                                                }
                                                if ((epgE.getEpg_subtitle() != null) && (!epgE.getEpg_subtitle().isEmpty())) {
                                                    storedEpg.setEpg_subtitle(epgE.getEpg_subtitle());
                                                }
                                                if (!epgE.getChannel_number().equals(epgE.getChannel_id())) {
                                                    storedEpg.setChannel_number(epgE.getChannel_number());
                                                }
                                                epgsToSave.add(storedEpg);
                                                continue;
                                            }
                                            // A 24:00:00 end becomes 23:59:59 on the same date. A
                                            // 24:00:00 start changes only the end time.
                                            if (epgE.getEnd_time().equals(endTime)) {
                                                epgE.setEnd_time("23:59:59");
                                            }
                                            if (epgE.getStart_time().equals(endTime)) {
                                                epgE.setEnd_time("00:00:00");
                                            }
                                            String startDateTime = epgE.getDate() + " " + epgE.getStart_time();
                                            String endDateTime = epgE.getDate() + " " + epgE.getEnd_time();
                                            long startMs = 0, endMs = 0;
                                            try {
                                                startMs = dateTimeFormat.parse(startDateTime).getTime();
                                                endMs = dateTimeFormat.parse(endDateTime).getTime();
                                                // The timezone field is read as seconds and
                                                // multiplied by 1000. For example, on a device at
                                                // UTC+8 (rawOffset 28,800,000) with a timezone of
                                                // "0", both times move 8 hours later, so 10:00:00
                                                // becomes 18:00:00. A non-numeric timezone throws
                                                // NumberFormatException, which this catch does not
                                                // handle; it falls to the outer catch and counts an
                                                // error.
                                                startMs = startMs + (mRawOffset - Integer.valueOf(epgE.getTimezone()) * 1000);
                                                endMs = endMs + (mRawOffset - Integer.valueOf(epgE.getTimezone()) * 1000);
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                            epgE.setStartTime(startMs);
                                            epgE.setEndTime(endMs);
                                            // The text fields are regenerated from the shifted
                                            // instants, and the date comes from the start. A
                                            // program shifted past midnight therefore moves to the
                                            // next date.
                                            epgE.setStart_time(timeFormat.format(new Date(startMs)));
                                            epgE.setEnd_time(timeFormat.format(new Date(endMs)));
                                            epgE.setDate(dateFormat.format(new Date(startMs)));
                                            epgsToSave.add(epgE);
                                        }

                                        // Sorting on the HH:mm:ss strings gives clock order,
                                        // because the fixed-width fields compare the same
                                        // lexicographically as numerically. The date is ignored,
                                        // so programs from different dates are mixed by time of
                                        // day.
                                        Collections.sort(epgsToSave, new Comparator<LiveEpg>() {
                                            @Override
                                            public int compare(LiveEpg lhs, LiveEpg rhs) {
                                                if (lhs.getStart_time().compareTo(rhs.getStart_time()) > 0) {
                                                    return 1;
                                                } else if (lhs.getStart_time().compareTo(rhs.getStart_time()) == 0) {
                                                    return 0;
                                                } else {
                                                    return -1;
                                                }
                                            }
                                        });

                                        //保存进入数据库
                                        mVodDao.addAllEpg(epgsToSave);
                                        //send epgsToSave
                                        Handler handler = StartApplication.getApp().getHandler();
                                        // The handler can be null when no receiver is set; the
                                        // data is then only in the database.
                                        if (handler != null) {
                                            Message msg = handler.obtainMessage();
                                            msg.what = MainActivity.MSG_NEW_EPG;
                                            msg.obj = epgsToSave;
                                            handler.sendMessage(msg);
                                        }

                                        // The status id is channel_id:updateDate, which records
                                        // one completed download per channel and date.
                                        EpgStatus epgStatus = new EpgStatus();
                                        epgStatus.setChannel_id(listEpgData.get(mIndex).channel_id);
                                        epgStatus.setStatus(1);
                                        epgStatus.setDate(listEpgData.get(mIndex).updateDate);
                                        epgStatus.setId(listEpgData.get(mIndex).channel_id + ":" + listEpgData.get(mIndex).updateDate);
                                        mVodDao.addEpgStatus(epgStatus);
                                        listEpgData.get(mIndex).status = 1;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        listEpgData.get(mIndex).errCount++;
                                        listEpgData.get(mIndex).mCheckMs = System.currentTimeMillis();
                                        if (listEpgData.get(mIndex).errCount == 3) {
                                            listEpgData.get(mIndex).status = 2;
                                        }
                                    } finally {
                                        try {
                                            if (call != null) {
                                                call.cancel();
                                                call = null;
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }

                            } else {
                                listEpgData.get(i).status = 2;
                            }
                            // The body is closed after each response to release the connection
                            // before the next request.
                            try {
                                if (call != null) {
                                    call.cancel();
                                    call = null;
                                }
                                response.body().close();
                                System.gc();
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            listEpgData.get(mIndex).errCount++;
                            listEpgData.get(mIndex).mCheckMs = System.currentTimeMillis();
                            if (listEpgData.get(mIndex).errCount == 3) {
                                listEpgData.get(mIndex).status = 2;
                            }
                        } finally {
                            // Runs after both success and failure so no call stays attached to the
                            // shared field.
                            try {
                                if (call != null) {
                                    call.cancel();
                                    call = null;
                                }
                                System.gc();
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                    }

            }catch (IndexOutOfBoundsException e){
                // An index error ends the whole task, not just the current entry, and leaves the
                // remaining entries unchanged.
                e.printStackTrace();
                LogUtil.e(TAG,"IndexOutOfBoundsException!!!!");
                break;
            }
        }
        LogUtil.e(TAG, ">>>>>>>>>>>>done exit!task listEpgData.size:" + listEpgData.size());
        return null;
    }

    /**
     * Adds nothing to the base behaviour; the loops stop by polling isCancelled().
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

}
