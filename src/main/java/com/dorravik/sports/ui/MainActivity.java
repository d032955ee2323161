/*
 * Runs the main live-TV screen. Channel groups, channels and programme guides are read from the
 * local database on worker threads, then refreshed from the server through three presenters. The
 * chosen channel plays in a full-screen player, with an optional muted picture-in-picture player
 * beside it. Start-up is a chain: onCreate calls initView, processLogic starts loadEpg and
 * loadCategory, loadCategory ends by calling loadChannel, and loadChannel fills the lists, calls
 * setCHData on the UI thread to start playback and then requests server columns, whose reply
 * requests channels. mChListData holds the group on screen, and both mChannelIndex (the key
 * cursor) and mCurChannelIndex (the tuned channel) index into it. Most UI changes, timers and
 * cross-thread hand-offs go through mHandler messages, which onPause purges and onResume partly
 * re-queues.
 */
package com.dorravik.sports.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorravik.mynatsclient.function.utils.MySubscribe;
import com.dorravik.mynatsclient.function.view.NoticeWindow;
import com.dorravik.sports.BuildConfig;
import com.dorravik.sports.R;
import com.dorravik.sports.app.StartApplication;
import com.dorravik.sports.base.BaseActivity;
import com.dorravik.sports.base.BaseFragment;
import com.dorravik.sports.bean.CatagoryBean;
import com.dorravik.sports.bean.ChBean;
import com.dorravik.sports.bean.EpgStatus;
import com.dorravik.sports.bean.EventBusType;
import com.dorravik.sports.bean.SubscribeItem;
import com.dorravik.sports.db.VodDao;
import com.dorravik.sports.mvp.bean.ApkInfoItem;
import com.dorravik.sports.mvp.bean.LiveChannel;
import com.dorravik.sports.mvp.bean.LiveEpg;
import com.dorravik.sports.mvp.beanResult.GetColumnsResultData;
import com.dorravik.sports.mvp.presenter.GetApkInfoPresenter;
import com.dorravik.sports.mvp.presenter.GetChannelPresenter;
import com.dorravik.sports.mvp.presenter.GetColumnsPresenter;
import com.dorravik.sports.mvp.utils.Constants;
import com.dorravik.sports.mvp.utils.DateUtils;
import com.dorravik.sports.mvp.utils.StringUtils;
import com.dorravik.sports.mvp.utils.UIHelper;
import com.dorravik.sports.mvp.view.IGetApkInfoView;
import com.dorravik.sports.mvp.view.IGetChannelView;
import com.dorravik.sports.mvp.view.IGetColumnsView;
import com.dorravik.sports.service.FloatService;
import com.dorravik.sports.task.EpgDData;
import com.dorravik.sports.task.EpgTask;
import com.dorravik.sports.task.SoccerTask;
import com.dorravik.sports.utils.ConfigSpUtil;
import com.dorravik.sports.utils.ImageLoaderUtil;
import com.dorravik.sports.utils.IpAdd;
import com.dorravik.sports.utils.LogUtil;
import com.dorravik.sports.utils.NetSpeedUtil;
import com.dorravik.sports.utils.PinYinUtil;
import com.dorravik.sports.utils.ScreenMode;
import com.dorravik.sports.utils.Utils;
import com.dorravik.sports.view.FloatWindows;
import com.dorravik.sports.view.FragmentMgr;
import com.dorravik.sports.view.LiveLoadingDialog1;
import com.dorravik.sports.view.NetworkDialog;
import com.dorravik.sports.view.PipMenuDialog;
import com.dorravik.sports.view.SubscribePlayDialog;
import com.dorravik.sports.view.TimeSeekBar;
import com.dorravik.sports.view.VolumeWindows;
import com.branenor.helper.VKNetBossUtils;
import com.branenor.moudle.BraneNorPlayerIJKImpl;
import com.branenor.moudle.VKPlayerRatio;
import com.branenor.udppush.BraneNorPlayerMessageService;
import com.branenor.ukingmodule.ukingjnic;
import com.branenor.util.InstallApkUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends BaseActivity implements IGetColumnsView,
        IGetChannelView, IGetApkInfoView, View.OnClickListener {
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Message codes for mHandler. The handler also uses bare literals (2, 3, 4, 5, 6, 8, 9, 17,
     * 40, 84, 85, 86 and 200 to 203), so a new constant must not reuse any of those values or two
     * cases would collide. The non-private codes can be seen by other classes in this package, and
     * mHandler itself is handed to the application object in onCreate.
     */
    private final int MSG_HIDE_CHANNEL_BAR = 16;
    private final int MSG_LOAD_HIDE = 18;
    private final int MSG_REFRESH_CHANNELBAR = 19;
    private final int MSG_REFRESH_CHANNELINDEX = 20;
    private final int MSG_SHOW_LOADLAYOUT = 21;
    private final int MSG_HIDE_LOADFAIL = 22;
    private final int MSG_REFERSH_OKLIST = 23;
    private final int MSG_REFERSH_CATALISTUI = 24;
    private final int MSG_VIDEO_PLAY = 32;
    private final int MSG_REFRESH_EPG = 33;

    private final int MSG_SHOW_VOLUME = 34;
    private final int MSG_CLEAR_VOLUME = 35;
    private final int MSG_CLEAR_CHANNEL_SELECT = 36;
    private final int MSG_CLEAR_CHANNEL_PLAY = 37;
    static final int MSG_START_PLAY_CHANNEL = 38;
    static final int MSG_PLAY_EPG = 39;
    static final int MSG_DELAY_HIDE_MENU_PAGE = 41;
    private final int MSG_SUBSCRIBE_DUE = 48;
    private final int MSG_CHECK_SUBSCRIBE = 49;
    static final int MSG_ADD_SUSCRIBE_ITEM = 50;
    static final int MSG_DEL_SUBSCRIBE_ITEM = 51;
    private final int MSG_SHOW_ADULT_CHANNEL = 52;
    static final int MSG_ADD_ADULT_CHANNEL = 53;
    static final int MSG_DEL_ADULT_CHANNEL = 54;
    static final int MSG_MENU_ITEM_FOCUS = 55;
    public static final int MSG_NEW_EPG = 56;
    private final int MSG_NEW_EPG1 = 57;
    static final int MSG_TOP_MENU_ITEM_FOCUS = 64;
    private final int MSG_TOP_MENU_HIDE = 65;
    static final int MSG_TOP_MENU_SHOW = 66;
    static final int MSG_PLAY_CHANNEL_ID = 67;
    static final int MSG_START_PLAY_CHANNEL_BY_INDEX = 68;
    /**
     * 1000 * 60 * 210 = 12,600,000 ms, or 210 minutes. Case 84 clamps a seek to at most this far
     * behind live, and the progress bar's LEFT key handler refuses to move further back once the
     * target lies beyond it.
     */
    private static int TIMESHIFT_MAX_DURATION = 1000 * 60 * 210;
    /**
     * Each auto-hide delay is 10,000 ms. Every show call removes the pending hide and posts a new
     * one, so the delay restarts from the latest key press.
     */
    private static int INFO_BAR_HIDE_DURATION = 10 * 1000;
    private static int CHANNEL_BAR_HIDE_DURATION = 10 * 1000;
    private static int MENU_PAGE_HIDE_DURATION = 10 * 1000;
    private static int AD_WIN_HIDE_DURATION = 10 * 1000;
    /**
     * Static, so it keeps its value for the life of the process rather than the activity. It turns
     * true once a channel list has been built, either by loadChannel from the database or by the
     * first server reply or server error. onKeyDown ignores every key except BACK until then.
     * onSucceedGetChannel reads it to choose between a first fill and a resync that deletes stale
     * channels.
     */
    private static boolean ready = false; // channel data if ready.
    private RecyclerView mRecyclerView;
    private ConstraintLayout mRoot;
    private FrameLayout mVideoContainer;
    /**
     * These download flags are static, so they survive a new activity instance inside the same
     * process. onSucceedGetApkInfo reads them to avoid downloading the same version twice or
     * starting a second download while one is running.
     */
    private static boolean bDownloadDone = false;
    private static int mDownloadVersion = 0;
    public static int mDownloadStatus = 0; // 1 开始下载 2下载完成 3下载失败
    private ImageView mSubtitleDisplay;
    private ConstraintLayout mChannelLayout;
    private TableLayout mHudView;
    // Map data
    public Map<String, Map<String, List<LiveEpg>>> mAllChannelEpgList = new HashMap<>();
    /**
     * mAllChannelEpgList, declared just above, maps channel id to a date key made by mSdf
     * (yyyy-MM-dd) and then to that day's programmes; "today" lookups always format new Date() the
     * same way. mAdultCategoryList holds categories of type "serial" keyed by id. It is created
     * lazily, so null means none has been seen yet. Channels in these categories are kept out of
     * mAllChannelList.
     */
    public Map<String, CatagoryBean> mAdultCategoryList;
    /**
     * Maps a group key to its channels. Server and database groups are keyed by category id. The
     * two local groups are keyed by the display strings in mEngGroupName positions 0 and 1, and
     * their values are the very objects mAllChannelList and mFavListData, so filling those lists
     * also fills the groups.
     */
    public Map<String, List<ChBean>> mAllCatagoryList = new HashMap<>();
    /**
     * The "all channels" group, sorted by numeric channel number with adult categories left out.
     * Reassigning this field, as loadChannel does after de-duplicating, means the map entry under
     * mEngGroupName.get(0) must be put again or it keeps pointing at the old list.
     */
    public List<ChBean> mAllChannelList = new ArrayList<>();
    /**
     * Contents of the group currently on screen. Group changes clear and refill this same object
     * instead of replacing it, and every channel index in the activity, including the PiP ones, is
     * a position in it.
     */
    public ArrayList<ChBean> mChListData = new ArrayList<>();
    public ArrayList<ChBean> mFavListData = new ArrayList<>();
    /**
     * Channels whose live_tvod is 1 or 3. getTvodEpgTask fetches extra guide data for exactly
     * these channels.
     */
    public ArrayList<ChBean> mPlayBackList = new ArrayList<>();
    /**
     * Ordered groups shown in the channel list. processLogic puts the two local groups at
     * positions 0 and 1, and later groups are appended or sorted in by their numeric sequence.
     */
    public List<CatagoryBean> mCategorylist = new ArrayList<>();
    /**
     * Holds several kinds of keys side by side. A category id maps to its position in
     * mCategorylist, "<channel>_pb" maps to a playback-list position, "<category>_<channel>" maps
     * to a position inside that category, and a bare channel id maps to the channel's position in
     * the sorted database list.
     */
    private Map<String, Integer> mIdIndexMaps = new HashMap<>();
    /**
     * Keys of the form "<category>_<channel>" for every channel read from the database. Each
     * server reply removes the keys it confirms, so after a resync the keys left over are channels
     * the server no longer sends, and removeChannels deletes them.
     */
    private Set<String> mAllChannelIds = new HashSet<>();
    /**
     * Every category id read from the database. Column replies remove the ids they confirm, and
     * removeCategory deletes whatever is left.
     */
    private Set<String> mAllCategoryIds = new HashSet<>();
    /**
     * Group key for each group index, used by updateGroupData to find a group's channels. Index 0
     * is "all channels" and index 1 is favourites.
     */
    public ArrayList<String> mEngGroupName;
    ImageView iv_mute_voice;
    private LinearLayout mTimeShiftBg;
    private ConstraintLayout mInfoBar;
    private LiveLoadingDialog1 mLoadingDialog = null;
    private TimeSeekBar mInfoBarProgramProgress;
    private FrameLayout mSmallVideoContainer;
    private ConstraintLayout mMainPipWin;
    private TextView mMainPipChannelName;
    private ImageView mMainPipLoading;

    private TextView mChnBarProNo;
    private TextView mChnBarProName;
    private ImageView mBarProgramShiftIcon;
    private ImageView mChnIcon;
    private TextView mSpeedTextView;
    private NetSpeedUtil netSpeedUtil = null;
    /**
     * Digits typed on the remote accumulate here. Pressing 1 then 2 gives 1 * 10 + 2 = 12.
     * mProgNoTimerRunnable resets it to 0 after acting on it.
     */
    private Integer mUserInputProgNumber = 0;
    private String mChannelNumber = null;
    private TextView mProgramName;
    private TextView mProgramNo;
    private LinearLayout mProgramNumber;
    private boolean mIsNumberKeyDown = false;
    private TextView mCurrentEpg;
    private TextView mNextEpg;
    private GetColumnsPresenter mGetColumnsPresenter = null;
    private GetChannelPresenter mGetChannelPresenter = null;
    private int mChannelEpgGot = 0;  // 每个频道有epg数据加1
    private GetApkInfoPresenter getApkInfoPresenter = new GetApkInfoPresenter(
            this);
    private boolean exitFlag = false;
    private SimpleDateFormat mSdf = new SimpleDateFormat("yyyy-MM-dd");
    private ImageLoaderUtil imageLoaderUtil = new ImageLoaderUtil();
    private VolumeWindows mViewVolumeFloat = null;
    private AudioManager audioManager;
    private int maxVolume, currentVolume;
    private boolean cancelUpdate = false;
    private int versioncode = 0;// 当前应用的版本号

    private boolean bTrial = false;
    /**
     * Range passed to the channel presenter, 0 to 399, in the single request made once columns
     * arrive.
     */
    private int mStart = 0;
    private int mEnd = 399;
    /**
     * Collects server channels across replies. It is merged into the maps and then cleared, either
     * on success or, for partial data, in showErrDialogGetChannel.
     */
    private List<LiveChannel> mTempData = new ArrayList<>();

    // Group information
    public int mCurGroupIndex = -1;
    /**
     * Group being browsed or selected. start_play copies it into mCurGroupIndex (the field above,
     * for the playing group) only when a channel actually starts, so browsing another group does
     * not change the saved group until a channel from it is tuned. mLastGroup is the group index
     * restored from preferences.
     */
    public int tmpCurGroupIndex = -1;
    public int mLastGroup = -1;// switch to last seen group
    /**
     * mChannelIndex is the cursor that UP, DOWN and number entry move. mCurChannelIndex is the
     * channel start_play last tuned. They differ while the user scrolls with UP or DOWN held,
     * until onKeyUp plays the cursor.
     */
    public int mChannelIndex = 0;
    public int mCurChannelIndex = 0;
    private String mCurChannel = ""; // 播放的频道名称
    private String mCurProgramCode = ""; // 当前播放节目code
    /**
     * Full-screen player. It is created once in initPlayer and reports its events to
     * mPlayerMsgHander.
     */
    private BraneNorPlayerIJKImpl mVKPlayer = null;
    private boolean mTimeShiftMode = false;
    /**
     * showProgress and the per-second tick move the bar only while this is 3. LEFT and RIGHT
     * presses set it to 1 or 2 so a seek in progress is not overwritten, and the main player's
     * BUFFERING_END event puts it back to 3.
     */
    private int key_state = 3;        //1.快退 2.快进 3.播放
    /**
     * Timeshift position arithmetic: progress = mCurDuration * (SeekBar_MAX / mDuration). For a
     * 30-minute programme (1,800,000 ms) with 900,000 ms played, that gives 900000 * (10000 /
     * 1800000) = 5000, half the bar.
     */
    private long mCurDuration = 0;    //当前进度 For SeekBar 从0开始 ms
    private long mSeekDuration = 0;
    private long mStartTime = 0;      //对应mCurDuration = 0
    private long mDuration = 1;       //播放节目总时长
    private float SeekBar_MAX = 10000; //进度条最大值

    private boolean mIsLive = true;
    private LiveEpg mCurrentPlayEpg = null;
    private int mCurrentPlayEpgPos = 0;
    private long mLastPlayPosition = 0;
    private int countdownNumber = 10;
    private boolean isRun = false;
    private NetworkDialog mDlg = null;

    private boolean continuous_change = false; //up down next keycode continous
    private List<String> mQuestionLists = new ArrayList<>();

    private ChannelFragment mChannelFragment = null;
    private List<Fragment> mFragments;
    private BaseFragment mCurrentFragment = null; // the page shown in menu_content_id
    private LinearLayout mMenuList; // the top menu: a row a page
    public boolean languageiszh = true;

    /**
     * Reminders loaded from the database in processLogic. MSG_CHECK_SUBSCRIBE scans them once a
     * second, shows a dialog when one starts and removes it.
     */
    public List<SubscribeItem> mSubscribeList = new ArrayList<>();
    VodDao vodDao = VodDao.newInstances();

    /**
     * IPv4 addresses of the guide server, shared by reference with every EpgDData entry.
     * mEpgIPParse turns true once the list is final, and getAllChEpgs does not start any fetch
     * before that.
     */
    private List<String> mEpgIPList = new ArrayList<String>();
    private boolean mEpgIPParse = false;
    /**
     * Second player for the picture-in-picture window. It is created lazily by ShowPipWin and
     * dropped by HidePipWin.
     */
    private BraneNorPlayerIJKImpl mSmallPlayer = null;
    private SurfaceView mSurfaceView; //播放器
    private SurfaceView mSmallSurfaceView; //小窗口播放器
    private String mAdUrl = "";
    private String mFullAdUrl = "";
    private String mAdUrlTest = "http://203.0.113.10:81/short.mp4";
    private boolean mPlayAdOF = true;
    private boolean mAdPlaying = false;
    /**
     * Position of the PiP channel in mChListData and the group it came from, or -1 when none has
     * been picked. mPipMode is true while the PiP menu is open or the channel list is picking for
     * the small player; MSG_START_PLAY_CHANNEL and MSG_START_PLAY_CHANNEL_BY_INDEX read it to
     * choose which player to tune.
     */
    public int mPipGroupIndex = -1;
    public int mPipChannelIndex = -1;
    public boolean mPipMode = false;
    private PipMenuDialog mPipMenuDialog = null;
    private ChBean mPipCurrentChannel = null;
    private String mPipCurrentCode = null;
    private NoticeWindow mNoticeDialog = null;
    private MySubscribe mySubscribe = null;
    private PowerManager.WakeLock wakeLock = null;

    /**
     * Creates the small surface and player only on first use. setZOrderOnTop keeps the small
     * surface above the full-screen one. If a PiP channel was chosen earlier it starts again, and
     * the same-code check in start_play_small_video makes this a no-op when that channel is
     * already playing.
     */
    private void ShowPipWin() {
        if (mMainPipWin.getVisibility() == View.GONE) {
            mMainPipWin.setVisibility(View.VISIBLE);
        }
        if (mSmallSurfaceView == null) {
            mSmallSurfaceView = new SurfaceView(this);
            mSmallSurfaceView.setZOrderOnTop(true);// 设置播放器窗口始终在最上方
            mSmallVideoContainer.addView(mSmallSurfaceView);
        }
        if (mSmallPlayer == null) {
            mSmallPlayer = new BraneNorPlayerIJKImpl(this, mSmallSurfaceView, null, mPlayerSmallVideo, null, knJniHander, true);
            mSmallPlayer.setMediaPlayerRatio(VKPlayerRatio.VKPlayer_16_9);
        }
        if (mPipCurrentChannel != null) {
            start_play_small_video(mPipCurrentChannel);
        }
    }

    /**
     * Stops the small stream, shrinks the surface to 0x0, removes it and drops both the surface
     * and the player references, so the next ShowPipWin builds new ones. mPipCurrentChannel is
     * kept, so reopening the window resumes the last PiP channel.
     */
    private void HidePipWin() {
        stop_small_video();
        if (mSmallSurfaceView != null) {
            ViewGroup.LayoutParams layoutParams = mSmallSurfaceView.getLayoutParams();
            layoutParams.width = 0;
            layoutParams.height = 0;
            mSmallSurfaceView.setLayoutParams(layoutParams);
            mSmallSurfaceView.getHolder().setFixedSize(0, 0);
            mSmallVideoContainer.removeAllViews();
            mSmallSurfaceView = null;
            mSmallPlayer = null;
        }
        if (mMainPipWin.getVisibility() == View.VISIBLE) {
            mMainPipWin.setVisibility(View.GONE);
        }
        if (mMainPipChannelName.getVisibility() == View.VISIBLE) {
            mMainPipChannelName.setVisibility(View.GONE);
        }
        HideMainPipLoading();
    }

    private void ShowMainPipLoading() {
        if (mMainPipLoading.getVisibility() == View.GONE) {
            mMainPipLoading.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.loading_rotate);
            mMainPipLoading.startAnimation(anim);
        }
    }

    private void HideMainPipLoading() {
        if (mMainPipLoading.getVisibility() == View.VISIBLE) {
            mMainPipLoading.setVisibility(View.GONE);
            mMainPipLoading.clearAnimation();
        }
    }

    /**
     * Swaps the two players. The PiP channel goes to the full-screen player and the former main
     * channel goes to the small one. When the PiP channel belongs to another group, the main
     * channel is captured first and mChListData is refilled with that group so mPipChannelIndex
     * indexes the right list. Example: main plays index 3 of group 0 and PiP shows index 7 of
     * group 2; afterwards mChListData holds group 2, the main player tunes index 7, and
     * mPipChannelIndex and mPipGroupIndex become 3 and 0.
     */
    public void SwitchPipChannel() {
        if (mPipChannelIndex < 0 || mPipGroupIndex < 0) {
            return;
        }
        ChBean mainChannel = null;
        if (mPipGroupIndex != mCurGroupIndex) {
            List<ChBean> list = mAllCatagoryList.get(mCategorylist.get(mPipGroupIndex).getId());
            if (mCurChannelIndex < mChListData.size()) {
                mainChannel = mChListData.get(mCurChannelIndex);
            }
            mChListData.clear();
            mChListData.addAll(list);
        }
        if (mPipChannelIndex < 0 || mPipChannelIndex >= mChListData.size()) {
            return;
        }
        if (mainChannel == null) {
            mainChannel = mChListData.get(mCurChannelIndex);
        }
        // start_play1 and start_play_small_video1 do not stop the other stream first, because each
        // player is about to take the code the other one held.
        int tmpIndex = mPipChannelIndex;
        mPipChannelIndex = mCurChannelIndex;
        mPipGroupIndex = mCurGroupIndex;
        tmpCurGroupIndex = mCurGroupIndex;
        start_play1(tmpIndex);
        start_play_small_video1(mainChannel);
    }

    /**
     * Runs on a worker thread started by onCreate. Only 4-byte (IPv4) addresses are kept. When the
     * name cannot be resolved, the name itself goes into the list so fetches still have a host.
     * mEpgIPParse is set on both paths, which ends the 500 ms polling in getAllChEpgs.
     */
    private void getAllByName(String domainname) {
        try {
            LogUtil.d(TAG, "使用InetAddress类的方法获取网站" + domainname
                    + "的IP地址,now:" + System.currentTimeMillis());
            InetAddress[] inetadd = InetAddress.getAllByName(domainname);
            for (int i = 0; i < inetadd.length; i++) {
                LogUtil.d(TAG, "第" + (i + 1) + "个ip：" + inetadd[i].getHostAddress());
                if (inetadd[i].getHostAddress() != null && inetadd[i].getAddress().length == 4) { // ipv4
                    mEpgIPList.add(inetadd[i].getHostAddress());
                }
            }
            LogUtil.d(TAG, "总共ip个数：" + inetadd.length + " now:" + System.currentTimeMillis());
        } catch (UnknownHostException e) {
            LogUtil.d(TAG, "获取" + domainname + "的IP地址失败！没有对应的IP！");
            mEpgIPList.add(domainname); //当成ip使用
        }
        mEpgIPParse = true;
    }

    /**
     * Linear search by channel id in mAllChannelList. It returns -1 for a null or empty id or no
     * match. The index is a position in mAllChannelList, so callers refill mChListData with group
     * 0 (the same list) before using it.
     */
    private int findChannel(String channelId) {
        LogUtil.d(TAG, "findChannel channelId:" + channelId);
        if (channelId != null && !channelId.isEmpty()) {
            for (int i = 0, size = mAllChannelList.size(); i < size; i++) {
                if (mAllChannelList.get(i).getChannel_id().equals(channelId)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Shows the digits typed so far and, when they match a channel number in the current group,
     * that channel's title. Every digit restarts a 3000 ms message 17 that hides the overlay, so
     * it stays up while the user keeps typing.
     */
    private void showChannelNumber(Integer channelNumber) {
        if (mChListData != null) {
            if (mChListData.size() > 0) {
                int pos = findChannelNumber(mUserInputProgNumber);
                mHandler.removeMessages(17);
                mHandler.sendEmptyMessageDelayed(17, 3000);
                mProgramNo.setText("" + channelNumber);
                if (pos >= 0 && pos < mChListData.size()) {
                    mProgramName.setText(mChListData.get(pos).getTitle());
                }
                mProgramNumber.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs only when the small player has a media player. Clearing mPipCurrentCode afterwards
     * matters, because the start_play_small_video methods skip a channel whose code equals it, so
     * the same channel could not be restarted later. The second stop argument is false exactly
     * when the main player is on the same program code.
     */
    private void stop_small_video() {
        if (mSmallPlayer.getMediaPlayer() != null) {
            if (mPipCurrentCode != null && mPipCurrentCode.equals(mCurProgramCode)) {
                mSmallPlayer.stop(mPipCurrentCode, false);
            } else {
                mSmallPlayer.stop(mPipCurrentCode, true);
            }
            mPipCurrentCode = null;
        }
    }

    /**
     * Variant used by SwitchPipChannel. It does not stop the current small stream before playing.
     * It returns early when chBean is null or is already the PiP code. The spinner stays until
     * mPlayerSmallVideo gets BUFFERING_END or RENDING_START.
     */
    private void start_play_small_video1(ChBean chBean) {
        if (chBean == null) {
            return;
        }
        if (mPipCurrentCode != null && mPipCurrentCode.equals(chBean.getProgram_code())) {
            return;
        }
        if (mSmallSurfaceView.getVisibility() == View.GONE) {
            mSmallSurfaceView.setVisibility(View.VISIBLE);
        }
        LogUtil.i(TAG, "start_play_small_video1 VKPlayer code=" + chBean.getProgram_code() + " title:" + chBean.getTitle());
        ShowMainPipLoading();
        mPipCurrentChannel = chBean;
        mMainPipChannelName.setText(chBean.getTitle());
        mPipCurrentCode = chBean.getProgram_code();
        mSmallPlayer.playUrl(mPipCurrentCode, true, false);
    }

    /**
     * Normal PiP tuning: stops the small stream if it is playing, then plays the new code. It
     * returns early on null or when the channel is already showing, so choosing the same channel
     * twice does not restart it.
     */
    private void start_play_small_video(ChBean chBean) {
        if (chBean == null) {
            return;
        }
        if (mPipCurrentCode != null && mPipCurrentCode.equals(chBean.getProgram_code())) {
            return;
        }
        if (mSmallSurfaceView.getVisibility() == View.GONE) {
            mSmallSurfaceView.setVisibility(View.VISIBLE);
        }
        LogUtil.i(TAG, "start_play_small_video VKPlayer code=" + chBean.getProgram_code() + " title:" + chBean.getTitle());
        if (mSmallPlayer.getMediaPlayer() != null && mSmallPlayer.getMediaPlayer().isPlaying()) {
            if (mPipCurrentCode != null && mPipCurrentCode.equals(mCurProgramCode)) {
                mSmallPlayer.stop(mPipCurrentCode, false);
            } else {
                mSmallPlayer.stop(mPipCurrentCode, true);
            }
        }
        ShowMainPipLoading();
        mPipCurrentChannel = chBean;
        mMainPipChannelName.setText(chBean.getTitle());
        mPipCurrentCode = chBean.getProgram_code();
        mSmallPlayer.playUrl(mPipCurrentCode, true, false);
    }


    /**
     * Tunes position in mChListData on the full-screen player. Messages 4, 9 and 8 are only
     * queued, so they run after this method returns and see the new mCurChannelIndex. Message 4
     * posts MSG_NEW_EPG1 to the back of the queue, so 9 first clears the programme text and
     * NEW_EPG1 then refills it. Selecting the channel that is already playing only refreshes the
     * info bar, because of the early return below.
     */
    private void start_play(int position) {
        mHandler.removeMessages(4);
        mHandler.sendEmptyMessage(4); //刷新当前频道节目信息
        ShowInfoBar();
        if (mChListData != null && mChListData.size() > position) {
            LogUtil.i(TAG, "start_play VKPlayer pos=" + position + " mCurProgramCode=" + mCurProgramCode + " code:" + mChListData.get(position).getProgram_code());
            if (mCurProgramCode != null &&
                    mCurProgramCode.equals(mChListData.get(position).getProgram_code())) {
                return;
            }
            // Any timeshift state belongs to the previous channel, so position, duration, start
            // time, mode and key state go back to live values. Zeroing mStartTime makes the next
            // showProgress treat the programme as new and redo the bar's start and duration.
            mIsLive = true;
            mCurDuration = 0;
            mDuration = 0;
            mStartTime = 0;
            mSeekDuration = 0;
            mTimeShiftMode = false;
            key_state = 3;
            if (mTimeShiftBg != null) {
                mTimeShiftBg.setVisibility(View.GONE);
            }
            mInfoBarProgramProgress.setEnable(false);
            if (mVKPlayer.getMediaPlayer() != null && mVKPlayer.getMediaPlayer().isPlaying()) {
                if (mPipCurrentCode != null && mPipCurrentCode.equals(mCurProgramCode)) {
                    mVKPlayer.stop(mCurProgramCode, false);
                } else {
                    mVKPlayer.stop(mCurProgramCode, true);
                }
            }
            mCurChannelIndex = position;

            // The browsed group becomes the playing group only here, when a channel from it
            // actually starts.
            if (tmpCurGroupIndex != mCurGroupIndex) {
                LogUtil.d(TAG, "start_play tmpCurGroupIndex:" + tmpCurGroupIndex + " mCurGroupIndex:" + mCurGroupIndex);
                mCurGroupIndex = tmpCurGroupIndex;
            }
            // saveHistoryInfo runs before play() updates mCurProgramCode, so the code it writes is
            // the one set by the previous play call.
            saveHistoryInfo();
            RefreshInfoBar(position);
            if (mChannelFragment != null) {
                mChannelFragment.SetChannelId(mChListData.get(mCurChannelIndex).getChannel_id());
            }
            play(mChListData.get(position).getProgram_code());
            mInfoBarProgramProgress.setProgress(0);
            mHandler.sendEmptyMessage(9);
            mHandler.removeMessages(8);
            mHandler.sendEmptyMessage(8);
            DelayHideInfoBar();
        }
    }

    /**
     * Same steps as start_play but without stopping the running stream and without resetting the
     * bar to 0. SwitchPipChannel uses it while the small player takes over the old code.
     */
    private void start_play1(int position) {
        mHandler.removeMessages(4);
        mHandler.sendEmptyMessage(4); //刷新当前频道节目信息
        ShowInfoBar();
        if (mChListData != null && mChListData.size() > position) {
            LogUtil.i(TAG, "start_play1 VKPlayer pos=" + position + " mCurProgramCode=" + mCurProgramCode + " code:" + mChListData.get(position).getProgram_code());
            if (mCurProgramCode != null &&
                    mCurProgramCode.equals(mChListData.get(position).getProgram_code())) {
                return;
            }
            mIsLive = true;
            mCurDuration = 0;
            mDuration = 0;
            mStartTime = 0;
            mSeekDuration = 0;
            mTimeShiftMode = false;
            key_state = 3;
            if (mTimeShiftBg != null) {
                mTimeShiftBg.setVisibility(View.GONE);
            }
            mInfoBarProgramProgress.setEnable(false);
            mCurChannelIndex = position;

            if (tmpCurGroupIndex != mCurGroupIndex) {
                LogUtil.d(TAG, "start_play tmpCurGroupIndex:" + tmpCurGroupIndex + " mCurGroupIndex:" + mCurGroupIndex);
                mCurGroupIndex = tmpCurGroupIndex;
            }
            saveHistoryInfo();
            RefreshInfoBar(position);
            if (mChannelFragment != null) {
                mChannelFragment.SetChannelId(mChListData.get(mCurChannelIndex).getChannel_id());
            }
            play1(mChListData.get(position).getProgram_code());
            mHandler.sendEmptyMessage(9);
            mHandler.removeMessages(8);
            mHandler.sendEmptyMessage(8);
            DelayHideInfoBar();
        }
    }

    /**
     * startEpgPlayActivity uses mChannelIndex as the request code, so a result is logged only
     * while the cursor still has that value.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == mChannelIndex) {
            LogUtil.d(TAG, "onActivityResult pos=" + resultCode);
        }
    }

    /**
     * Opens the guide playback screen for one channel and day. Nothing happens when list is null
     * or pos is past its end. The cast to Serializable throws ClassCastException if the runtime
     * list type is not serializable.
     */
    private void startEpgPlayActivity(ChBean ch, int ch_no, List<LiveEpg> list, int pos) {
        if (list != null && pos < list.size()) {
            Intent intent = new Intent();
            intent.putExtra("channel", ch);
            intent.putExtra("channel_no", ch_no);
            intent.putExtra("epg_list", (Serializable) list);
            intent.putExtra("epg_pos", pos);
            intent.setClass(MainActivity.this, EpgPlayActivity.class);
            startActivityForResult(intent, mChannelIndex);
        }
    }

    /**
     * The toast is centred and pushed 100 px down from the centre.
     */
    private void tip_invalid_pro_number() {
        Toast toast = Toast.makeText(MainActivity.this,
                R.string.tip_invalid_pro_number, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 100);
        toast.show();
    }

    /**
     * 获取当前应用的版本号
     */
    private int getVersionCode(Context context) {
        // Returns 0 when the package lookup fails, so any positive server version code then counts
        // as newer in onSucceedGetApkInfo.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Closes the channel list and always switches its page back to the channel fragment, so the
     * next opening starts on channels. In PiP mode, after a pick made through the pip_add button,
     * the PiP menu comes back along with its auto-hide timer.
     */
    public void HideChannelList() {
        if (mChannelLayout.getVisibility() == View.VISIBLE) {
            mChannelLayout.setVisibility(View.GONE);
        }
        if (mCurrentFragment != mChannelFragment) { // the list opens again on the channels
            mCurrentFragment = mChannelFragment;
            FragmentMgr.replace(this, false, R.id.menu_content_id, mChannelFragment, 0);
        }
        if (mPipMode) {
            if (mPipMenuDialog != null && !mPipMenuDialog.isShowing()) {
                mPipMenuDialog.show();
                ShowPipWin();
                mPipMode = true;
                DelayHidePipWinDialog();
            }
        }
    }

    /**
     * The progress bar gives up focus so DPAD keys reach the list. The info bar is hidden because
     * the two overlays are not shown together, and the list's focus moves to the channel that is
     * playing.
     */
    public void ShowChannelList() {
        mInfoBarProgramProgress.setFocusable(false);//禁止key手动调整进度条
        mInfoBarProgramProgress.clearFocus();
        if (mChannelLayout.getVisibility() == View.GONE) {
            mChannelLayout.setVisibility(View.VISIBLE);
        }
        if (mInfoBar.getVisibility() == View.VISIBLE) {
            mInfoBar.setVisibility(View.GONE);
        }
        if (mChannelFragment != null) {
            //焦点移到播放频道
            mChannelFragment.setFocus(mCurChannelIndex);
        }
    }

    /**
     * Restarts the 10-second auto-hide. onKeyDown calls this on every key while the list is
     * visible, so the list closes only after 10 seconds without keys.
     */
    private void DelayHideChannelList() {
        mHandler.removeCallbacks(RHideChannelList);
        mHandler.postDelayed(RHideChannelList, MENU_PAGE_HIDE_DURATION);
    }

    /**
     * Always replaces the dialog. An existing one is dismissed, any exception from that is
     * ignored, and the field is cleared either way before a fresh cancelable dialog is shown
     * together with the speed label.
     */
    private void ShowLoading() {
        try {
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        } catch (Exception e) {
        } finally {
            mLoadingDialog = null;
        }

        mLoadingDialog = new LiveLoadingDialog1(this, R.style.Exitdialog);
        mLoadingDialog.setCanceledOnTouchOutside(true);//点击界面消失
        mLoadingDialog.setCancelable(true);//按返回键消失
        mLoadingDialog.show();

        ShowSpeed();
    }

    /**
     * Safe to call when nothing is showing. It is reached from the player callbacks, from play and
     * from the channel-loading paths.
     */
    private void DismissLoading() {
        if (mLoadingDialog != null) {
            mLoadingDialog.cancel();
            mLoadingDialog = null;
        }
        HideSpeed();
    }

    /**
     * Fills both the info bar and the number overlay for one position, and ignores out-of-range
     * indexes. The icon is cleared before the asynchronous image load so the previous channel's
     * icon does not linger. The shift icon appears only for live_tvod values of 2 or more, the
     * same threshold that enables seeking.
     */
    private void RefreshInfoBar(int index) {
        if (index < 0 || index >= mChListData.size()) {
            return;
        }
        ChBean cb = mChListData.get(index);
        mChnIcon.setImageDrawable(null);
        mChnIcon.setBackgroundResource(R.color.transparent);
        if (cb.getIcon() != null && !cb.getIcon().isEmpty()) {
            imageLoaderUtil.loadImage_e(Constants.API_ROOT() + cb.getIcon(), mChnIcon, this, R.color.transparent);
        }
        mProgramName.setText(cb.getTitle());
        mProgramNo.setText(cb.getChannel_number());
        mChnBarProNo.setText(cb.getChannel_number());
        mChnBarProName.setText(cb.getTitle());
        if (cb.getLive_tvod() >= 2) {
            mBarProgramShiftIcon.setVisibility(View.VISIBLE);
        } else {
            mBarProgramShiftIcon.setVisibility(View.GONE);
        }
        if (mHandler != null) {
            mHandler.sendEmptyMessage(8);
        }
    }

    /**
     * Does nothing while the channel list is open. It refreshes progress, shows the bar, number
     * and speed, and restarts the 10-second hide. In timeshift mode the progress bar takes focus
     * so LEFT and RIGHT go to its key listener rather than to onKeyDown.
     */
    public void ShowInfoBar() {
        if (mChannelLayout.getVisibility() != View.VISIBLE) {
            mHandler.sendEmptyMessage(8); //获取进度条节目
            showProgress();
            if (mInfoBar.getVisibility() == View.GONE) {
                mInfoBar.setVisibility(View.VISIBLE);
            }
            if (mProgramNumber.getVisibility() == View.GONE) {
                mProgramNumber.setVisibility(View.VISIBLE);
            }
            ShowSpeed();
            mHandler.removeCallbacks(RHideInfoBar);
            mHandler.postDelayed(RHideInfoBar, INFO_BAR_HIDE_DURATION);
            if (mTimeShiftMode) {
                LogUtil.d(TAG, "ShowInfoBar mInfoBarProgramProgress.setFocusable(true)");
                mInfoBarProgramProgress.setFocusable(true);
                mInfoBarProgramProgress.requestFocus();
            }
        }
    }

    /**
     * The req flag comes from the inline comment: true (auto-hide timer, BACK,
     * MSG_HIDE_CHANNEL_BAR) keeps progress-bar focus while in timeshift, and false (before the
     * channel list opens) always drops it.
     */
    private void HideInfoBar(boolean req) {//req:时移模式下进度条保持焦点
        if (mInfoBar.getVisibility() == View.VISIBLE) {
            mInfoBar.setVisibility(View.GONE);
        }
        if (mProgramNumber.getVisibility() == View.VISIBLE) {
            mProgramNumber.setVisibility(View.GONE);
        }
        HideSpeed();
        if (req) {
            if (mTimeShiftMode) {
                LogUtil.d(TAG, "HideInfoBar mInfoBarProgramProgress.setFocusable(true);");
                mInfoBarProgramProgress.setFocusable(true);
                mInfoBarProgramProgress.requestFocus();
            }
        } else {
            mInfoBarProgramProgress.setFocusable(false);
            mInfoBarProgramProgress.clearFocus();
        }
    }

    private void DelayHideInfoBar() {
        mHandler.removeCallbacks(RHideInfoBar);
        mHandler.postDelayed(RHideInfoBar, INFO_BAR_HIDE_DURATION);
    }

    /**
     * Closing the PiP menu also leaves PiP mode, so later channel picks go to the main player. The
     * PiP window itself stays visible.
     */
    private void HidePipWinDialog() {
        mHandler.removeCallbacks(delayHidePipWin);
        mPipMode = false;
        mPipMenuDialog.dismiss();
    }

    private void DelayHidePipWinDialog() {
        mHandler.removeCallbacks(delayHidePipWin);
        mHandler.postDelayed(delayHidePipWin, INFO_BAR_HIDE_DURATION);
    }

    /**
     * The menu dialog is built once and reused, but its key listener is set again on every call.
     * Any key down restarts the 10-second auto-hide, and BACK closes only the menu. pip_add keeps
     * mPipMode true and opens the channel list so the next pick tunes the small player, pip_switch
     * swaps the two players, and pip_close stops PiP and closes the menu.
     */
    private void ShowPipWinDialog() {
        if (mPipMenuDialog == null) {
            mPipMenuDialog = new PipMenuDialog(this, R.style.Exitdialog, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = v.getId();
                    if (id == R.id.pip_add) { //add
                        mHandler.removeCallbacks(delayHidePipWin);
                        mPipMode = true;
                        ShowChannelList();
                        mPipMenuDialog.dismiss();
                    } else if (id == R.id.pip_switch) { //switch
                        SwitchPipChannel();
                    } else if (id == R.id.pip_close) { //close
                        HidePipWin();
                        HidePipWinDialog();
                    }
                }
            });
        }
        mPipMenuDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    DelayHidePipWinDialog();
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        HidePipWinDialog();
                        return true;
                    }
                }
                return false;
            }
        });
        if (!mPipMenuDialog.isShowing()) {
            mPipMenuDialog.show();
            ShowPipWin();
            mPipMode = true;
        }
        DelayHidePipWinDialog();
    } //END ShowPipWinDialog;


    /**
     * True only when the cursor channel (mChannelIndex, not the playing one) has programmes for
     * today and one of them contains the current time. onKeyDown requires this before entering
     * timeshift, because seeking needs a programme start and duration.
     */
    private boolean hasEpg() {
        if (mChListData != null && mChannelIndex >= 0 && mChannelIndex < mChListData.size()) {
            String channelId = mChListData.get(mChannelIndex).getChannel_id();
            if ((mAllChannelEpgList.get(channelId) != null) &&
                    (mAllChannelEpgList.get(channelId).get(mSdf.format(new Date())) != null) &&
                    (mAllChannelEpgList.get(channelId).get(mSdf.format(new Date())).size() > 0)) {
                List<LiveEpg> list = mAllChannelEpgList.get(channelId).get(mSdf.format(new Date()));
                int pos = getCurrentEpg(list);    //当前playing
                if (pos >= 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Updates the bar for the playing channel from today's programme that contains now. When that
     * programme's start differs from mStartTime, the bar's start, duration and titles are reset.
     * Seeking is enabled only for live_tvod of 2 or more; the bar is disabled again only by
     * start_play.
     */
    private void showProgress() {
        if (mChListData != null && mCurChannelIndex >= 0 && mCurChannelIndex < mChListData.size()) {
            String channelId = mChListData.get(mCurChannelIndex).getChannel_id();
            if ((mAllChannelEpgList.get(channelId) != null) &&
                    (mAllChannelEpgList.get(channelId).get(mSdf.format(new Date())) != null) &&
                    (mAllChannelEpgList.get(channelId).get(mSdf.format(new Date())).size() > 0)) {
                List<LiveEpg> list = mAllChannelEpgList.get(channelId).get(mSdf.format(new Date()));
                int pos = getCurrentEpg(list);
                if (pos >= 0) {
                    LiveEpg liveEpg = list.get(pos);
                    if (liveEpg.getStartTime() != mStartTime) { //节目更换或重新初始化
                        long duration = liveEpg.getEndTime() - liveEpg.getStartTime();
                        if (mChListData.get(mCurChannelIndex).getLive_tvod() >= 2) {
                            mInfoBarProgramProgress.setEnable(true);
                        }
                        mDuration = duration;
                        mStartTime = liveEpg.getStartTime();
                        mInfoBarProgramProgress.setStart(mStartTime);
                        mInfoBarProgramProgress.setDuration(mDuration);
                        mCurrentEpg.setText(liveEpg.getEpg_title());
                        if (pos + 1 < list.size()) {
                            mNextEpg.setText(list.get(pos + 1).getEpg_title());
                        }
                    }
                    // Outside timeshift the position comes from the clock: a 60-minute programme
                    // that started 20 minutes ago gives mCurDuration = 1,200,000 ms and progress
                    // 1200000 * (10000 / 3600000) = 3333. In timeshift mCurDuration is left to the
                    // seek and the per-second tick.
                    if (key_state == 3) {
                        if (!mTimeShiftMode) {
                            Date now = new Date();
                            mCurDuration = now.getTime() - liveEpg.getStartTime();
                        }
                        if (mDuration != 0) {
                            LogUtil.d(TAG, "showProgress mDuration:" + mDuration + " mCurDuration:" + mCurDuration);
                            mInfoBarProgramProgress.setProgress((int) (mCurDuration * (SeekBar_MAX / mDuration)));
                        } else {
                            mInfoBarProgramProgress.setProgress(0);
                        }
                    }
                    // 当前节目结束时再刷新
                    mHandler.removeMessages(8);
                    // The next refresh lands when the programme should end; in the example above
                    // that is 3,600,000 - 1,200,000 = 2,400,000 ms later. A negative delay makes
                    // it run right away.
                    mHandler.sendEmptyMessageDelayed(8, mDuration - mCurDuration);
                } else {
                    mCurrentEpg.setText("");
                    mNextEpg.setText("");
                }
            }
        }
    }

    private void ShowSpeed() {
        if (mSpeedTextView.getVisibility() == View.GONE) {
            mSpeedTextView.setVisibility(View.VISIBLE);
        }
    }

    private void HideSpeed() {
        if (mSpeedTextView.getVisibility() == View.VISIBLE) {
            mSpeedTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Negative indexes are saved as 0. The four keys are read back by processLogic (LastGroup) and
     * setCHData (LastChannel and LastChannelName).
     */
    private void saveHistoryInfo() {
        if (mCurGroupIndex <= 0) {
            mCurGroupIndex = 0;
        }
        if (mCurChannelIndex < 0) {
            mCurChannelIndex = 0;
        }
        LogUtil.d(TAG, "Group=" + mCurGroupIndex + "Channel=" + mCurChannelIndex);
        ConfigSpUtil.putParaInt("LastGroup", mCurGroupIndex);
        ConfigSpUtil.putParaInt("LastChannel", mCurChannelIndex);
        ConfigSpUtil.putParaStr("LastChannelName", mCurChannel);
        ConfigSpUtil.putParaStr("LASTProgrameCode", mCurProgramCode);
    }


    /**
     * Runs on a worker thread and refills mFavListData in place. That list is the favourites
     * group's value in mAllCatagoryList, so the group updates without a new put. Duplicates are
     * removed before the add.
     */
    private void loadfavInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mFavListData.size() > 0) {
                        mFavListData.clear();
                    }
                    List<ChBean> listFtv = vodDao.queryFavChBeans();
                    if (listFtv != null && listFtv.size() > 0) {
                        listFtv = Utils.removeDuplicateString(listFtv);
                        mFavListData.addAll(listFtv);
                    }
                    LogUtil.d(TAG, "mFavListData.size()=" + mFavListData.size());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void initPipWin() {
        mMainPipWin = findViewById(R.id.main_pip_win);
        mMainPipChannelName = findViewById(R.id.main_pip_channel_name);
        mMainPipLoading = findViewById(R.id.main_pip_loading);
        mSmallVideoContainer = findViewById(R.id.small_video_container);
    }


    /**
     * The bar always has 10,000 steps to match SeekBar_MAX, whatever the programme length. An
     * increment of 50 is 0.5% per key step; for a 60-minute programme that is 3600 s * 50 / 10000
     * = 18 s.
     */
    private void setSeekBarParams(int duration) {
        mInfoBarProgramProgress.setMax(10000);  // 进度条全长置为固定值
        mInfoBarProgramProgress.setKeyProgressIncrement(50);  //step -- up down key
        mInfoBarProgramProgress.setTextVisiable(false);  //default
    }

    /**
     * The bar's key listener implements timeshift seeking. A key down only moves the bar and marks
     * the direction, and the seek itself is posted as message 84 when the key comes up. Returning
     * false leaves the move to the bar's own key handling; returning true blocks it at either
     * limit.
     */
    private void initProgress() {
        mInfoBarProgramProgress.setTextSize(20);
        mInfoBarProgramProgress.setTextColor(Color.WHITE);
        mInfoBarProgramProgress.setTextVisiable(false);  //default

        mInfoBarProgramProgress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                LogUtil.d(TAG, "mInfoBarProgramProgress onFocusChange hasFocus:" + hasFocus);
            }
        });
        setSeekBarParams(10000);//初始化进度条
        mInfoBarProgramProgress.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                LogUtil.d(TAG, "mInfoBarProgramProgress keyCode:" + keyCode + " title:" + mChListData.get(mCurChannelIndex).getTitle()
                        + " tvod:" + mChListData.get(mCurChannelIndex).getLive_tvod() + " mDuration:" + mDuration);
                // Keys pass through untouched for channels without seeking, before programme
                // timing is known, or while the channel list is open.
                if (mChListData.get(mCurChannelIndex).getLive_tvod() < 2 ||
                        mDuration <= 0 || mChannelLayout.getVisibility() != View.GONE) { //2:timeshift/回看 3:两者都有
                    return false;
                }
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        ShowInfoBar();  //Focus --> inofbar
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if ((mVKPlayer.getMediaPlayer() != null)) {
                                mHandler.removeMessages(84); //stop seek to show
                                mInfoBarProgramProgress.setTextVisiable(true);
                                key_state = 1;
                                int curProg = mInfoBarProgramProgress.getProgress();
                                // Converts bar position to wall-clock time, truncated to whole
                                // seconds: progress 2500 on a 3,600,000 ms programme gives 2500 /
                                // 10000 * 3600 = 900 s, so t = mStartTime + 900,000. When that
                                // lies more than TIMESHIFT_MAX_DURATION behind now, the key is
                                // consumed and the bar does not move.
                                long t = ((long) (curProg / SeekBar_MAX * (mDuration / 1000.0F))) * 1000 + mStartTime;
                                long nt = new Date().getTime();
                                LogUtil.d(TAG, "curProg:" + curProg + " mDuration:" + mDuration + " now:" + nt);
                                if (nt - t > TIMESHIFT_MAX_DURATION) {
                                    Toast.makeText(MainActivity.this, "Time shift reach max time 1260 seconds.", Toast.LENGTH_LONG).show();
                                    return true;
                                }
                            }

                        } else {
                            if (event.getAction() == KeyEvent.ACTION_UP)  // 抬起时执行seek
                            {
                                if ((mVKPlayer.getMediaPlayer() != null)) {
                                    int curProg = mInfoBarProgramProgress.getProgress();
                                    mHandler.removeMessages(84);
                                    // Removing any queued 84 first means only the position at the
                                    // last key release is sought.
                                    Message msg = mHandler.obtainMessage(84);
                                    msg.obj = curProg;
                                    mHandler.sendMessageDelayed(msg, 0);
                                }
                                mInfoBarProgramProgress.setTextVisiable(false);
                                DelayHideInfoBar();
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:  //time shift
                        ShowInfoBar();
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if ((mVKPlayer.getMediaPlayer() != null)) {
                                mHandler.removeMessages(84); //stop seek to show
                                mInfoBarProgramProgress.setTextVisiable(true);
                                key_state = 2;
                                int curProg = mInfoBarProgramProgress.getProgress();
                                long t = ((long) (curProg / SeekBar_MAX * (mDuration / 1000.0F))) * 1000 + mStartTime;
                                long nt = new Date().getTime();
                                // Stops the bar from moving past live: once the target time
                                // reaches now, RIGHT is consumed.
                                if (t >= nt) {
                                    return true;
                                }
                            }
                        } else {
                            if (event.getAction() == KeyEvent.ACTION_UP)  // 抬起时执行seek
                            {
                                if ((mVKPlayer.getMediaPlayer() != null)) {
                                    int curProg = mInfoBarProgramProgress.getProgress();
                                    mHandler.removeMessages(84);
                                    Message msg = mHandler.obtainMessage(84);
                                    msg.obj = curProg;
                                    mHandler.sendMessageDelayed(msg, 0);
                                }
                                mInfoBarProgramProgress.setTextVisiable(false);
                                DelayHideInfoBar();
                            }
                        }
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Finds views and builds the players. The order matters: initProgress needs the bar found
     * above, initPlayer needs the video container, subtitle view and HUD view, and audioManager
     * must be set before getCurrentVolume is called. The mute icon starts visible when the music
     * stream volume is already 0.
     */
    protected void initView(Bundle bundle) {
        mRoot = findViewById(R.id.root);
        mVideoContainer = findViewById(R.id.video_container);
        mSubtitleDisplay = findViewById(R.id.subtitle_display);
        mSpeedTextView = findViewById(R.id.speed);
        mProgramNumber = findViewById(R.id.program_no_re);
        mProgramNo = findViewById(R.id.program_no);
        mProgramName = findViewById(R.id.program_name);

        mTimeShiftBg = findViewById(R.id.main_timeshift_bg);
        mInfoBar = findViewById(R.id.info_bar);
        mInfoBar.getBackground().setAlpha(200);
        mInfoBarProgramProgress = findViewById(R.id.progress_bar);
        mChnIcon = findViewById(R.id.program_image);
        mChnBarProNo = findViewById(R.id.bar_program_no);
        mChnBarProName = findViewById(R.id.bar_program_name);
        mBarProgramShiftIcon = findViewById(R.id.bar_program_shift);
        mCurrentEpg = findViewById(R.id.current_epg_content);
        mNextEpg = findViewById(R.id.next_epg_content);
        mHudView = findViewById(R.id.hud_view);
        iv_mute_voice = findViewById(R.id.iv_mute_voice);

        initPipWin();
        initProgress(); //进度条
        mChannelLayout = findViewById(R.id.channel_re);
        initPlayer();
        audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
        if (getCurrentVolume() <= 0) {
            iv_mute_voice.setVisibility(View.VISIBLE);
        }
        netSpeedUtil = new NetSpeedUtil(this, mSpeedTextView);
        bindVKPlayerMsgServer();
    }

    /**
     * Subscriptions load synchronously on the main thread, while favourites, guides and categories
     * load on worker threads. The two local groups are added first so they occupy indexes 0 and 1
     * in both mCategorylist and mEngGroupName, and loadCategory later appends server groups to
     * both. mGetChannelPresenter is created here because the column reply uses it to request
     * channels.
     */
    protected void processLogic(Bundle bundle) {
        loadfavInfo();
        List<SubscribeItem> subscribes = vodDao.queryAllSubscribe();
        if (subscribes != null) {
            mSubscribeList.addAll(subscribes);
        }
        loadEpg();
        mLastGroup = ConfigSpUtil.getParaInt("LastGroup");
        LogUtil.d(TAG, "mLastGroup=" + mLastGroup);
        mCurGroupIndex = mLastGroup;
        mCategorylist = new ArrayList<CatagoryBean>();
        mEngGroupName = new ArrayList<String>();
        mEngGroupName.add(getString(R.string.all_channel));
        mEngGroupName.add(getString(R.string.Favorite));
        // 创建数据对象
        CatagoryBean category = new CatagoryBean(
                getString(R.string.all_channel), "", "code", "0",
                "description", getString(R.string.all_channel), getString(R.string.all_channel));
        category.setLocal(true);
        mCategorylist.add(category);
        mAllCatagoryList.put(mEngGroupName.get(0), mAllChannelList);
        category = new CatagoryBean(getString(R.string.Favorite), "", "code", "0",
                "description", getString(R.string.Favorite), getString(R.string.Favorite)); // fav
        category.setLocal(true);
        mCategorylist.add(category);
        mAllCatagoryList.put(mEngGroupName.get(1), mFavListData); // 收藏数据
        loadCategory();
        mGetChannelPresenter = new GetChannelPresenter(this);
    }

    // 通过EPG获取当前时间节目位置

    private int getCurrentEpg(List<LiveEpg> list) {
        // Returns the first programme whose start and end strictly contain the current time, or -1
        // when none does or the list is null or empty. With a programme running from start S to
        // end E, a check at exactly S or exactly E matches nothing.
        long nowTime = new Date().getTime();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (nowTime > list.get(i).getStartTime()
                        && nowTime < list.get(i).getEndTime()) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Running guide tasks are kept here so they can be cancelled on the next run or in onDestroy.
     */
    private List<AsyncTask> mGetTvodEpgTaskList = new ArrayList<>();
    private List<AsyncTask> mGetEpgTaskList = new ArrayList<>();

    /**
     * Refreshes playback-guide data for mPlayBackList over five days either side of today. Earlier
     * tasks are cancelled first, so periodic message 85 runs do not pile up. From API 24 (N) on,
     * each date gets its own task on the shared thread pool; below that, every entry goes into one
     * task.
     */
    private void getTvodEpgTask() {
        LogUtil.d(TAG, "getTvodEpgTask now:" + System.currentTimeMillis());
        if (mGetTvodEpgTaskList.size() > 0) {
            for (int i = 0; i < mGetTvodEpgTaskList.size(); i++) {
                mGetTvodEpgTaskList.get(i).cancel(true);
            }
            mGetTvodEpgTaskList.clear();
        }
        // 回看时间范围：前后5天
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -5);
        Date begin = calendar.getTime();
        Calendar calendar1 = Calendar.getInstance();
        calendar1.add(Calendar.DATE, 5);
        Date end = calendar1.getTime();
        List<String> allDates = DateUtils.GetDates(begin, end);
        int dsize = allDates.size();
        int size = mPlayBackList.size();
        List<EpgDData> epgTask1;
        List<EpgDData> epgTask = new ArrayList<>();
        for (int j = 0; j < dsize; j++) {
            epgTask1 = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                EpgDData d = new EpgDData();
                d.updateDate = allDates.get(j);
                d.channel_id = mPlayBackList.get(i).getChannel_id();
                d.status = 0;
                d.iplist = mEpgIPList;
                d.url = "/cache/tvod/epg";
                epgTask.add(d);
                epgTask1.add(d);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //自己实现Epg获取多线程
                EpgTask task = new EpgTask();
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, epgTask1);
                mGetTvodEpgTaskList.add(task);
            }
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            EpgTask task = new EpgTask();
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, epgTask);
            mGetEpgTaskList.add(task);
        }
    }

    /**
     * Requests guide data for every channel over seven days either side of today. The lock on
     * mAllChannelList matches the one in onSucceedGetChannel, so the list is not changed while
     * this walks it. The per-date task split follows the same API 24 rule as getTvodEpgTask.
     */
    private void getEpgTask() {
        // EPG时间范围：前后7天
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -7);
        Date begin = calendar.getTime();
        Calendar calendar1 = Calendar.getInstance();
        calendar1.add(Calendar.DATE, 7);
        Date end = calendar1.getTime();
        List<String> allDates = DateUtils.GetDates(begin, end);
        int dsize = allDates.size();
        synchronized (mAllChannelList) {
            int size = mAllChannelList.size();
            List<EpgDData> epgTask1;
            List<EpgDData> epgTask = new ArrayList<>();
            for (int j = 0; j < dsize; j++) {
                epgTask1 = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    //有效Epg 不再load
                    String id = mAllChannelList.get(i).getChannel_id() + ":" + allDates.get(j);
                    EpgStatus status = vodDao.queryEpgStatus(id);
                    if (status == null || status.getStatus() == 0 || status.getStatus() == 2) {
                        EpgDData d = new EpgDData();
                        d.updateDate = allDates.get(j);
                        d.channel_id = mAllChannelList.get(i).getChannel_id();
                        d.status = 0;
                        d.iplist = mEpgIPList;
                        epgTask.add(d);
                        epgTask1.add(d);
                    }
                }


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //自己实现Epg获取多线程
                    EpgTask task = new EpgTask();
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, epgTask1);
                    mGetEpgTaskList.add(task);
                }
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                EpgTask task = new EpgTask();
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, epgTask);
                mGetEpgTaskList.add(task);
            }
        }
    }

    // 加载频道Epg数据
    private void loadEpg() { // 不在主线程，non-block
        // Reads every stored programme on a worker thread and groups it by channel and then by
        // date inside mAllChannelEpgList. Message 86 then refreshes the current programme of every
        // channel. It is sent while still holding the map's lock, but it is handled later on the
        // main thread, where case 86 takes the same lock.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<LiveEpg> allEPgs = vodDao.queryAllEpgs();
                    if (allEPgs == null) {
                        return;
                    }
                    int size = allEPgs.size();
                    synchronized (mAllChannelEpgList) {
                        for (int i = 0; i < size; i++) {
                            LiveEpg epg = allEPgs.get(i);
                            if (mAllChannelEpgList.get(epg.getChannel_id()) == null) {
                                mAllChannelEpgList.put(epg.getChannel_id(), new HashMap<String, List<LiveEpg>>());
                            }
                            Map<String, List<LiveEpg>> channelEpgMap = mAllChannelEpgList.get(epg.getChannel_id());
                            if (channelEpgMap.get(epg.getDate()) == null) {
                                channelEpgMap.put(epg.getDate(), new ArrayList<LiveEpg>());
                            }
                            channelEpgMap.get(epg.getDate()).add(epg);
                        }
                        LogUtil.d(TAG, "epg load done.now:" + System.currentTimeMillis());
                        //Epg加载完毕后更新频道节目
                        Message msg = mHandler.obtainMessage();
                        msg.what = 86;
                        mHandler.sendMessage(msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // 加载Category数据
    private void loadCategory() { // 不在主线程，non-block
        // Worker thread that adds stored categories after the two local groups. Type "channel" is
        // listed, and type "serial" is kept in mAdultCategoryList and listed only when unlocked.
        // Each listed category's position is recorded in mIdIndexMaps, and every id goes into
        // mAllCategoryIds for the later server sync. loadChannel is called after the try, so it
        // runs even when this load fails.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<CatagoryBean> allCategoryBeans = vodDao
                            .queryCategoryBeanAll();
                    if (allCategoryBeans != null && allCategoryBeans.size() > 0) {
                        int size = allCategoryBeans.size();
                        synchronized (mAllCatagoryList) {
                            for (int i = 0; i < size; i++) {
                                CatagoryBean bean = allCategoryBeans.get(i);
                                String type = bean.getType();
                                if (type != null && type.equals("channel")) {
                                    // The current size is the position the category is about to
                                    // take in mCategorylist.
                                    int index = mCategorylist.size(); //就是下一个category的所在位置
                                    mCategorylist.add(bean);
                                    mIdIndexMaps.put(bean.getId(), index);
                                    mEngGroupName.add(bean.getId());
                                } else if (type != null && type.equals("serial")) {
                                    if (mAdultCategoryList == null) {
                                        mAdultCategoryList = new HashMap<>();
                                    }
                                    bean.setType("serial");
                                    mAdultCategoryList.put(bean.getId(), bean);
                                    if (bean.isLock() == false) {
                                        int index = mCategorylist.size();
                                        mCategorylist.add(bean);
                                        mIdIndexMaps.put(bean.getId(), index);
                                        mEngGroupName.add(bean.getId());
                                    }
                                }
                                LogUtil.d(TAG, "local category id:" + bean.getId()
                                        + " title:" + bean.getName() + " lock="
                                        + bean.isLock() + " local=" + bean.isLocal());
                                mAllCategoryIds.add(bean.getId());
                            }
                        }
                        LogUtil.d(
                                TAG,
                                ">>>>>>>>>>>>>>>>load category done.size:"
                                        + mCategorylist.size() + " time:"
                                        + System.currentTimeMillis());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loadChannel();
            }
        }).start();

    }

    // 加载channel数据
    private void loadChannel() { // 不在主线程，non-block
        // Worker thread that builds all channel groups from the database. Afterwards it hands
        // playback start to the UI thread, marks the data ready, starts guide fetching and
        // subscription checks, and always asks the server for columns. A channel number that
        // Integer.valueOf cannot parse throws inside the sort; the catch ends the run, and the
        // column request is skipped.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<ChBean> allChBeans = vodDao.queryChBeanAll();
                    LogUtil.d(
                            TAG,
                            ">>>>>>>>>>>>>>>>vod dao load channel done.size:"
                                    + mAllChannelList.size() + " time:"
                                    + System.currentTimeMillis());
                    if (allChBeans != null && allChBeans.size() > 0) {
                        Collections.sort(allChBeans, new Comparator<ChBean>() {
                            public int compare(ChBean arg0, ChBean arg1) {
                                int no0 = Integer.valueOf(arg0
                                        .getChannel_number());
                                int no1 = Integer.valueOf(arg1
                                        .getChannel_number());
                                if (no0 > no1) {
                                    return 1;
                                } else if (no0 == no1) {
                                    return 0;
                                } else {
                                    return -1;
                                }
                            }
                        });
                        int pb_index = 0;
                        int ch_index = 0;
                        Map<String, Integer> indexs = new HashMap<>();
                        int size = allChBeans.size();
                        mAllChannelList.clear();
                        for (int i = 0; i < size; i++) {
                            ChBean chBean = allChBeans.get(i);
                            // live_tvod values 1 and 3 put a channel in the playback list once.
                            // The "_pb" key in mIdIndexMaps records its playback position and
                            // blocks a second add.
                            if (chBean.getLive_tvod() == 1 || chBean.getLive_tvod() == 3) {
                                LogUtil.d(TAG,
                                        "local playback channel:" + chBean.getChannel_id() + " name:" + chBean.getTitle()
                                );
                                String id = chBean.getChannel_id() + "_pb";
                                if (!mIdIndexMaps.containsKey(id)) {
                                    mPlayBackList.add(chBean);
                                    mIdIndexMaps.put(id, pb_index);
                                    pb_index++;
                                }
                            }
                            String category_id = chBean.getCategory_id();
                            if (mAllCatagoryList.get(category_id) == null) {
                                mAllCatagoryList.put(category_id, new ArrayList<ChBean>());
                                indexs.put(category_id, 0);
                            }
                            // indexs counts channels per category in arrival order. With
                            // categories A, B, A, the keys "A_x", "B_y" and "A_z" get positions 0,
                            // 0 and 1.
                            int index = indexs.get(category_id);
                            mAllCatagoryList.get(category_id).add(chBean);
                            String id = category_id + "_" + chBean.getChannel_id();
                            mIdIndexMaps.put(id, index);
                            indexs.put(category_id, ++index);
                            index = ch_index;
                            String key = category_id + "_" + chBean.getChannel_id();
                            // Adult-category channels and repeated category-plus-channel keys stay
                            // out of mAllChannelList. The bare channel id is still mapped to its
                            // overall position, ch_index, which counts every row.
                            if ((mAdultCategoryList == null || mAdultCategoryList.get(category_id) == null) &&
                                    !mAllChannelIds.contains(key)) {
                                mAllChannelList.add(chBean);
                            }
                            mIdIndexMaps.put(chBean.getChannel_id(), index);
                            ch_index++;
                            mAllChannelIds.add(key);
                        }
                        // removeDuplicateString may return a different list object, which is why
                        // group 0 is put again into mAllCatagoryList further down.
                        mAllChannelList = Utils.removeDuplicateString(mAllChannelList);
                        Iterator iter = mAllCatagoryList.entrySet().iterator();
                        while (iter.hasNext()) {
                            Map.Entry entry = (Map.Entry) iter.next();
                            // Every group is re-sorted by numeric channel number, the local ones
                            // included, because rows arrive grouped by database order.
                            Collections.sort((List<ChBean>) entry.getValue(), new Comparator<ChBean>() {
                                public int compare(ChBean arg0, ChBean arg1) {
                                    int no0 = Integer.valueOf(arg0.getChannel_number());
                                    int no1 = Integer.valueOf(arg1.getChannel_number());
                                    if (no0 > no1) {
                                        return 1;
                                    } else if (no0 == no1) {
                                        return 0;
                                    } else {
                                        return -1;
                                    }
                                }
                            });
                        }
                        mAllCatagoryList.put(mEngGroupName.get(0), mAllChannelList);
                        mChListData.addAll(mAllChannelList);

                        // Chooses the group, which refills mChListData; setCHData must run after
                        // this so the saved channel index refers to the chosen group.
                        loadOkListInfo();

                        DismissLoading();
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setCHData();
                            }
                        });
                        ready = true;
                        LogUtil.d(TAG,
                                ">>>>>>>>>>>>>>>>load channel done.size:" + mAllChannelList.size() + " time:" + System.currentTimeMillis());
                        getAllChEpgs();

                        mHandler.sendEmptyMessageDelayed(MSG_CHECK_SUBSCRIBE, 1000);
                    }
                    if (mGetColumnsPresenter == null) {
                        mGetColumnsPresenter = new GetColumnsPresenter(MainActivity.this);
                    }
                    mGetColumnsPresenter.requestData("channel", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Removes stored programmes dated before seven days ago. The cutoff uses the same yyyy-MM-dd
     * form as the date keys.
     */
    private void deleteOldEpg() {
        // 删除7天前的EPG
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -7);
        Date begin = calendar.getTime();
        String date = mSdf.format(begin);
        vodDao.deleteOldEpg(date);
    }

    /**
     * Picks the interface language, installs the process-wide crash handler, restores trial and
     * remaining-days values from shared preferences, and registers the download receiver before
     * views exist. It then resolves the guide server host and starts the data chain. The handler
     * and activity go to the application object before processLogic, and initData runs after
     * processLogic, so the channel fragment may not exist yet when worker threads finish; the code
     * checks mChannelFragment for null in those places.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Locale locale = getResources().getConfiguration().locale;
        String lang = locale.getLanguage() + "-" + locale.getCountry();
        LogUtil.i(TAG, "onCreate lang=" + lang);
        // Any locale other than zh-CN, zh-HK or zh-TW sets languageiszh to false.
        if (!(lang.equals("zh-CN")) && !(lang.equals("zh-HK")) && !(lang.equals("zh-TW"))) {
            languageiszh = false;
        } else {
            languageiszh = true;
        }
        setContentView(R.layout.activity_main);
        ConfigSpUtil.init(this);
        // 对UncaughtException进行捕获
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                ukingjnic.getInstance().destroyDlownloadModul(2);
            }
        });
        versioncode = getVersionCode(this);
        StartApplication.getApp();
        bTrial = StartApplication.sharedPre.getBoolean("trial", false);
        StartApplication.getApp().setRemainValidDay(StartApplication.sharedPre.getString("remain", ""));
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("HomeActivity.download.compelet");
        mFilter.addAction("HomeActivity.download.failed");
        registerReceiver(mReceiver, mFilter);

        initView(savedInstanceState);
        String epgIp = StartApplication.getmEpgServer();
        StartApplication.getApp().setEpgDomain(epgIp);
        // A literal IP is used directly and marked ready at once. A host name is resolved on a
        // worker thread, because InetAddress.getAllByName does network I/O, which Android does not
        // allow on the main thread.
        if (IpAdd.isIP(epgIp)) {
            mEpgIPList.add(epgIp);
            mEpgIPParse = true;
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getAllByName(epgIp);
                }
            }).start();

        }
        deleteOldEpg();
        StartApplication.getApp().setHandler(mHandler);
        StartApplication.getApp().setActivity(MainActivity.this);
        processLogic(savedInstanceState);
        initData();
        //订阅
        mySubscribe = new MySubscribe();
        StartApplication.getApp();
        String mUid = VKNetBossUtils.decrypt(StartApplication.sharedPre.getString("uid", ""), "c%t/s6=-");
        mySubscribe.init(this, mHandler, this.getPackageName(), mUid);
    }

    /**
     * Empties every group list, including mAllChannelList and mFavListData because they are values
     * in the map, then every day list of programmes, and finally nulls the maps and the category
     * list.
     */
    private void clearList() {
        if (mChListData != null) {
            mChListData.clear();
            mChListData = null;
        }
        for (String in : mAllCatagoryList.keySet()) {
            List<ChBean> list = mAllCatagoryList.get(in);
            list.clear();
        }
        if (mAllCatagoryList != null) {
            mAllCatagoryList.clear();
            mAllCatagoryList = null;
        }

        for (String in : mAllChannelEpgList.keySet()) {
            Map<String, List<LiveEpg>> maps = mAllChannelEpgList.get(in);
            if (maps != null) {
                for (String s : maps.keySet()) {
                    List<LiveEpg> list = maps.get(s);
                    if (list != null) {
                        list.clear();
                    }
                }
            }
        }
        if (mAllChannelEpgList != null) {
            mAllChannelEpgList.clear();
            mAllChannelEpgList = null;
        }
        if (mCategorylist != null) {
            mCategorylist.clear();
            mCategorylist = null;
        }
    }

    /**
     * Counterpart of onPause and onStop. It re-registers the speed receiver, starts FloatService
     * if it is not running, queues an update check (message 2) and replays the main stream that
     * onStop stopped.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d(TAG, "MainActivity onResume");
        if (netSpeedUtil != null) {
            netSpeedUtil.registerNetSpeedReceiver();
        }
        if (!Utils.isServiceRunning2(MainActivity.this, "com.dorravik.sports.service.FloatService")) {
            Intent service = new Intent(this, FloatService.class);
            startService(service);
        }
        mHandler.sendEmptyMessage(2); // 检查更新
        if (mVKPlayer != null) {
            mVKPlayer.replay(false);
        }
        Date ndate = new Date();
        int h = ndate.getHours();
        int m = ndate.getMinutes();
        int s = ndate.getSeconds();
        long nowTime = h * 60 * 60 + m * 60 + s;
        mHandler.removeMessages(5);
        LogUtil.d(TAG, "resume nowTime=" + nowTime + " time=" + (24 * 60 * 60 - (nowTime % (24 * 60 * 60))));
        // 次日零点过5秒
        mHandler.sendEmptyMessageDelayed(5, (24 * 60 * 60 - (nowTime % (24 * 60 * 60))) * 1000 + 5 * 1000);
        // Once data is ready, the one-second subscription scan and the 15-minute playback-guide
        // refresh are queued again, because onPause's purge removed them.
        if (ready) { // the subscription check and the EPG refresh that onPause dropped
            mHandler.removeMessages(MSG_CHECK_SUBSCRIBE);
            mHandler.sendEmptyMessageDelayed(MSG_CHECK_SUBSCRIBE, 1000);
            mHandler.removeMessages(85);
            mHandler.sendEmptyMessageDelayed(85, 15 * 60 * 1000);
        }
    }

    /**
     * Stops whichever players are currently playing when the screen is no longer visible. onResume
     * replays only the main player.
     */
    @Override
    public void onStop() {
        super.onStop();
        LogUtil.d(TAG, "MainActivity onStop");
        if (mVKPlayer != null) {
            if (mVKPlayer.getMediaPlayer() != null) {
                if (mVKPlayer.getMediaPlayer().isPlaying()) {
                    mVKPlayer.stop(mCurProgramCode, true);
                }
            }
        }
        if (mSmallPlayer != null) {
            if (mSmallPlayer.getMediaPlayer() != null) {
                if (mSmallPlayer.getMediaPlayer().isPlaying()) {
                    mSmallPlayer.stop(mPipCurrentCode, true);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.d(TAG, "MainActivity onPause");
        if (netSpeedUtil != null) {
            netSpeedUtil.unregisterNetSpeedReceiver();
        }
        // Passing null removes every queued message and runnable on mHandler, including the
        // auto-hide timers and the periodic jobs. mProgNoTimerHandler is a separate handler and
        // keeps its pending runnable.
        mHandler.removeCallbacksAndMessages(null);
    }


    /**
     * Tears down in order: data, dialogs and the receiver, then the presenters and guide tasks.
     * The subscription client is destroyed on a worker thread. After mHandler is nulled, the
     * methods that check mHandler for null skip their messages. System.exit ends the process, so
     * static fields such as ready and the download flags start fresh on the next launch.
     */
    @Override
    public void onDestroy() {
        LogUtil.d(TAG, "MainActivity onDestroy");
        clearList();
        DismissLoading();
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        if (mGetColumnsPresenter != null) {
            mGetColumnsPresenter.Abort();
        }
        if (mGetChannelPresenter != null) {
            mGetChannelPresenter.Abort();
        }
        if (mGetEpgTaskList.size() > 0) {
            for (int i = 0; i < mGetEpgTaskList.size(); i++) {
                mGetEpgTaskList.get(i).cancel(true);
            }
            mGetEpgTaskList.clear();
        }
        if (mGetTvodEpgTaskList.size() > 0) {
            for (int i = 0; i < mGetTvodEpgTaskList.size(); i++) {
                mGetTvodEpgTaskList.get(i).cancel(true);
            }
            mGetTvodEpgTaskList.clear();
        }
        if (mViewVolumeFloat != null && mViewVolumeFloat.isShowing()) {
            mViewVolumeFloat.dismiss();
        }
        mViewVolumeFloat = null;

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mySubscribe != null) {
                    mySubscribe.Destroy();
                    mySubscribe = null;
                }
            }
        }).start();

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        ukingjnic.getInstance().destroyDlownloadModul(2);
        super.onDestroy();
        System.exit(-1);
    }

    /**
     * 显示自定义Toast提示(来替代系统的Toast提示)
     */
    private void showVolumeToast1() {
        // The volume window is created on the first key and reused while it is showing. The mute
        // icon follows the volume reaching 0. Every change restarts a 2-second MSG_CLEAR_VOLUME,
        // which dismisses the window and nulls it, so a press after that creates a new one.
        if (mViewVolumeFloat == null) {
            maxVolume = getMaxVolume();
            currentVolume = getCurrentVolume();
            mViewVolumeFloat = new VolumeWindows(MainActivity.this, R.style.Exitdialog);
            mViewVolumeFloat.setCanceledOnTouchOutside(false);
            mViewVolumeFloat.setCancelable(false);//返回键不消失
            mViewVolumeFloat.show();
            mViewVolumeFloat.onVolumeUpDown(currentVolume);
            if (currentVolume <= 0) {
                iv_mute_voice.setVisibility(View.VISIBLE);
            } else {
                iv_mute_voice.setVisibility(View.GONE);
            }
        } else {
            maxVolume = getMaxVolume();
            currentVolume = getCurrentVolume();
            mViewVolumeFloat.onVolumeUpDown(currentVolume);
            if (currentVolume <= 0) {
                iv_mute_voice.setVisibility(View.VISIBLE);
            } else {
                iv_mute_voice.setVisibility(View.GONE);
            }
        }
        if (currentVolume >= 0) {
            mHandler.removeMessages(MSG_CLEAR_VOLUME);
            mHandler.sendEmptyMessageDelayed(MSG_CLEAR_VOLUME, 2 * 1000);
        }
    }

    /**
     * 得到当前的音量大小
     */
    private int getCurrentVolume() {
        // Volume of the music stream, which the volume keys adjust; 0 shows the mute icon.
        return audioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * 音量的最大值
     */
    private int getMaxVolume() {
        return audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * The full-screen surface fills the video container. The player gets the subtitle view and
     * mPlayerMsgHander for its events. The HUD table is visible only when BuildConfig.isDebug is
     * true.
     */
    private void initPlayer() {
        LogUtil.i(TAG, "Hardware:" + Build.HARDWARE);

        mSurfaceView = new SurfaceView(this);//得到播放器实例
        mSurfaceView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mVideoContainer.addView(mSurfaceView);

        mVKPlayer = new BraneNorPlayerIJKImpl(this, mSurfaceView, mSubtitleDisplay, mPlayerMsgHander, null, knJniHander, true);
        if (BuildConfig.isDebug) {
            mHudView.setVisibility(View.VISIBLE);
        } else {
            mHudView.setVisibility(View.GONE);
        }
        mVKPlayer.setHudView(mHudView);
    }

    /**
     * Compares typed digits with each channel number as an integer, so "012" and "12" both match
     * 12. It returns the first match in the current group or -1.
     */
    private int findChannelNumber(Integer number) {
        for (int i = 0; i < mChListData.size(); i++) {
            int no = Integer.valueOf(mChListData.get(i).getChannel_number());
            if (no == number) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Position is saved before finishing, so the next launch restores this group and channel.
     */
    private void finishApp() {
        saveHistoryInfo();
        DismissLoading();
        LogUtil.d(TAG, "exit");
        finish();
    }

    /**
     * Completes the UP and DOWN handling in onKeyDown. The key down only moves mChannelIndex and
     * returns false, so holding a key scrolls the info bar through channels, and playback starts
     * once here on release. From index 4, three repeated UP events leave the cursor at 7, and
     * releasing the key plays 7.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (mChannelLayout.getVisibility() == View.GONE
                    && mChListData != null && mChListData.size() > 0) {
                mHandler.sendEmptyMessage(9);
                mHandler.removeMessages(4);
                mHandler.sendEmptyMessage(4);
                start_play(mChannelIndex);
            }
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Routes remote keys. Until data is ready only BACK is handled. While the channel list is
     * open, every key except BACK restarts its hide timer and goes to the current page first.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        View view = getCurrentFocus();
        if (!ready && keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        if (mChannelLayout.getVisibility() == View.VISIBLE && keyCode != KeyEvent.KEYCODE_BACK) {
            DelayHideChannelList();
            if (mCurrentFragment != null) {
                boolean ret = mCurrentFragment.onKeyDown(view, keyCode, event);
                if (ret) {
                    return true;
                }
            }
            return super.onKeyDown(keyCode, event);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // BACK closes overlays one at a time before any exit logic: the info bar first,
                // then the channel list.
                if (mInfoBar.getVisibility() == View.VISIBLE) {
                    HideInfoBar(true);
                } else if (mChannelLayout.getVisibility() == View.VISIBLE) {
                    HideChannelList();
                } else {
                    // Exit needs two BACK presses within 2 seconds, because message 3 clears
                    // exitFlag after 2000 ms. In timeshift the second press returns to live
                    // through seekTo(0) instead of exiting.
                    if (exitFlag) {
                        if (mTimeShiftMode) {
                            mVKPlayer.seekTo(0L);
                            mTimeShiftMode = false;
                            if (mTimeShiftBg != null) {
                                mTimeShiftBg.setVisibility(View.GONE);
                            }
                            exitFlag = false;
                        } else {
                            DismissLoading();
                            if (mVKPlayer != null) {
                                mVKPlayer.stop(mCurProgramCode, true);
                                mVKPlayer.close();
                            }
                            if (mSmallPlayer != null) {
                                mSmallPlayer.stop(mPipCurrentCode, true);
                                mSmallPlayer.close();
                            }
                            ScreenMode.setScreenMode(1); //exit system ui
                            finishApp();
                        }
                    } else {
                        if (!mTimeShiftMode) {
                            exitFlag = true;
                            Toast.makeText(StartApplication.getApp(), getString(R.string.press_again_to_exits),
                                    Toast.LENGTH_LONG).show();
                            mHandler.sendEmptyMessageDelayed(3, 2000);
                        } else {
                            exitFlag = true;
                            Toast.makeText(StartApplication.getApp(), getString(R.string.press_again_to_exits_timeshift),
                                    Toast.LENGTH_LONG).show();
                            mHandler.sendEmptyMessageDelayed(3, 2000);
                        }
                    }
                }
                return true;
            case KeyEvent.KEYCODE_POWER:
                finish();
                break;
            case KeyEvent.KEYCODE_MUTE:           //静音
            case KeyEvent.KEYCODE_VOLUME_MUTE:    //静音
                if (iv_mute_voice.getVisibility() == View.GONE) {
                    iv_mute_voice.setVisibility(View.VISIBLE);
                    audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                } else {
                    iv_mute_voice.setVisibility(View.GONE);
                    audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:        //音量增加
                // Volume keys do nothing while the stream is muted, so MUTE has to be pressed
                // again before volume can change.
                if (!Utils.isMuted(audioManager)) {
                    audioManager.adjustStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_RAISE,
                            AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                    showVolumeToast1();
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:     //音量减少
                if (!Utils.isMuted(audioManager)) {
                    audioManager.adjustStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_LOWER,
                            AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                    showVolumeToast1();
                }
                return true;
            case KeyEvent.KEYCODE_MENU:
                // A held MENU key only opens the dialog on its first event; repeats are passed on.
                if (event.getRepeatCount() > 0) {
                    return false;
                } else {
                    ShowPipWinDialog();
                    return true;
                }
            case KeyEvent.KEYCODE_0:
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_9:
                // KEYCODE_0 to KEYCODE_9 are consecutive, so subtracting KEYCODE_0 gives the
                // digit. The 1500 ms runnable restarts with every digit and acts once typing
                // stops.
                int number_key_value = keyCode - KeyEvent.KEYCODE_0;
                mUserInputProgNumber = (mUserInputProgNumber * 10)
                        + number_key_value;
                LogUtil.d(TAG, "mUserInputProgNumber:" + mUserInputProgNumber);
                mProgNoTimerHandler.removeCallbacks(mProgNoTimerRunnable);
                mProgNoTimerHandler.postDelayed(mProgNoTimerRunnable, 1500);
                mIsNumberKeyDown = true;
                showChannelNumber(mUserInputProgNumber);
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (mChannelLayout.getVisibility() == View.GONE) {
                    if (mChListData != null) {
                        // Moves the cursor forward and wraps: at the last of 50 channels (index
                        // 49) it goes back to 0. Returning false keeps super from handling the
                        // key, and playback waits for onKeyUp.
                        if (++mChannelIndex > mChListData.size() - 1) {
                            mChannelIndex = 0;
                        } else if (mChannelIndex < 0) {
                            mChannelIndex = 0;
                        }
                        if (mChListData.size() > 1) {
                            continuous_change = true;
                        }
                        ShowInfoBar();
                        return false;
                    }
                } else {
                    DelayHideChannelList();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (mChannelLayout.getVisibility() == View.GONE) {
                    if (mChListData != null) {
                        // Moves back and wraps: from index 0 in a 50-channel group the cursor goes
                        // to 49; an empty group stays at 0.
                        if (--mChannelIndex < 0) {
                            mChannelIndex = mChListData.size() - 1;
                            if (mChannelIndex < 0) {
                                mChannelIndex = 0;
                            }
                        } else if (mChannelIndex > mChListData.size() - 1) {
                            mChannelIndex = 0;
                        }
                        if (mChListData.size() > 1) {
                            continuous_change = true;
                        }
                        ShowInfoBar();
                        return false;
                    }
                } else {
                    DelayHideChannelList();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT: //进入timeshift
                if (mChannelLayout.getVisibility() != View.VISIBLE && mChListData != null) {
                    // Timeshift starts only from the live state, on a channel with live_tvod 2 or
                    // 3, when the cursor channel has a current programme. key_state becomes 2, so
                    // the clock-driven bar updates pause until the player's BUFFERING_END event
                    // resets it, and ShowInfoBar gives the progress bar focus for the seek keys.
                    if (key_state == 3 && (mChListData.get(mCurChannelIndex).getLive_tvod() == 3 ||
                            mChListData.get(mCurChannelIndex).getLive_tvod() == 2)) {
                       if (hasEpg()) {
                            LogUtil.d(TAG, "shift mDuration:" + mDuration + " cur:" + mCurDuration + " mSeekDuration:" + mSeekDuration);
                            key_state = 2;
                            if (mTimeShiftBg != null) {
                                mTimeShiftBg.setVisibility(View.VISIBLE);
                            }
                            mInfoBarProgramProgress.setTextVisiable(true);
                            mTimeShiftMode = true;
                            ShowInfoBar();  //为获取焦点显示
                        }
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                ShowInfoBar();
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // OK with the list closed hides the info bar without keeping bar focus, then opens
                // the list with its 10-second auto-hide.
                if (mChannelLayout.getVisibility() == View.GONE) {
                    if (mInfoBar.getVisibility() == View.VISIBLE) {
                        HideInfoBar(false);
                    }
                    ShowChannelList();
                    DelayHideChannelList();
                } else {
                    LogUtil.d(TAG, "按了“OK”键 keyCode=" + keyCode);
                    return false; // menu 的enter 继续传递
                }
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The problem strings are kept in mQuestionLists. The four menu pages have a fixed order:
     * channels, menu, search, soccer. The label array must have one entry per page in that same
     * order, because labels[i] is read for each fragment. MSG_MENU_ITEM_FOCUS casts
     * mFragments.get(1) to MenuFragment, and case 40 finds a row by the page's index, so rows and
     * pages must stay in the same order.
     */
    private void initData() {
        mQuestionLists.add(getResources().getString(R.string.problem_no_signal));
        mQuestionLists.add(getResources().getString(R.string.problem_not_changing));
        mQuestionLists.add(getResources().getString(R.string.problem_black_screen));
        mQuestionLists.add(getResources().getString(R.string.problem_green_screen));
        mQuestionLists.add(getResources().getString(R.string.problem_coded_channel));
        mQuestionLists.add(getResources().getString(R.string.problem_frozen));
        mQuestionLists.add(getResources().getString(R.string.problem_playback));
        mQuestionLists.add(getResources().getString(R.string.problem_out_of_sync));
        mQuestionLists.add(getResources().getString(R.string.problem_wrong_broadcast));

        mFragments = new ArrayList<>();

        mChannelFragment = ChannelFragment.newInstance(mLastGroup);
        mFragments.add(mChannelFragment);
        mFragments.add(new MenuFragment());
        mFragments.add(new SearchFragment());
        mFragments.add(new SoccerFragment());
        mCurrentFragment = mChannelFragment;

        FragmentMgr.replace(MainActivity.this, false, R.id.menu_content_id, mFragments.get(0), 0);
        // focusing a row of the top menu shows its page
        mMenuList = findViewById(R.id.menu_list);
        int[] labels = {R.string.channel_list, R.string.menu, R.string.search, R.string.soccer};
        for (int i = 0; i < mFragments.size(); i++) {
            final BaseFragment page = (BaseFragment) mFragments.get(i);
            TextView item = (TextView) getLayoutInflater().inflate(R.layout.menu_list_item, mMenuList, false);
            item.setText(labels[i]);
            // Moving focus onto a top menu row swaps the page below it, and focusing the row of
            // the page already shown does nothing.
            item.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus && page != mCurrentFragment) {
                        mCurrentFragment = page;
                        FragmentMgr.replace(MainActivity.this, false, R.id.menu_content_id, page, 0);
                    }
                }
            });
            mMenuList.addView(item);
        }
    }

    /**
     * Refills mChListData with the group at index. It returns the new size, or 0 when the key or
     * its list is missing, in which case mChListData is left empty. It resets the cursor through
     * refreshChList.
     */
    private int updateGroupData(int index) {
        if (mChListData != null) {
            mChListData.clear();
        }
        if (mAllCatagoryList != null && mAllCatagoryList.size() > 0 &&
                mEngGroupName != null && index < mEngGroupName.size() && mEngGroupName.get(index) != null &&
                mAllCatagoryList.get(mEngGroupName.get(index)) != null) {
            mChListData.addAll(mAllCatagoryList.get(mEngGroupName.get(index)));
            refreshChList();
            return mChListData.size();
        } else {
            return 0;
        }
    }

    /**
     * Cursor reset and info refresh are posted to the UI thread, because updateGroupData can run
     * on loadChannel's worker thread.
     */
    private void refreshChList() {
        //送到主线程执行
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mChannelIndex = 0;
                    mHandler.sendEmptyMessage(4);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadOkListInfo() {
        if (mChListData == null && mChListData.size() != 0) {
            refreshChList();
        } else {
            // 更新右边节目列表
            LogUtil.d(TAG, "mLastGroup:" + mLastGroup + " size:" + mEngGroupName.size());
            // Restores the saved group when its index exists and it has channels; otherwise it
            // falls back to group 0. A saved index of 5 with only 4 groups, or an empty favourites
            // group (index 1), both end up on "all channels".
            if (mLastGroup >= 0 && mLastGroup < mEngGroupName.size()) {
                mCurGroupIndex = mLastGroup;
                if (updateGroupData(mCurGroupIndex) == 0) {
                    mCurGroupIndex = 0;
                    updateGroupData(mCurGroupIndex);
                }
            } else {
                mCurGroupIndex = 0;
                updateGroupData(mCurGroupIndex);
            }
            tmpCurGroupIndex = mCurGroupIndex;
        }
        if (mEngGroupName != null && mEngGroupName.size() > 0 && tmpCurGroupIndex >= 0) {
            if (mHandler != null) {
                mHandler.removeMessages(MSG_REFERSH_CATALISTUI); // 只刷新一次
                mHandler.sendEmptyMessage(MSG_REFERSH_CATALISTUI);
            }
        }
    }


    /**
     * Guide fetches wait for the host lookup. Until mEpgIPParse is true this re-posts itself
     * through message 6 every 500 ms. Afterwards it starts both guide fetches, the soccer task and
     * the 15-minute playback-guide refresh, message 85.
     */
    private void getAllChEpgs() {
        if (mEpgIPParse) {
            getTvodEpgTask();
            getEpgTask();
            new SoccerTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            mHandler.sendEmptyMessageDelayed(85, 15 * 60 * 1000);
        } else {
            mHandler.removeMessages(6);
            mHandler.sendEmptyMessageDelayed(6, 500); //等待DNS解析结果
        }
    }

    /**
     * Restores the last channel position inside the group loadOkListInfo selected. An index
     * outside that group falls back to 0, and that channel is tuned right away.
     */
    private void setCHData() {
        String name = ConfigSpUtil.getParaStr("LastChannelName");
        int lastIndex = ConfigSpUtil.getParaInt("LastChannel");
        LogUtil.d(TAG, "Channel=" + lastIndex + "mLastGroup=" + mLastGroup + "name=" + name);
        mCurChannel = name;
        if (lastIndex >= 0 && lastIndex < mChListData.size()) {
            mChannelIndex = lastIndex;
        } else {
            mChannelIndex = 0;
            LogUtil.d(TAG, "1setGroupData-mChannelIndex=" + mChannelIndex);
        }
        mHandler.removeMessages(4);
        mHandler.sendEmptyMessage(4);
        start_play(mChannelIndex);
    }

    /**
     * Stops the current stream, plays the new program code and clears the loading dialog. The
     * stop's second argument is false exactly when the PiP player shows the same code as the main
     * one. mCurProgramCode changes only after playUrl, and start_play compares against it to skip
     * retuning.
     */
    private void play(String program_code) {
        if (mVKPlayer.getMediaPlayer() != null) {
            if (mPipCurrentCode != null && mPipCurrentCode.equals(mCurProgramCode)) {
                mVKPlayer.stop(mCurProgramCode, false);
            } else {
                mVKPlayer.stop(mCurProgramCode, true);
            }
        }

        DismissLoading();
        mVKPlayer.playUrl(program_code, true, false);

        if (mHandler != null) {
            mHandler.removeMessages(MSG_HIDE_LOADFAIL);
            mHandler.sendEmptyMessage(MSG_HIDE_LOADFAIL);
        }
        mCurProgramCode = program_code;

        if (mHandler != null) {
            mHandler.removeMessages(MSG_VIDEO_PLAY);
            mHandler.sendEmptyMessage(MSG_VIDEO_PLAY);
        }
    }

    /**
     * Play without stopping first; start_play1 uses it for the PiP swap.
     */
    private void play1(String program_code) {
        DismissLoading();
        mVKPlayer.playUrl(program_code, true, false);

        if (mHandler != null) {
            mHandler.removeMessages(MSG_HIDE_LOADFAIL);
            mHandler.sendEmptyMessage(MSG_HIDE_LOADFAIL);
        }
        mCurProgramCode = program_code;

        if (mHandler != null) {
            mHandler.removeMessages(MSG_VIDEO_PLAY);
            mHandler.sendEmptyMessage(MSG_VIDEO_PLAY);
        }
    }

    /**
     * Removes only the first matching entry from mCategorylist and deletes that id from the
     * database.
     */
    private void deleteCategoryList(String id) {
        for (int i = 0; i < mCategorylist.size(); i++) {
            if (mCategorylist.get(i).getId().equals(id)) {
                mCategorylist.remove(i);
                vodDao.deleteCategoryBean(id);
                break;
            }
        }
    }

    private void deleteCategoryEchoList(String id) {
        mAllCatagoryList.remove(id);
    }

    /**
     * Called after a column reply has removed every id the server confirmed, so the ids left are
     * groups the server no longer lists. Each one is dropped from the list, the database and the
     * group map.
     */
    private void removeCategory() {
        if (mAllCategoryIds != null && mAllCategoryIds.size() > 0) {
            for (String str : mAllCategoryIds) {
                LogUtil.d(TAG, "removeCategory id:" + str);
                deleteCategoryList(str); //普通和解锁成人category均需删除
                deleteCategoryEchoList(str);
            }
        }
    }

    /**
     * Deletes the database row, then the first matching channel in that category's list.
     * mAllChannelList is not changed here.
     */
    private void deleteChannel(String cate, String chid) {
        vodDao.deleteChBean(cate, chid);
        List<ChBean> list = mAllCatagoryList.get(cate);
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getChannel_id().equals(chid)) {
                    list.remove(i);
                    return;
                }
            }
        } else {
            return;
        }
    }

    /**
     * Splits a key of the form "<category>_<channel>". An id that itself contains "_" splits into
     * more parts: "5_ab_cd" gives ["5", "ab", "cd"], and callers read only parts 0 and 1.
     */
    private String[] getChannelAndCategory(String key) {
        return key.split("_");
    }

    /**
     * Runs on a resync after the server reply has removed every key it confirmed. The keys left
     * are channels the server dropped, and each one is deleted from the database and from its
     * category.
     */
    private void removeChannels() {
        if (mAllChannelIds != null && mAllChannelIds.size() > 0) {
            for (String str : mAllChannelIds) {
                String[] result = getChannelAndCategory(str);
                LogUtil.d(TAG, "removeChannels category id:" + result[0] + " channel id:" + result[1]);
                deleteChannel(result[0], result[1]);
            }
        }
    }

    /************************************* 加载频道数据 */
    @Override
    public void onSucceedGetChannel(List<LiveChannel> result, int code) {
        // Merges one server channel reply. Replies accumulate in mTempData, which is sorted by
        // numeric channel number and then converted to ChBean under the mAllChannelList lock. Each
        // channel updates its entry in its category, or is appended there, and in "all channels",
        // then is written to the database. On a resync the channels not confirmed are deleted. On
        // the first fill the same start-up tail as loadChannel runs.
        if (result != null && result.size() >= 0) {
            mTempData.addAll(result);
            List<LiveChannel> data = mTempData;
            Collections.sort(data, new Comparator<LiveChannel>() {
                @Override
                public int compare(LiveChannel arg0, LiveChannel arg1) {
                    int no0 = Integer.valueOf(arg0.getChannel_number());
                    int no1 = Integer.valueOf(arg1.getChannel_number());
                    if (no0 > no1) {
                        return 1;
                    } else if (no0 == no1) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
            });
            synchronized (mAllChannelList) {
                for (int i = 0; i < data.size(); i++) {
                    String category_id = data.get(i).getCategory_id();
                    ChBean chBean = new ChBean();
                    chBean.setTitle(StringUtils.getChineseName(data.get(i)
                            .getTitle()));
                    chBean.setProgram_code(data.get(i).getMedia_code());
                    chBean.setSequence(data.get(i).getChannel_id());
                    chBean.setShort_title(data.get(i).getShort_title());
                    chBean.setChannel_id(data.get(i).getChannel_id());
                    chBean.setTitle_en(StringUtils.getEnglishName(data.get(i)
                            .getTitle()));
                    chBean.setAlias(data.get(i).getMedia_type());
                    chBean.setIcon(data.get(i).getPhoto_uri());
                    chBean.setLive_tvod(data.get(i).getLive_tvod());
                    chBean.setEpg_error_count(0);
                    chBean.setChannel_number(data.get(i)
                            .getChannel_number());
                    chBean.setCategory_id(category_id);
                    // A non-empty title overwrites the short title set above with the first pinyin
                    // result; an empty title gives an empty short title.
                    if (data.get(i).getTitle() != null
                            && data.get(i).getTitle().length() > 0) {
                        String[] tmp = PinYinUtil.getFullSpellAllInOne(data.get(i)
                                .getTitle());
                        String pinYin = tmp[0];
                        chBean.setShort_title(pinYin);
                    } else {
                        chBean.setShort_title("");
                    }
                    String key = category_id + "_" + chBean.getChannel_id();
                    if (!mAllChannelIds.contains(key)) {
                        LogUtil.d(
                                TAG,
                                "new channel id:" + chBean.getChannel_id()
                                        + " name:" + chBean.getTitle() + " category id:" + chBean.getCategory_id());
                    }
                    // Removing the key marks the channel as still present, so removeChannels will
                    // not delete it.
                    mAllChannelIds.remove(key);


                    if (chBean.getLive_tvod() == 1 || chBean.getLive_tvod() == 3) {
                        LogUtil.d(TAG,
                                "playback channel:" + chBean.getChannel_id() + " name:" + chBean.getTitle());
                        String id = chBean.getChannel_id() + "_pb";
                        if (!mIdIndexMaps.containsKey(id)) {
                            mPlayBackList.add(chBean);
                        }
                    }

                    if (mAllCatagoryList.get(category_id) == null) {
                        mAllCatagoryList.put(category_id, new ArrayList<ChBean>());
                    }
                    boolean isSame = false;
                    // A channel already in the database keeps its stored program_state of 1 and
                    // updates the matching entry in its category in place; a channel not found
                    // there is appended.
                    ChBean chBean_favorite = vodDao.queryChBeanByChannelId(chBean.getCategory_id(), chBean.getChannel_id());
                    if (chBean_favorite != null) {
                        isSame = true;
                        if (chBean_favorite.getProgram_state() == 1) {
                            chBean.setProgram_state(1);
                        }
                    }
                    if (isSame) {
                        List<ChBean> list = mAllCatagoryList.get(category_id);
                        for (int k = 0; k < list.size(); k++) {
                            if (list.get(k).getChannel_id().equals(chBean.getChannel_id())) {
                                list.get(k)
                                        .setTitle(chBean.getTitle());
                                list.get(k).setTitle_en(
                                        chBean.getTitle_en());
                                list.get(k).setChannel_number(
                                        chBean.getChannel_number());
                                list.get(k)
                                        .setSequence(chBean.getSequence());
                                list.get(k).setIcon(chBean.getIcon());
                                break;
                            }
                        }
                    } else {
                        mAllCatagoryList.get(category_id).add(chBean);
                    }
                    //过滤成人标签category下的频道,名称可能一样
                    if (mAdultCategoryList == null || mAdultCategoryList.get(category_id) == null) {
                        isSame = false;
                        for (int k = 0; k < mAllChannelList.size(); k++) {
                            if (mAllChannelList.get(k).getChannel_id().equals(chBean.getChannel_id()) ||
                                    mAllChannelList.get(k).getTitle().equals(chBean.getTitle())) {
                                isSame = true;
                                mAllChannelList.get(k)
                                        .setTitle(chBean.getTitle());
                                mAllChannelList.get(k).setTitle_en(
                                        chBean.getTitle_en());
                                mAllChannelList.get(k).setChannel_number(
                                        chBean.getChannel_number());
                                mAllChannelList
                                        .get(k).setIcon(chBean.getIcon());
                                mAllChannelList.get(k).setSequence(
                                        chBean.getSequence());
                                LogUtil.d(
                                        TAG,
                                        "channel id:" + chBean.getChannel_id() + " chid:" + mAllChannelList.get(k).getChannel_id() + " title:" + chBean.getTitle() + " t:" + mAllChannelList.get(k).getTitle());
                                break;
                            }
                        }
                        if (isSame == false) {
                            mAllChannelList.add(chBean);
                        }
                    } else {
                        LogUtil.d(TAG, "channel id:" + chBean.getChannel_id() + " title:" + chBean.getTitle());
                    }
                    vodDao.updateChBean(chBean);
                }
            }
            // Group 0 is put again so the map points at the current mAllChannelList object.
            mAllCatagoryList.put(mEngGroupName.get(0), mAllChannelList);
            if (ready) {
                removeChannels();
                mTempData.clear();
            } else {
                mTempData.clear();
                mChListData.addAll(mAllChannelList);
                getAllChEpgs();
                loadOkListInfo();

                DismissLoading();
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setCHData();
                    }
                });
                ready = true;
                //按时查询订阅
                mHandler.sendEmptyMessageDelayed(MSG_CHECK_SUBSCRIBE, 1000);
            }
        }
    }

    @Override
    public void showErrDialogGetChannel(String message, int code) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UIHelper.toastServerResponseErr("something wrong with data.");
            }
        });
        if (mTempData.size() > 0) {
            List<LiveChannel> data = mTempData;
            for (int i = 0; i < data.size(); i++) {
                String category_id = data.get(i).getCategory_id();
                ChBean chBean = new ChBean();
                chBean.setTitle(StringUtils.getChineseName(data.get(i)
                        .getTitle()));
                chBean.setProgram_code(data.get(i).getMedia_code());
                chBean.setSequence(data.get(i).getChannel_id());
                chBean.setShort_title(data.get(i).getShort_title());
                chBean.setChannel_id(data.get(i).getChannel_id());
                chBean.setTitle_en(StringUtils.getEnglishName(data.get(i)
                        .getTitle()));
                chBean.setAlias(data.get(i).getMedia_type());
                chBean.setIcon(data.get(i).getPhoto_uri());
                chBean.setLive_tvod(data.get(i).getLive_tvod());
                chBean.setEpg_error_count(0);
                chBean.setChannel_number(data.get(i)
                        .getChannel_number());
                chBean.setCategory_id(category_id);
                if (mAllCatagoryList.get(category_id) == null) {
                    mAllCatagoryList.put(category_id, new ArrayList<ChBean>());
                }
                boolean isSame = false;
                ChBean chBean_favorite = vodDao.queryChBeanByChannelId(chBean.getCategory_id(), chBean.getChannel_id());
                if (chBean_favorite != null) {
                    isSame = true;
                    if (chBean_favorite.getProgram_state() == 1) {
                        chBean.setProgram_state(1);
                    }
                }
                if (isSame == false) {
                    mAllCatagoryList.get(category_id).add(chBean);
                }
                //过滤成人标签category下的频道,名称可能一样
                if (mAdultCategoryList == null || mAdultCategoryList.get(category_id) == null) {
                    isSame = false;
                    for (int k = 0; k < mAllChannelList.size(); k++) {
                        if (mAllChannelList.get(k).getChannel_id().equals(chBean.getChannel_id()) ||
                                mAllChannelList.get(k).getTitle().equals(chBean.getTitle())) {
                            isSame = true;
                            LogUtil.d(
                                    TAG,
                                    "channel id:" + chBean.getChannel_id() + " chid:" + mAllChannelList.get(k).getChannel_id() + " title:" + chBean.getTitle() + " t:" + mAllChannelList.get(k).getTitle());
                            break;
                        }
                    }
                    if (isSame == false) {
                        mAllChannelList.add(chBean);
                    }
                } else {
                    LogUtil.d(TAG, "channel id:" + chBean.getChannel_id() + " title:" + chBean.getTitle());
                }
                vodDao.updateChBean(chBean);
            }
            mTempData.clear();
            mAllCatagoryList.put(mEngGroupName.get(0), mAllChannelList);
            getAllChEpgs();
            loadOkListInfo();

            DismissLoading();
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setCHData();
                }
            });
            ready = true;
        } else {
            DismissLoading();
            ready = true;
        }
    }

    /************************************* category数据 */
    @Override
    public void onSucceedGetColumnContents(List<GetColumnsResultData> getColumnContentsResult, int code) {
        // Only a non-empty reply with code 0 is processed; an empty reply repeats the request at
        // once. Columns are sorted by their sequence. "channel" columns update a listed group or
        // are appended to both mCategorylist and mEngGroupName; "serial" columns go only into
        // mAdultCategoryList. Confirmed ids leave mAllCategoryIds, so removeCategory then deletes
        // the rest. Lock flags stored in the database are copied into the adult map.
        if (getColumnContentsResult != null && getColumnContentsResult.size() > 0) {
            if (code == 0) {
                List<GetColumnsResultData> data = getColumnContentsResult;
                Collections.sort(data, new Comparator<GetColumnsResultData>() {
                    public int compare(GetColumnsResultData arg0, GetColumnsResultData arg1) {
                        if (arg0.getSequence() > arg1.getSequence()) {
                            return 1;
                        } else if (arg0.getSequence() == arg1.getSequence()) {
                            return 0;
                        } else {
                            return -1;
                        }
                    }
                });
                for (int m = 0; m < data.size(); m++) {
                    // 创建数据对象
                    CatagoryBean category = new CatagoryBean(StringUtils.getChineseName(data.get(m).getTitle()), "", "code",
                            data.get(m).getSequence() + "", "description", StringUtils.getEnglishName(data.get(m).getTitle()),
                            data.get(m).getCategory_id());
                    String type = data.get(m).getType();
                    if (type != null && type.equals("channel")) {
                        category.setType("channel");
                        if (mAllCategoryIds.contains(category.getId())) {
                            for (int k = 0; k < mCategorylist.size(); k++) {
                                if (mCategorylist.get(k).getId().equals(category.getId())) {
                                    mCategorylist.get(k).setName(category.getName());
                                    mCategorylist.get(k).setEn_name(category.getEn_name());
                                    mCategorylist.get(k).setIcon(category.getIcon());
                                    mCategorylist.get(k).setSequence(category.getSequence());
                                    break;
                                }
                            }
                        } else {
                            mCategorylist.add(category);
                            mEngGroupName.add(data.get(m).getCategory_id());
                        }
                    } else if (type != null && type.equals("serial")) {
                        if (mAdultCategoryList == null) {
                            mAdultCategoryList = new HashMap<>();
                        }
                        category.setType("serial");
                        mAdultCategoryList.put(data.get(m).getCategory_id(), category);
                    }
                    mAllCategoryIds.remove(category.getId());
                    vodDao.updateCategoryBean(category);
                }
                removeCategory();
                //同步成人分类的加锁状态
                if (mAdultCategoryList != null && mAdultCategoryList.size() > 0) {
                    List<CatagoryBean> locks = vodDao
                            .queryCategoryBeanAll();
                    if (locks != null && locks.size() > 0) {
                        int size = locks.size();
                        for (int k = 0; k < size; k++) {
                            if (locks.get(k).isLock()) {
                                mAdultCategoryList.get(locks.get(k).getId()).setLock(true);
                            }
                        }
                    }
                }
                // 排序
                Collections.sort(mCategorylist, new Comparator<CatagoryBean>() {
                    public int compare(CatagoryBean arg0, CatagoryBean arg1) {
                        int no0 = Integer.valueOf(arg0.getSequence());
                        int no1 = Integer.valueOf(arg1.getSequence());
                        if (no0 > no1) {
                            return 1;
                        } else if (no0 == no1) {
                            return 0;
                        } else {
                            return -1;
                        }
                    }
                });
                if (mAllCatagoryList.size() > 0) {
                    // 请求频道
                    mGetChannelPresenter.requestData(false, mStart, mEnd);
                }
            }
        } else { // zero size
            mGetColumnsPresenter.requestData("channel", false);
        }
    }

    @Override
    public void showErrDialogGetColumnContents(String message, int code) {
        // A failed column request is repeated immediately, with no delay.
        mGetColumnsPresenter.requestData("channel", false);
    }

    @Override
    public void onSucceedGetApkInfo(ApkInfoItem apkInfo, int code) {
        // Compares the installed version code with the server's. A newer version with a path is
        // downloaded unless that same version already finished downloading, which leads to another
        // check in 5 minutes, or a download is running or done (status 1 or 2). Example: installed
        // 10, server "12" → download, and mDownloadVersion becomes 12. When the server version is
        // not newer, mCheckUpdate runs again in 5 minutes.
        if (null != apkInfo) {
            LogUtil.i(TAG, "CHECK_UPDATE versioncode=" + versioncode
                    + " updateInfo.getVersioncode()=" + apkInfo.getVersioncode());
            if (versioncode < Integer.valueOf(apkInfo.getVersioncode()) && apkInfo.getApk_path() != null) {
                if (bDownloadDone && mDownloadVersion == Integer.valueOf(apkInfo.getVersioncode())) {
                    mHandler.postDelayed(mCheckUpdate, 5 * 60 * 1000); //5min
                    return;
                } else {
                    if (mDownloadStatus == 1 || mDownloadStatus == 2) { //下载进行中或安装中,不再处理
                        return;
                    }
                    Toast.makeText(StartApplication.getApp(), getString(R.string.force_update), Toast.LENGTH_LONG).show();
                    downloadApk(apkInfo.getApk_path());
                    mDownloadVersion = Integer.valueOf(apkInfo.getVersioncode()); //避免频繁下载
                }
            }
            else {
                mHandler.postDelayed(mCheckUpdate, 5 * 60 * 1000); //5min
            }
        }
    }

    @Override
    public void showErrDialogGetApkInfo(String message, int code) {
        // 10分钟后重试
        mHandler.sendEmptyMessageDelayed(2, 10 * 60 * 1000);
    }

    /******************************* 更新软件 */
    private void downloadApk(String url) {
        // Saves to <files>/download/<package>.apk. Writability is probed by creating and deleting
        // the file; if that throws, the files directory root is used instead. An existing copy is
        // deleted first. cancelUpdate is cleared so the new thread's loop runs.
        LogUtil.i(TAG, "downloadApk url=" + url);
        File file = new File(getFilesDir() + "/download");
        if (!file.exists() || file.isFile()) {
            file.mkdirs();
            chmodPath(file.getAbsolutePath());
        }
        ApkInfoItem appInfo = new ApkInfoItem();
        appInfo.setPackageName(MainActivity.this.getPackageName());
        appInfo.setApk_path(url);
        appInfo.setFile(file.getAbsolutePath() + "/" + appInfo.getPackageName()
                + ".apk");
        File apkFile = new File(appInfo.getFile());
        LogUtil.e("判断文件是否存在", "paht=" + appInfo.getFile());
        if (!apkFile.exists()) {
            LogUtil.e("文件是否存在", "文件不存在！");
            File f = null;
            try {
                apkFile.createNewFile();
                chmodPath(appInfo.getFile());
                apkFile.delete();
            } catch (Exception e1) { // 目录读写受限，用files目录
                f = new File(getFilesDir().toString());
                appInfo.setFile(f.getAbsolutePath() + "/" + appInfo.getPackageName()
                        + ".apk");
            }
        } else {
            deleteApk(apkFile);
        }
        cancelUpdate = false;
        new downloadApkThread(MainActivity.this, appInfo).start();
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Binds the player message service, and on connection that service starts listening on UDP
     * port 9997. The connection field is initialized with the activity, before onCreate runs, so
     * the null check passes.
     */
    private void bindVKPlayerMsgServer() {
        if (connection != null) {
            bindService(new Intent(MainActivity.this, BraneNorPlayerMessageService.class), connection, Context.BIND_AUTO_CREATE);
        }
    }

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            BraneNorPlayerMessageService.MyBinder binder = (BraneNorPlayerMessageService.MyBinder) service;
            BraneNorPlayerMessageService messageService = binder.getService();
            messageService.startUdpListener(9997);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

    };

    /**
     * 删除单个文件
     *
     * @param apkfile 被删除的文件
     */
    public void deleteApk(File apkfile) {
        // Does nothing when the file is already gone.
        if (apkfile.exists()) { // 判断文件是否存在
            apkfile.delete(); // 删除文件
        }
    }

    /**
     * Installs only when the file exists and the archive's package name equals this app's. A
     * missing file or a different package returns without any message to the user.
     */
    public void installApk(ApkInfoItem item) {
        if (item == null || item.getFile() == null) {
            return;
        }
        LogUtil.d(TAG, "installApk path:" + item.getFile());
        final File apkfile = new File(item.getFile());
        if (!apkfile.exists()) {
            return;
        }
        PackageInfo archiveInfo = getPackageManager().getPackageArchiveInfo(apkfile.getAbsolutePath(), 0);
        if (archiveInfo == null || !getPackageName().equals(archiveInfo.packageName)) {
            LogUtil.e(TAG, "installApk package mismatch:" + item.getFile());
            return;
        }
        InstallApkUtils.install(MainActivity.this, apkfile);
    }

    /**
     * Downloads the update on its own thread. The constructor shows the progress window, so the
     * thread object has to be built on a thread with a Looper, as downloadApk does.
     * cancelFloatWindow sets cancelUpdate, which ends the read loop at its next check without any
     * broadcast. A completed download sends the "complete" broadcast that mReceiver turns into
     * installApk.
     */
    public class downloadApkThread extends Thread {
        private ApkInfoItem appInfo = null;
        private Context mContext;

        private FloatWindows mFloadtWindows = null;

        public downloadApkThread(Context context, ApkInfoItem appInfo) {
            LogUtil.d(TAG, "downloadApkThread");
            mContext = context;
            this.appInfo = appInfo;
            // init floating view
            mFloadtWindows = new FloatWindows(MainActivity.this, R.style.Exitdialog);
            mFloadtWindows.setCanceledOnTouchOutside(false);
            mFloadtWindows.setCancelable(false);//返回键不消失
            mFloadtWindows.show();
        }

        public void cancelFloatWindow() {
            cancelUpdate = true;
            if (mFloadtWindows != null) {
                mFloadtWindows.releaseFloat();
                mFloadtWindows.dismiss();
                mFloadtWindows = null;
            }
            StartApplication.getApp().setmDownloadApkThread(null);
        }

        @Override
        public void run() {
            LogUtil.d(TAG, "downloadApkThread run");

            Intent intent = null;
            try {
                if (appInfo == null)
                    return;
                URL url = new URL(appInfo.getApk_path());
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("User-Agent", "Northwind");
                conn.connect();
                int length = conn.getContentLength();
                InputStream is = conn.getInputStream();

                File apkFile = new File(appInfo.getFile());
                apkFile.createNewFile();
                chmodPath(apkFile.getAbsolutePath());
                RandomAccessFile fos = new RandomAccessFile(appInfo.getFile(), "rw");
                byte[] buf = new byte[1024];
                int count = 0;

                // Reads in 1024-byte chunks and reports the running count against the
                // Content-Length. A read returning 0 or -1 ends the loop as a completed download.
                // Setting cancelUpdate there also stops later loops until downloadApk clears it
                // again.
                do {
                    int numread = is.read(buf);
                    count += numread;
                    if (mFloadtWindows != null) {
                        mFloadtWindows.onProgress(count, length);
                    }
                    if (numread <= 0) {
                        bDownloadDone = true;
                        LogUtil.i(TAG, "download finish!");
                        LogUtil.i(TAG, "InstallService no running!");
                        intent = new Intent("HomeActivity.download.compelet");
                        intent.putExtra("start", true);
                        intent.putExtra("pname", appInfo.getPackageName());
                        intent.putExtra("apk", appInfo);
                        mDownloadStatus = 2;
                        cancelUpdate = true; // 只下载一次，防止重复下载
                        break;
                    } else {
                        fos.write(buf, 0, numread);
                    }
                } while (!cancelUpdate);// 点击取消就停止下载
                fos.close();
                is.close();
                conn.disconnect();
            } catch (MalformedURLException e) {
                intent = new Intent("HomeActivity.download.failed");
                intent.putExtra("pkg", appInfo.getPackageName());
                e.printStackTrace();
                mDownloadVersion = 0;
                mDownloadStatus = 3;
            } catch (IOException e) {
                intent = new Intent("HomeActivity.download.failed");
                intent.putExtra("pkg", appInfo.getPackageName());
                e.printStackTrace();
                mDownloadVersion = 0;
                mDownloadStatus = 3;
            }
            StartApplication.getApp().setmDownloadApkThread(null);
            // 发送广播
            if (intent != null) {
                mContext.sendBroadcast(intent);
            }
            // free float window, on the main thread after the progress it has queued
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mFloadtWindows != null) {
                        mFloadtWindows.releaseFloat();
                        mFloadtWindows.dismiss();
                        mFloadtWindows = null;
                    }
                }
            });
        }
    }

    /**
     * Events from the PiP player. When the stream is prepared its volume is set to 0 so only the
     * main player is heard. Buffering shows the PiP spinner, and buffering end or first frame
     * hides it. An error replays the stream. Every exception is swallowed.
     */
    private final Handler mPlayerSmallVideo = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 61696: // PLAYER_PREPARING
                        LogUtil.e(TAG, "mSmallPlayer PLAYER_PREPARING");
                        break;
                    case 61697: // PLAYER_PREPARED
                        if (mSmallPlayer.getMediaPlayer() != null) {
                            mSmallPlayer.getMediaPlayer().setAudioStreamType(-100);
                            mSmallPlayer.getMediaPlayer().setVolume(0, 0);
                        }
                        LogUtil.e(TAG, "mSmallPlayer PLAYER_PREPARED");
                        break;
                    case 61698: // PLAYER_BUFFERING_START
                        ShowMainPipLoading();
                        LogUtil.e(TAG, "mSmallPlayer PLAYER_BUFFERING_START:" + msg.what);
                        break;
                    case 61699: // PLAYER_BUFFERING_END
                        HideMainPipLoading();
                        LogUtil.e(TAG, "mSmallPlayer PLAYER_BUFFERING_END:" + msg.what);
                        break;
                    case 61700: // PLAYER_ERROR
                        LogUtil.e(TAG, "mSmallPlayer PLAYER_ERROR");
                        if (mSmallPlayer != null) {
                            mSmallPlayer.replay(false);
                        }
                        break;
                    case 61703: // PLAYER_COMPLETE
                        LogUtil.e(TAG, "mSmallPlayer PLAYER_COMPLETE");
                        break;
                    case 61705: // PLAYER_RENDING_START
                        HideMainPipLoading();
                        LogUtil.e(TAG, "mSmallPlayer PLAYER_RENDING_START");
                        break;

                }
                return false;
            } catch (Exception e) {
                return false;
            }
        }
    });


    /**
     * Events from the full-screen player. Buffering start shows the loading dialog. Buffering end
     * hides it and sets key_state back to 3, which ends a seek so the bar follows playback again.
     * An error triggers a replay.
     */
    private Handler mPlayerMsgHander = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 61698: // PLAYER_BUFFERING_START
                        LogUtil.e(TAG, "PLAYER_BUFFERING_START:" + msg.what);
                        ShowLoading();
                        break;

                    case 61699: // PLAYER_BUFFERING_END
                        LogUtil.e(TAG, "PLAYER_BUFFERING_END:" + msg.what);
                        DismissLoading();
                        mInfoBarProgramProgress.setTextVisiable(false);
                        LogUtil.d(TAG, "seek 结束 current duration:" + mVKPlayer.getMediaPlayer().getCurrentPosition()+" m:"+mCurDuration);
                        key_state = 3;
                        break;

                    case 61705: // PLAYER_RENDING_START，第一帧
                        DismissLoading();
                        DelayHideInfoBar();
                        break;

                    case 61700: // PLAYER_ERROR
                        LogUtil.e(TAG, "PLAYER_ERROR");
                        if (mVKPlayer != null) {
                            mVKPlayer.replay(false);
                        }
                        break;

                    case 61702: // 每秒的播放时间通知
                        if (mVKPlayer == null || mVKPlayer.getMediaPlayer() == null) {
                            return false;
                        }
                        // Each tick adds one second. In timeshift with no key held, a 30-minute
                        // programme (1,800,000 ms) moves the bar by 1000 * 10000 / 1800000 ≈ 5.6
                        // steps per second.
                        mCurDuration += 1000;
                        if (mTimeShiftMode) {
                            if (key_state == 3) {
                                if (mDuration == 0) {
                                    mInfoBarProgramProgress.setProgress(0);
                                } else {
                                    mInfoBarProgramProgress.setProgress((int) (mCurDuration * (SeekBar_MAX / mDuration)));
                                }
                            }
                        }
                        break;
                    case 61703: // PLAYER_COMPLETE
                        DismissLoading();
                        break;
                }
                return false;
            } catch (Exception e) {
                return false;
            }
        }
    });

    /**
     * Logs player events and, on the first frame, dismisses loading and restarts the info-bar
     * hide.
     */
    private Handler mFullAdPlayerMsgHander = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 61698: // PLAYER_BUFFERING_START
                        LogUtil.e(TAG, "PLAYER_BUFFERING_START:" + msg.what);
                        break;
                    case 61699: // PLAYER_BUFFERING_END
                        LogUtil.e(TAG, "PLAYER_BUFFERING_END:" + msg.what);
                        break;
                    case 61700: // PLAYER_ERROR
                        LogUtil.e(TAG, "PLAYER_ERROR");
                        break;
                    case 61705: // PLAYER_RENDING_START，第一帧
                        DismissLoading();
                        DelayHideInfoBar();
                        break;
                }
                return false;
            } catch (Exception e) {
                return false;
            }
        }
    });

    /**
     * Given to both players as their third handler. It only logs what it receives.
     */
    Handler knJniHander = new Handler() {
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            LogUtil.e(TAG, "处理播放器消息:" + msg.what);
        }
    };

    /**
     * Closes the notice window. Message 203 posts this 5 seconds later, and messages 200 to 202
     * cancel a pending close before showing new text.
     */
    private final Runnable mClearFloatWindow = new Runnable() {
        @Override
        public void run() {
            if (mNoticeDialog != null) {
                mNoticeDialog.releaseFloat();
                mNoticeDialog.dismiss();
                mNoticeDialog = null;
            }
        }
    };
    /**
     * Main-thread message hub. The Handler is built with the activity, on the main thread, so
     * worker threads can post here and the work runs on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2: // 检查更新
                    getApkInfoPresenter.requestData(false);
                    break;
                case 3: { // 退出提示超时
                    exitFlag = false;
                }
                break;
                // Reuses the MSG_NEW_EPG1 path for the channel at mCurChannelIndex, so a tuned
                // channel and newly arrived guide data update the screen the same way.
                case 4: { // 刷新当前播放频道的节目信息
                    if (mChListData != null && mCurChannelIndex >= 0 && mCurChannelIndex < mChListData.size()) {
                        String channelid = mChListData.get(mCurChannelIndex).getChannel_id();
                        Message m = mHandler.obtainMessage();
                        m.what = MSG_NEW_EPG1;
                        m.obj = channelid;
                        mHandler.sendMessage(m);
                    }
                }
                break;
                case 6: // 等待DNS解析后获取EPG
                    getAllChEpgs();
                    break;
                // Uses the cursor channel. With today's guide present, showProgress runs and
                // schedules the next 8 at programme end. Without it this retries every second
                // until the guide arrives.
                case 8: { // 有当天EPG时刷新进度条，否则稍后重试
                    if (mChListData != null && mChannelIndex >= 0 && mChannelIndex < mChListData.size()) {
                        String channelId = mChListData.get(mChannelIndex).getChannel_id();
                        if ((mAllChannelEpgList.get(channelId) != null) &&
                                (mAllChannelEpgList.get(channelId).get(mSdf.format(new Date())) != null) &&
                                (mAllChannelEpgList.get(channelId).get(mSdf.format(new Date())).size() > 0)) {
                            showProgress();
                            break;
                        }
                        mHandler.removeMessages(8);
                        mHandler.sendEmptyMessageDelayed(8, 1000);
                    }
                }
                break;
                case 9: // 清空节目信息
                    mCurrentEpg.setText("");
                    mNextEpg.setText("");
                    break;
                case MSG_HIDE_CHANNEL_BAR: {
                    HideInfoBar(true);
                }
                break;
                case 17: // 隐藏输入的频道号
                    mProgramNumber.setVisibility(View.GONE);
                    break;
                case MSG_LOAD_HIDE:
                case MSG_VIDEO_PLAY:
                    DismissLoading();
                    break;
                case MSG_REFRESH_EPG: {
                    LogUtil.d(TAG, "MSG_REFRESH_EPG");
                    mHandler.sendEmptyMessage(8);
                }
                break;
                case MSG_CLEAR_VOLUME:
                    if (mViewVolumeFloat != null && mViewVolumeFloat.isShowing()) {
                        mViewVolumeFloat.dismiss();
                        mViewVolumeFloat = null;
                    }
                    break;
                case MSG_CLEAR_CHANNEL_PLAY:
                    if (mHandler != null) {
                        mHandler.removeMessages(MSG_CLEAR_CHANNEL_SELECT);
                    }
                    break;
                // findChannel returns a position in mAllChannelList, which is group 0's list, so
                // mChListData is refilled from group 0 before that position is used. Outside PiP
                // mode the main player tunes and the list closes. In PiP mode the small player
                // tunes and the list stays open.
                case MSG_START_PLAY_CHANNEL: {
                    final String channelId = (String) msg.obj;
                    int pos = findChannel(channelId);
                    if (!mPipMode) {
                        if (pos > -1) {
                            mChListData.clear();
                            mChListData.addAll(mAllCatagoryList.get(mEngGroupName.get(0)));
                            mChannelIndex = pos;
                            mCurGroupIndex = 0;
                            tmpCurGroupIndex = 0;
                            start_play(pos);
                        }
                        HideChannelList();
                    } else {
                        if (pos > -1) {
                            mChListData.clear();
                            mChListData.addAll(mAllCatagoryList.get(mEngGroupName.get(0)));
                            mPipChannelIndex = pos;
                            mPipGroupIndex = tmpCurGroupIndex;
                            start_play_small_video(mChListData.get(pos));
                        }
                    }
                }
                break;
                // arg1 is a position in mChListData, arg2 the programme's position in the day list
                // in obj.
                case MSG_PLAY_EPG: {
                    int pos = msg.arg1;
                    int itemPos = msg.arg2;
                    @SuppressWarnings("unchecked")
                    List<LiveEpg> dayEpgs = (List<LiveEpg>) msg.obj;
                    if (pos >= 0 && pos < mChListData.size()) {
                        ChBean chBean = mChListData.get(pos);
                        startEpgPlayActivity(chBean, pos, dayEpgs, itemPos);
                    }
                    HideChannelList();
                }
                break;
                case MSG_DELAY_HIDE_MENU_PAGE:
                    DelayHideChannelList();
                    break;
                // Rows in mMenuList were added in mFragments order, so the current page's index is
                // also its row.
                case 40: // UP on the first category
                case MSG_TOP_MENU_ITEM_FOCUS:
                    mMenuList.getChildAt(mFragments.indexOf(mCurrentFragment)).requestFocus();
                    break;
                case MSG_MENU_ITEM_FOCUS:
                    ((MenuFragment) mFragments.get(1)).setFocus(0);
                    break;
                case MSG_TOP_MENU_SHOW:
                    mMenuList.setVisibility(View.VISIBLE);
                    break;
                // Runs every second, re-queuing itself. A reminder whose time window contains now
                // shows a dialog and is removed, so it fires only once; expired ones are removed
                // silently. The play button searches only the current group, so it does nothing
                // for a channel outside that group and the dialog stays open. One EventBus event
                // is posted per pass that removed anything.
                case MSG_CHECK_SUBSCRIBE: { // 订阅查询
                    long now = System.currentTimeMillis();
                    List<Integer> removeList = new ArrayList<>();
                    synchronized (mSubscribeList) {
                        if (mSubscribeList.size() > 0) {
                            int size = mSubscribeList.size();
                            for (int i = 0; i < size; i++) {
                                if (mSubscribeList.get(i).getStart() <= now && mSubscribeList.get(i).getEnd() > now) {
                                    LogUtil.d(TAG, "now:" + now + " start:" + mSubscribeList.get(i).getStart() + " end:" + mSubscribeList.get(i).getEnd());
                                    final SubscribePlayDialog dialog = new SubscribePlayDialog(MainActivity.this, R.style.dialog, mSubscribeList.get(i).getName());
                                    final String schid = mSubscribeList.get(i).getCh_id();
                                    removeList.add(i);
                                    dialog.setPositiveButtonListener(new SubscribePlayDialog.DialogButtonListener() {
                                        @Override
                                        public void onClick(Dialog dlg, View v) {
                                            final int size = mChListData.size();
                                            for (int i = 0; i < size; ++i) {
                                                if (mChListData.get(i).getChannel_id().equals(schid)) {
                                                    start_play(i);
                                                    dialog.dismiss();
                                                }
                                            }
                                        }
                                    });

                                    dialog.setNegativeButtonListener(new SubscribePlayDialog.DialogButtonListener() {
                                        @Override
                                        public void onClick(Dialog dlg, View v) {
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.show();
                                } else if (mSubscribeList.get(i).getEnd() <= now) {
                                    removeList.add(i);
                                }
                            }
                            if (removeList.size() > 0) {
                                // 从后往前删除，避免下标错位
                                for (int j = removeList.size() - 1; j >= 0; --j) {
                                    int index = removeList.get(j);
                                    vodDao.deleteSubscribeItemById(mSubscribeList.get(index).getEpg_id());
                                    mSubscribeList.remove(index);
                                }
                                //通知一次List变化
                                EventBus.getDefault().post(new EventBusType());
                            }
                        }
                    }
                    mHandler.sendEmptyMessageDelayed(MSG_CHECK_SUBSCRIBE, 1 * 1000);
                }
                break;
                // Adds are made under the activity's monitor, the same one MSG_DEL_SUBSCRIBE_ITEM
                // takes.
                case MSG_ADD_SUSCRIBE_ITEM: {
                    SubscribeItem item = (SubscribeItem) msg.obj;
                    synchronized (MainActivity.this) {
                        mSubscribeList.add(item);
                    }
                }
                break;
                case MSG_DEL_SUBSCRIBE_ITEM: { // 删除订阅epg
                    String id = (String) msg.obj;
                    synchronized (MainActivity.this) {
                        for (int i = 0; i < mSubscribeList.size(); i++) {
                            if (mSubscribeList.get(i).getEpg_id().equals(id)) {
                                mSubscribeList.remove(i);
                                break;
                            }
                        }
                    }
                }
                break;
                // Appends every adult category to the list without checking whether it is already
                // there.
                case MSG_SHOW_ADULT_CHANNEL: {
                    if (mAdultCategoryList != null && mAdultCategoryList.size() > 0) {
                        for (Map.Entry<String, CatagoryBean> entry : mAdultCategoryList.entrySet()) {
                            LogUtil.d(TAG, "key = " + entry.getKey() + ", value = " + String.valueOf(entry.getValue()));
                            mCategorylist.add(entry.getValue());
                        }
                    }
                }
                break;
                // Adds one category unless its id is already listed, and loads its channels from
                // the database into the group map.
                case MSG_ADD_ADULT_CHANNEL: { // 过滤成人频道 一次只有一个
                    CatagoryBean bean = (CatagoryBean) msg.obj;
                    //以category_id为准遍历
                    boolean isSame = false;
                    for (int i = 0; i < mCategorylist.size(); ++i) {
                        if (bean.getId().equals(mCategorylist.get(i).getId())) {
                            isSame = true;
                            break;
                        }
                    }
                    if (isSame == false) {
                        List<ChBean> list = vodDao.queryChBeanByCategoryId(bean.getId());
                        if (list != null) {
                            mAllCatagoryList.put(bean.getId(), list);
                        }
                        mCategorylist.add(bean);
                    }
                }
                break;

                // Removes the listed category with the same id, along with its channel group; an
                // unlisted id does nothing.
                case MSG_DEL_ADULT_CHANNEL: { // 逆向过程，只有一个分类
                    int p = -1;
                    CatagoryBean bean = (CatagoryBean) msg.obj;
                    for (int i = 0; i < mCategorylist.size(); ++i) {
                        if (bean.getId().equals(mCategorylist.get(i).getId())) {
                            p = i;
                            break;
                        }
                    }
                    if (p != -1) {
                        mAllCatagoryList.remove(bean.getId());
                        mCategorylist.remove(p);
                    }
                }
                break;
                // Merges programmes for one channel, taken from the first item. A programme with a
                // known epg id updates the stored entry: description and subtitle only when
                // non-empty, and the channel number only when it differs from the channel id. A
                // programme with a new epg id is appended. When any item is dated today,
                // MSG_NEW_EPG1 refreshes what is shown for that channel.
                case MSG_NEW_EPG: { // 合并新获取的EPG
                    @SuppressWarnings("unchecked")
                    List<LiveEpg> liveEpgs = (ArrayList<LiveEpg>) msg.obj;
                    if (liveEpgs != null && liveEpgs.size() > 0) {
                        String today = mSdf.format(new Date());
                        boolean fresh = false;
                        String channel_id = liveEpgs.get(0).getChannel_id();
                        synchronized (mAllChannelEpgList) {
                            if (mAllChannelEpgList.get(channel_id) == null) {
                                mAllChannelEpgList.put(channel_id, new HashMap<String, List<LiveEpg>>());
                            }
                            Map<String, List<LiveEpg>> channelEpgMap = mAllChannelEpgList.get(channel_id);
                            int size = liveEpgs.size();
                            for (int k = 0; k < size; k++) {
                                String date1 = liveEpgs.get(k).getDate();
                                if (channelEpgMap.get(date1) == null) {
                                    channelEpgMap.put(date1, new ArrayList<LiveEpg>());
                                }
                                List<LiveEpg> list1 = channelEpgMap.get(date1);
                                boolean same = false;
                                for (int n = 0; n < list1.size(); n++) {
                                    LiveEpg localEpg = list1.get(n);
                                    LiveEpg newEpg = liveEpgs.get(k);
                                    if (localEpg.getEpg_id().equals(newEpg.getEpg_id())) {
                                        same = true;
                                        localEpg.setDate(newEpg.getDate());
                                        if (newEpg.getEpg_description() != null && !newEpg.getEpg_description().isEmpty()) {
                                            localEpg.setEpg_description(newEpg.getEpg_description());
                                        }
                                        if (newEpg.getEpg_subtitle() != null && !newEpg.getEpg_subtitle().isEmpty()) {
                                            localEpg.setEpg_subtitle(newEpg.getEpg_subtitle());
                                        }
                                        if (newEpg.getMedia_code() != null
                                                && !newEpg.getMedia_code().equals("00000000-0000-0000-0000-000000000000")) {
                                            localEpg.setMedia_code(newEpg.getMedia_code());
                                        }
                                        if (!newEpg.getChannel_number().equals(newEpg.getChannel_id())) {
                                            localEpg.setChannel_number(newEpg.getChannel_number());
                                        }
                                        break;
                                    }
                                }
                                if (!same) {
                                    channelEpgMap.get(date1).add(liveEpgs.get(k));
                                }
                                if (date1.equals(today)) {
                                    fresh = true;
                                }
                            }
                        }
                        if (fresh) {
                            Message m = mHandler.obtainMessage();
                            m.what = MSG_NEW_EPG1;
                            m.obj = channel_id;
                            mHandler.sendMessage(m);
                        }
                    }
                }
                break;
                // Finds the channel's current and next programme for today under the map's lock.
                // The channel fragment and, when this is the playing channel, the info bar are
                // updated after the lock is released. A channel with no current programme changes
                // nothing.
                case MSG_NEW_EPG1: { // 刷新某频道当前节目
                    String chid = (String) msg.obj;
                    LiveEpg liveEpg = null;
                    LiveEpg nextEpg = null;
                    synchronized (mAllChannelEpgList) {
                        if ((mAllChannelEpgList.get(chid) != null) &&
                                (mAllChannelEpgList.get(chid).get(mSdf.format(new Date())) != null) &&
                                (mAllChannelEpgList.get(chid).get(mSdf.format(new Date())).size() > 0)) {
                            List<LiveEpg> todayEpgs = mAllChannelEpgList.get(chid).get(mSdf.format(new Date()));
                            int epos = getCurrentEpg(todayEpgs);
                            if (epos >= 0) {
                                liveEpg = todayEpgs.get(epos);
                            }
                            if (epos + 1 < todayEpgs.size()) {
                                nextEpg = todayEpgs.get(epos + 1);
                            }
                        }
                    }
                    if (liveEpg != null) {
                        if (mChannelFragment != null) {
                            mChannelFragment.freshChannelEpg(chid, liveEpg);
                        }
                        if (mCurChannelIndex < mChListData.size()) {
                            String channelid = mChListData.get(mCurChannelIndex).getChannel_id();
                            if (channelid.equals(chid)) {
                                showProgress();
                                mCurrentEpg.setText(liveEpg.getEpg_title());
                                if (nextEpg != null) {
                                    mNextEpg.setText(nextEpg.getEpg_title());
                                }
                            }
                        }
                    }
                }
                break;
                // Searches "all channels" by id. mCategorylist.get(0) is the local "all channels"
                // group, whose id is the same string used as its key, so the list fetched is
                // mAllChannelList and the position found indexes it.
                case MSG_PLAY_CHANNEL_ID: { // 按频道id播放
                    String channel_id = (String) msg.obj;
                    int pos = -1;
                    if (channel_id != null) {
                        int size = mAllChannelList.size();
                        for (int i = 0; i < size; i++) {
                            if (mAllChannelList.get(i).getChannel_id().equals(channel_id)) {
                                pos = i;
                                break;
                            }
                        }
                        if (pos != -1) {
                            List<ChBean> list = mAllCatagoryList.get(mCategorylist.get(0).getId());
                            if (list != null) {
                                mChListData.clear();
                                mChListData.addAll(list);
                                mCurChannelIndex = pos;
                                mChannelIndex = pos;
                                mCurGroupIndex = 0;
                                tmpCurGroupIndex = 0;
                                if (mChannelFragment != null) {
                                    mChannelFragment.freshChannelList();
                                }
                            }
                            start_play(pos);
                        }
                        HideChannelList();
                    }
                }
                break;
                // arg1 indexes the current mChListData. In PiP mode the browsed group is recorded
                // for the PiP channel, and tmpCurGroupIndex is set back to the main group so the
                // main player's group does not change.
                case MSG_START_PLAY_CHANNEL_BY_INDEX: {
                    int channel_index = msg.arg1;
                    if (!mPipMode) {
                        mChannelIndex = channel_index;
                        HideChannelList();
                        start_play(channel_index);
                    } else {
                        mPipChannelIndex = channel_index;
                        mPipGroupIndex = tmpCurGroupIndex;
                        tmpCurGroupIndex = mCurGroupIndex;
                        start_play_small_video(mChListData.get(channel_index));
                    }
                }
                break;
                // The player seeks by distance behind live, and 0 means live. A 60-minute
                // programme that began 40 minutes ago, sought to progress 2500, gives t = start +
                // 900,000 and d = 2,400,000 - 900,000 = 1,500,000 ms behind live, at most
                // 12,600,000.
                case 84: { // 时移seek
                    if (mVKPlayer != null) {
                        int progress = (int) msg.obj;
                        mCurDuration = (long) ((progress / SeekBar_MAX) * (mDuration / 1000.0F)) * 1000;
                        long t = mCurDuration + mStartTime;
                        long nt = new Date().getTime();
                        if (t < nt) {
                            long d = nt - t;
                            if (d > TIMESHIFT_MAX_DURATION) {
                                d = TIMESHIFT_MAX_DURATION;
                            }
                            mVKPlayer.seekTo((int) d);
                        } else {
                            //回到直播
                            if (mTimeShiftMode) {
                                if (mTimeShiftBg != null) {
                                    mTimeShiftBg.setVisibility(View.GONE);
                                }
                                mVKPlayer.seekTo(0L);
                            }
                        }
                    }
                }
                break;
                // Repeats every 15 minutes once the host is resolved; before that it retries every
                // 5 seconds.
                case 85: {  // 定时获取回看EPG
                    int t = 5 * 1000;
                    if (mEpgIPParse) {
                        getTvodEpgTask();
                        t = 15 * 60 * 1000;   //15m
                    }
                    mHandler.removeMessages(85);
                    mHandler.sendEmptyMessageDelayed(85, t);
                }
                break;
                // Sent after loadEpg finishes. It walks every channel with stored guides and
                // pushes today's current programme to the channel fragment, and to the info bar
                // for the playing channel.
                case 86: { // 刷新所有频道的当前节目
                    synchronized (mAllChannelEpgList) {
                        for (String in : mAllChannelEpgList.keySet()) {
                            Map<String, List<LiveEpg>> maps = mAllChannelEpgList.get(in);
                            if (maps != null) {
                                LiveEpg liveEpg = null;
                                LiveEpg nextEpg = null;
                                if ((maps.get(mSdf.format(new Date())) != null) && maps.get(mSdf.format(new Date())).size() > 0) {
                                    List<LiveEpg> todayEpgs = maps.get(mSdf.format(new Date()));
                                    int epos = getCurrentEpg(todayEpgs);
                                    if (epos >= 0) {
                                        liveEpg = todayEpgs.get(epos);
                                    }
                                    if (epos + 1 < todayEpgs.size()) {
                                        nextEpg = todayEpgs.get(epos + 1);
                                    }
                                }
                                if (liveEpg != null) {
                                    if (mChannelFragment != null) {
                                        mChannelFragment.freshChannelEpg(in, liveEpg);
                                    }
                                    if (mCurChannelIndex < mChListData.size()) {
                                        String channelid = mChListData.get(mCurChannelIndex).getChannel_id();
                                        if (channelid.equals(in)) {
                                            showProgress();
                                            mCurrentEpg.setText(liveEpg.getEpg_title());
                                            if (nextEpg != null) {
                                                mNextEpg.setText(nextEpg.getEpg_title());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;
                case 200:
                case 201:
                // One notice window is created and reused; each message replaces its text and
                // shows it if hidden.
                case 202: { // 显示通知
                    mHandler.removeCallbacks(mClearFloatWindow);
                    String msgStr = (String) msg.obj;
                    LogUtil.d(TAG, ">>>>>>>>>>>>>>>>>msg=" + msg);
                    if (mNoticeDialog == null) {
                        mNoticeDialog = new NoticeWindow(MainActivity.this, R.style.Exitdialog, msgStr);
                    }
                    mNoticeDialog.setNoticeContent(msgStr);
                    if (!mNoticeDialog.isShowing()) {
                        mNoticeDialog.show();
                    }
                }
                break;
                case 203: { // 延时关闭通知
                    mHandler.postDelayed(mClearFloatWindow, 5000);
                }
                break;
                default:
                    break;
            }
        }
    };

    private final Runnable RHideChannelList = new Runnable() {
        public void run() {
            HideChannelList();
        }
    };


    private final Runnable RHideInfoBar = new Runnable() {
        public void run() {
            HideInfoBar(true);
        }
    };

    private Runnable delayHidePipWin = new Runnable() {
        @Override
        public void run() {
            HidePipWinDialog();
        }
    };

    /**
     * Uses the same action strings that downloadApkThread broadcasts. A completed download is
     * handed to installApk, whose package check runs before installing.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("HomeActivity.download.compelet")) {
                LogUtil.i(TAG, "DOWNLOAD_ACTION_COMPELETE!!!");
                ApkInfoItem infoItem = (ApkInfoItem) intent.getSerializableExtra("apk");
                installApk(infoItem);
            } else if (intent.getAction().equals("HomeActivity.download.failed")) {
                LogUtil.i(TAG, "DOWNLOAD_ACTION_FAILED!!!");
            }
        }

    };

    /**
     * A separate handler from mHandler, so the purge in onPause does not drop a pending number
     * entry.
     */
    private Timer mSwitchTimer = null; // 9988's channel auto-switch, stopped by 9999
    private Handler mProgNoTimerHandler = new Handler();
    /**
     * Runs 1500 ms after the last digit. A number matching a channel in the current group tunes
     * it. An unmatched 9988 starts a timer that, after 2 seconds and then every 60 seconds, moves
     * to the next channel with wrap-around, and 9999 cancels it. Any other unmatched number, or 0,
     * shows the invalid-number toast. Typed digits are then reset.
     */
    private Runnable mProgNoTimerRunnable = new Runnable() {
        @Override
        public void run() {
            if (mIsNumberKeyDown) {
                if (mChListData != null) {
                    int pos = findChannelNumber(mUserInputProgNumber);
                    if (pos == -1) {
                        mChannelNumber = mUserInputProgNumber + "";
                        if (mChannelNumber.equals("9988")) {
                            // 每分钟自动切换到下一个频道
                            Timer timer = mSwitchTimer = new Timer(true);
                            TimerTask task = new TimerTask() {
                                public void run() {
                                    // TimerTask runs on the Timer's own thread, so the channel
                                    // change is posted to the UI thread.
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                    if (++mChannelIndex > (mChListData.size() - 1)) {
                                        mChannelIndex = 0;
                                    }
                                    start_play(mChannelIndex);
                                    ShowInfoBar();
                                        }
                                    });
                                }
                            };
                            timer.schedule(task, 2000, 60000);
                        } else if (mChannelNumber.equals("9999")) {
                            Timer timer = mSwitchTimer;
                            if (timer != null) {
                                timer.cancel();
                            }
                        } else {
                            tip_invalid_pro_number();
                        }

                    } else if (mUserInputProgNumber == 0) {
                        tip_invalid_pro_number();
                    } else if (pos >= 0) {
                        if (pos < mChListData.size()) {
                            mChannelIndex = pos;
                            LogUtil.d(TAG, "mChannelIndex:" + mChannelIndex);
                            start_play(mChannelIndex);
                            ShowInfoBar();
                        } else {
                            tip_invalid_pro_number();
                        }
                    } else {
                        tip_invalid_pro_number();
                    }
                    mUserInputProgNumber = 0;
                    mIsNumberKeyDown = false;
                }
            }
            if (mProgNoTimerHandler != null) {
                mProgNoTimerHandler.removeCallbacks(mProgNoTimerRunnable);
            }
        }
    };

    private long mKeyRelease = 0;

    private StringBuilder mKeySerial = new StringBuilder();


    private boolean mInfoBarShow = false;
    private boolean mHubSee = false;


    /**
     * Posted on mHandler with a 5-minute delay after a version check finds nothing new to fetch.
     */
    private Runnable mCheckUpdate = new Runnable() {

        @Override
        public void run() {
            if (getApkInfoPresenter != null) {
                getApkInfoPresenter.requestData(false);
            }
        }

    };

    /**
     * Focuses the first row of mRecyclerView. If that row is not laid out yet it tries once more
     * after 500 ms.
     */
    private Runnable mGetFocus = new Runnable() {
        public void run() {
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(0);
                    if (viewHolder != null) {
                        viewHolder.itemView.requestFocus();
                    } else {
                        mRecyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mRecyclerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(0);
                                        if (viewHolder != null) {
                                            viewHolder.itemView.requestFocus();
                                        }
                                    }
                                });
                            }
                        }, 500);
                    }
                }
            });
        }
    };

}
