/*
 * Shows a small non-focusable progress panel near the top of the screen. The constructor inflates
 * the panel and places its window using dimension resources. onProgress stores the counts and a
 * formatted percentage in a shared holder, then posts a message. The handler later copies the
 * holder into the bar and the text. After releaseFloat drops the views and the holder, the
 * handler's null check makes it ignore queued messages.
 */
package com.dorravik.sports.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorravik.sports.R;
import com.dorravik.sports.app.StartApplication;

import java.text.NumberFormat;

public class FloatWindows extends Dialog {
    private static final String TAG = FloatWindows.class.getSimpleName();
    private final int IN_PROGRESS = 5;
    private final int IN_CLOSE = 6;

    private ProgressPojo pojo;

    private NumberFormat numberFormat;

    private TextView mTxt;
    private ProgressBar mPro;

    private View mViewFloat;

    public FloatWindows(Context context, int themeResId) {
        super(context, themeResId);
        initFloat();
    }

    private void initFloat() {
        //1.初始化浮框视图
        numberFormat = NumberFormat.getInstance();
        // At most one fraction digit is kept: 1 of 3 gives 33.333, shown as 33.3, and 512 of 2048
        // gives 25.
        numberFormat.setMaximumFractionDigits(1);
        pojo = new ProgressPojo();

        LayoutInflater layoutInflater = (LayoutInflater) StartApplication.getApp().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mViewFloat = layoutInflater.inflate(R.layout.float_progress, null);
        mTxt = mViewFloat.findViewById(R.id.float_p);
        mPro = mViewFloat.findViewById(R.id.float_progressbar);
        // Once the content is set, the window is made non-focusable, so key input stays with the
        // window behind the panel.
        setContentView(mViewFloat);
        //2.获取Window对象
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        //3.获取WindowManager.LayoutParams对象
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Sizes and offsets are dimension resources converted to pixels and truncated to int; x
        // and y position the window under TOP gravity.
        layoutParams.width = (int) StartApplication.getApp().getResources().getDimension(R.dimen._400dp_in1080p);
        layoutParams.height = (int) StartApplication.getApp().getResources().getDimension(R.dimen._100dp_in1080p);
        layoutParams.gravity = Gravity.TOP;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.x = (int) StartApplication.getApp().getResources().getDimension(R.dimen._730dp_in1080p);
        layoutParams.y = (int) StartApplication.getApp().getResources().getDimension(R.dimen._40dp_in1080p);
        getWindow().setAttributes(layoutParams);
        getWindow().setGravity(Gravity.TOP);
    }

    public void onProgress(long progress, long total) {
        pojo.progress = (int) progress;
        pojo.total = (int) total;
        //计算百分比
        float percent = (float) progress / total * 100f;
        pojo.percent = numberFormat.format(percent);
        // Only a signal is posted and the handler reads the holder when it runs, so several quick
        // calls may show just the latest values.
        mHandler.sendEmptyMessage(IN_PROGRESS);
    }

    /**
     * It is created without a looper argument, so messages run on the looper of the thread that
     * built the dialog, and the view updates happen there.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case IN_CLOSE:
                    dismiss();
                    break;
                case IN_PROGRESS:
                    if (pojo == null || mPro == null || mTxt == null) return;
                    // A call with progress equal to total leaves the bar and the text unchanged.
                    if (pojo.progress == pojo.total)
                        return;
                    //设置最大值
                    if (mPro.getMax() != pojo.total)
                        mPro.setMax(pojo.total);
                    //设置当前进度
                    mPro.setProgress(pojo.progress);

                    //设置进度
                    mTxt.setText(pojo.percent + "%");
                    break;
                default:
                    break;
            }
        }
    };

    public void releaseFloat() {
        numberFormat = null;
        pojo = null;
        mViewFloat = null;
        mTxt = null;
        mPro = null;
    }

    /**
     * Holder shared by onProgress and the handler; percent starts as "0".
     */
    final class ProgressPojo {
        public int progress;
        public int total;
        public String percent = "0";
    }
}
