/*
 * Reaches each page under the main screen's top menu with remote keys and checks what it shows,
 * plays and stores: favourites, subscriptions, the search keyboard, the soccer schedule, the
 * parental lock and the info page with update check and feedback. Each test begins in start with a
 * fresh activity and a failing update address, then open walks the key path to a page by its row
 * number. Text helpers gather every TextView's text under a view to compare focused rows. The last
 * test binds adapters directly to show a rebound row clears its icon and texts, and that a failed
 * image load leaves no drawable.
 */
package com.dorravik.sports.ui;

import static android.view.KeyEvent.KEYCODE_0;
import static android.view.KeyEvent.KEYCODE_1;
import static android.view.KeyEvent.KEYCODE_8;
import static android.view.KeyEvent.KEYCODE_DEL;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_DPAD_UP;
import static android.view.KeyEvent.KEYCODE_MENU;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.branenor.util.Utils;
import com.dorravik.sports.AppHost;
import com.dorravik.sports.R;
import com.dorravik.sports.adapter.AdultCategoryAdapter;
import com.dorravik.sports.adapter.FavChannelAdapter;
import com.dorravik.sports.adapter.SearchReslutAdapter;
import com.dorravik.sports.adapter.SoccerItemAdapter;
import com.dorravik.sports.bean.CatagoryBean;
import com.dorravik.sports.bean.ChBean;
import com.dorravik.sports.bean.SoccerInfo;
import com.dorravik.sports.bean.SubscribeItem;
import com.dorravik.sports.db.VodDao;
import com.dorravik.sports.utils.ConfigSpUtil;
import com.dorravik.sports.utils.ImageLoaderUtil;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The menu screens, each reached from the main screen's top menu (OK opens the
 * channel list, LEFT its categories, UP on the first category the top menu).
 */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {
    /**
     * Rows of the top menu's column, passed to open as the number of DOWN presses; CHANNELS is row
     * 0.
     */
    private static final int CHANNELS = 0, MENU = 1, SEARCH = 2, SOCCER = 3;
    private MainActivity act;
    private final VodDao dao = VodDao.newInstances();

    @Before
    public void start() throws Exception {
        // No self-update at start: its download would run beside these tests.
        System.setProperty("portal.update.url", "http://" + AppHost.HOST + ":1");
        // A static that outlives the activity: a fresh start, as after the process ended.
        ReflectionHelpers.setStaticField(MainActivity.class, "ready", false);
        // The 4000 ms run lets the start's portal fetches and first playback finish before any key
        // is pressed.
        act = AppHost.startMain();
        AppHost.run(4000);
    }

    /** Reaches a page from the top menu and enters it. */
    private void open(int row) {
        // From the top menu, DOWN row times picks the page and RIGHT enters it; open(SOCCER)
        // presses DOWN three times.
        AppHost.press(act, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_UP);
        for (int i = 0; i < row; i++) AppHost.press(act, KEYCODE_DPAD_DOWN);
        AppHost.press(act, KEYCODE_DPAD_RIGHT);
        AppHost.run(1000);
    }

    private String playing() {
        // Id of the playing channel, read from the shown channel list at the current index.
        return act.mChListData.get(act.mCurChannelIndex).getChannel_id();
    }

    /**
     * Joins with spaces the text of every TextView in the view's subtree, in depth-first order;
     * views that are neither add nothing.
     */
    private static String text(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return String.join(" ", out);
    }

    private static void collect(View v, List<String> out) {
        // A TextView adds its text; a ViewGroup passes the walk on to each child in order.
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), out);
        }
    }

    private String focused() {
        return text(act.getWindow().getDecorView().findFocus());
    }

    private int rows(int list) {
        return ((RecyclerView) act.findViewById(list)).getAdapter().getItemCount();
    }

    @Test
    public void favourites() {
        // CENTER opens the channel list on the playing channel's row; MENU then marks that row as
        // a favourite, in memory and in the database.
        AppHost.press(act, KEYCODE_DPAD_CENTER);
        ChBean channel = act.mChListData.get(act.mCurChannelIndex);
        AppHost.press(act, KEYCODE_MENU);
        assertEquals(channel, act.mFavListData.get(0));
        assertEquals(channel.getChannel_id(), dao.queryFavChBeans().get(0).getChannel_id());
        // The second category is Favorite, and its list holds the one marked channel.
        AppHost.press(act, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_DOWN);
        assertEquals("Favorite", focused());
        assertEquals(1, rows(R.id.channel_list));
        // These keys go to the favourites page, whose focused row is the marked channel and whose
        // counter reads 1/1.
        AppHost.press(act, KEYCODE_DPAD_UP, KEYCODE_DPAD_UP, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT);
        assertTrue(focused(), focused().contains(channel.getTitle()));
        assertTrue(AppHost.texts(act).contains("1/1"));
        // CENTER there removes the favourite from the page, the counter, the activity list and the
        // database.
        AppHost.press(act, KEYCODE_DPAD_CENTER);
        assertEquals(0, rows(R.id.fav_channel_list));
        assertTrue(AppHost.texts(act).contains("0/0"));
        assertTrue(act.mFavListData.isEmpty());
        List<ChBean> stored = dao.queryFavChBeans();
        assertTrue(stored == null || stored.isEmpty());
    }

    @Test
    public void subscriptionList() {
        // Two subscriptions on channel 102, starting one and two hours ahead and each 30 minutes
        // long, are stored and added to the activity's list.
        for (int i = 1; i <= 2; i++) {
            SubscribeItem item = new SubscribeItem();
            item.setEpg_id("e" + i);
            item.setName("Match " + i);
            item.setCh_id("102");
            item.setStart(System.currentTimeMillis() + i * 3600_000L);
            item.setEnd(item.getStart() + 1800_000L);
            dao.insertSubscribeItem(item);
            act.mSubscribeList.add(item);
        }
        // The second tab of the menu page lists subscriptions; RIGHT enters it on the first row.
        open(MENU);
        AppHost.press(act, KEYCODE_DPAD_DOWN);
        AppHost.run(1000);
        AppHost.press(act, KEYCODE_DPAD_RIGHT);
        assertTrue(AppHost.texts(act).contains("Match 2"));
        assertTrue(focused(), focused().contains("Match 1"));
        // CENTER on a row deletes its subscription from the page, the database and the list, and
        // focus moves to the next row.
        AppHost.press(act, KEYCODE_DPAD_CENTER);
        assertEquals(1, rows(R.id.subscribe_list));
        assertTrue(focused(), focused().contains("Match 2"));
        assertEquals(null, dao.querySubscribeById("e1"));
        assertEquals(1, dao.queryAllSubscribe().size());
        assertEquals("e2", act.mSubscribeList.get(0).getEpg_id());
        assertEquals(1, act.mSubscribeList.size());
        // A row whose subscription is no longer stored leaves the shown list too.
        dao.deleteSubscribeItemById("e2");
        // CENTER on a row whose subscription is gone from the database removes the row from the
        // page, and e2 is stored again.
        AppHost.press(act, KEYCODE_DPAD_CENTER);
        assertFalse(AppHost.texts(act).contains("Match 2"));
        assertEquals("e2", dao.querySubscribeById("e2").getEpg_id());
    }

    @Test
    public void search() {
        open(SEARCH);
        // Focus starts on the keyboard's first key.
        assertEquals("A", focused());
        // H is below B on the six-column keyboard, N below H; R ends N's row.
        AppHost.press(act, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
        // Typing "HN" leaves one matching channel.
        assertEquals("HN", ((TextView) act.findViewById(R.id.search_input)).getText().toString());
        assertEquals(1, rows(R.id.channel_result));
        // Five RIGHTs leave the keyboard and reach that channel's row.
        AppHost.press(act, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT);
        assertTrue(focused(), focused().contains("湖南卫视"));
        // LEFT goes back to the key it came from, and RIGHT to the result again.
        AppHost.press(act, KEYCODE_DPAD_LEFT);
        // R ends N's row, so it is the key LEFT returns to.
        assertEquals("R", focused());
        AppHost.press(act, KEYCODE_DPAD_RIGHT);
        // CENTER on a result plays it and hides the channel list.
        AppHost.press(act, KEYCODE_DPAD_CENTER);
        AppHost.run(1000);
        assertEquals("201", playing());
        assertEquals(View.GONE, act.findViewById(R.id.channel_re).getVisibility());
    }

    @Test
    public void soccer() {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        // A busy day: more matches today, after the daily one, than the list shows at once.
        List<SoccerInfo> busy = dao.querySoccersByTitleDate(null, today);
        // Ten matches from 21:00 to 21:09 on channel 102 are added to today's stored ones and
        // saved together.
        for (int i = 0; i < 10; i++) busy.add(new Gson().fromJson("{\"game_title\": \"英超\", \"channel_id\": \"102\", \"start_time\": \"21:0" + i + "\", \"date\": \"" + today + "\"}", SoccerInfo.class));
        dao.addAllSoccer(today, busy);
        open(SOCCER);
        assertEquals("All channels", focused());
        // The stand-in's Premier League match is daily.
        assertTrue(AppHost.texts(act).contains("曼联"));
        // The list shows every match stored for today.
        assertEquals(dao.querySoccersByTitleDate(null, today).size(), rows(R.id.soccer_list));
        // The top button (RIGHT from a match) scrolls the list back to its first row on OK.
        RecyclerView list = act.findViewById(R.id.soccer_list);
        // DOWN to the first match, RIGHT to the top button; scrolling to the last row makes upward
        // scrolling possible, and CENTER must undo it.
        AppHost.press(act, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT);
        list.scrollToPosition(rows(R.id.soccer_list) - 1);
        AppHost.run(300);
        assertTrue(list.canScrollVertically(-1));
        AppHost.press(act, KEYCODE_DPAD_CENTER);
        assertFalse(list.canScrollVertically(-1));
        AppHost.press(act, KEYCODE_DPAD_UP);
        assertEquals("All channels", focused());
        // Another day: the next Tuesday or Wednesday, when the Champions League plays too.
        Calendar day = Calendar.getInstance();
        // LEFT moves to the date column, and each DOWN moves one day on; the loop runs at least
        // once, so starting on a Tuesday it stops on the Wednesday after.
        AppHost.press(act, KEYCODE_DPAD_LEFT);
        do {
            day.add(Calendar.DATE, 1);
            AppHost.press(act, KEYCODE_DPAD_DOWN);
        } while (day.get(Calendar.DAY_OF_WEEK) != Calendar.TUESDAY && day.get(Calendar.DAY_OF_WEEK) != Calendar.WEDNESDAY);
        assertTrue(AppHost.texts(act).contains("拜仁"));
        assertTrue(AppHost.texts(act).contains("曼联"));
        // A category: the Champions League alone.
        AppHost.press(act, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_UP);
        // The category tabs are walked to the right, at most five times, until "欧冠" has focus.
        for (int i = 0; i < 5 && !focused().equals("欧冠"); i++) AppHost.press(act, KEYCODE_DPAD_RIGHT);
        // That category shows its one match alone.
        assertEquals(1, rows(R.id.soccer_list));
        assertFalse(AppHost.texts(act).contains("曼联"));
        // CENTER on the match plays its channel, 102, and hides the channel list.
        AppHost.press(act, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
        AppHost.run(1000);
        assertEquals("102", playing());
        assertEquals(View.GONE, act.findViewById(R.id.channel_re).getVisibility());
    }

    /**
     * Finds category "4" in a list, or null when the list leaves it out.
     */
    private CatagoryBean adult(List<CatagoryBean> list) {
        for (CatagoryBean bean : list) if (bean.getId().equals("4")) return bean;
        return null;
    }

    @Test
    public void parentalLock() {
        // A box whose lock password was set.
        ConfigSpUtil.putParaStr("PASSWORD", "0808");
        // The third tab of the menu page is the lock; RIGHT enters its password input.
        open(MENU);
        AppHost.press(act, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT);
        // "18" differs from the stored "0808": a toast, and the category list stays hidden.
        AppHost.press(act, KEYCODE_1, KEYCODE_8, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, act.findViewById(R.id.lock_categories_re).getVisibility());
        // Two DELs clear "18" before "0808" is typed; the list opens with the category focused.
        AppHost.press(act, KEYCODE_DPAD_UP, KEYCODE_DEL, KEYCODE_DEL, KEYCODE_0, KEYCODE_8, KEYCODE_0, KEYCODE_8, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
        assertTrue(focused(), focused().contains("成人"));
        // CENTER toggles the lock: the first press stores it and drops the category from the shown
        // list; the second clears it and restores the category with its first channel, 91.
        AppHost.press(act, KEYCODE_DPAD_CENTER);
        assertTrue(adult(dao.queryCategoryBeanAll()).isLock());
        assertEquals(null, adult(act.mCategorylist));
        AppHost.press(act, KEYCODE_DPAD_CENTER);
        assertFalse(adult(dao.queryCategoryBeanAll()).isLock());
        assertEquals("91", act.mAllCatagoryList.get("4").get(0).getChannel_number());
        assertTrue(adult(act.mCategorylist) != null);
        // LEFT goes back to the tab, then to the top menu's row.
        AppHost.press(act, KEYCODE_DPAD_LEFT);
        assertEquals("Lock", focused());
        AppHost.press(act, KEYCODE_DPAD_LEFT);
        assertEquals("Menu", focused());
    }

    @Test
    public void lockPasswordSetFirst() {
        // With no password stored, the page asks for one and stores whatever is typed, here "18",
        // then opens the category list.
        open(MENU);
        AppHost.press(act, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT);
        assertTrue(AppHost.texts(act).contains("Set a lock password"));
        AppHost.press(act, KEYCODE_1, KEYCODE_8, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
        assertEquals("18", ConfigSpUtil.getParaStr("PASSWORD"));
        AppHost.press(act, KEYCODE_DPAD_CENTER);
        assertTrue(focused(), focused().contains("成人"));
    }

    @Test
    public void infoUpdateFeedback() throws Exception {
        open(MENU);
        // The fourth tab is the info page, showing the version, both MACs and the update button.
        AppHost.press(act, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT);
        List<String> texts = AppHost.texts(act);
        assertTrue(texts.contains("Version: 1.0"));
        assertTrue(texts.contains(Utils.getMac()));
        assertTrue(texts.contains(Utils.getMac1()));
        assertEquals("Check for updates", focused());
        // The update address now points at the portal host, whose app data gives versioncode 2,
        // newer than the app's.
        System.setProperty("portal.update.url", "http://" + AppHost.HOST);
        AppHost.press(act, KEYCODE_DPAD_CENTER);
        AppHost.run(1000);
        assertEquals("A new version is available", ShadowToast.getTextOfLatestToast());
        // The stand-in reads its data on each request: the same version as the app's is newest.
        File data = new File("stubs/portal/app.json");
        // The original bytes are written back in finally, so a failing press does not leave the
        // edited file for later runs.
        byte[] saved = Files.readAllBytes(data.toPath());
        try {
            // The regex takes versioncode 2 with or without quotes and any spaces after the colon,
            // and writes "1".
            Files.write(data.toPath(), new String(saved, "UTF-8").replaceAll("\"versioncode\": *\"?2\"?", "\"versioncode\": \"1\"").getBytes("UTF-8"));
            AppHost.press(act, KEYCODE_DPAD_CENTER);
            AppHost.run(1000);
        } finally {
            Files.write(data.toPath(), saved);
        }
        assertEquals("Current Version is the newest.", ShadowToast.getTextOfLatestToast());
        // A failed check (no such page) shows its error code, on the main thread.
        System.setProperty("portal.update.url", "http://" + AppHost.HOST + "/none");
        // The toast count before the press shows the failed check toasts exactly once, with the
        // code 500 as text.
        int toasts = ShadowToast.shownToastCount();
        AppHost.press(act, KEYCODE_DPAD_CENTER);
        AppHost.run(1000);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("500", ShadowToast.getTextOfLatestToast());
        // RIGHT to the feedback button, CENTER opens its popup; keys go to the popup's root, and
        // 5000 ms lets the report send.
        AppHost.press(act, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
        PopupWindow popup = Shadows.shadowOf(act.getApplication()).getLatestPopupWindow();
        View window = popup.getContentView().getRootView();
        AppHost.press(window, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
        AppHost.run(5000);
        assertTrue(text(window).contains("Report sent, thank you"));
    }

    /** A holder showing row 0 with its icon loaded, as a scroll hands it on to another row. */
    private RecyclerView.ViewHolder shown(RecyclerView.Adapter adapter, int icon) {
        // A throwaway list serves as the parent for creating the holder; the icon is set red so
        // that a rebind must clear it.
        RecyclerView list = new RecyclerView(act);
        list.setLayoutManager(new LinearLayoutManager(act));
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, 0);
        ((ImageView) holder.itemView.findViewById(icon)).setImageDrawable(new ColorDrawable(Color.RED));
        return holder;
    }

    /** Binds row 1 into the holder, as a scroll does. */
    private static void rebind(RecyclerView.Adapter adapter, RecyclerView.ViewHolder holder) {
        // Row 1 of each adapter is the bare entry, so rebinding the holder of row 0 shows what
        // stays behind.
        adapter.bindViewHolder(holder, 1);
    }

    private static Object image(RecyclerView.ViewHolder holder, int icon) {
        return ((ImageView) holder.itemView.findViewById(icon)).getDrawable();
    }

    private static String text(RecyclerView.ViewHolder holder, int id) {
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    /** Rows bound again to an entry without icon, mark, programme or channel keep nothing of the row before. */
    @Test
    public void reboundRows() {
        // The favourite has program_state 1; the plain entry has only id "none".
        ChBean favourite = new ChBean(), plain = new ChBean();
        favourite.setChannel_id("101");
        favourite.setProgram_state(1);
        plain.setChannel_id("none");
        List<ChBean> channels = Arrays.asList(favourite, plain);
        FavChannelAdapter favourites = new FavChannelAdapter(act, channels);
        RecyclerView.ViewHolder row = shown(favourites, R.id.fav_channel_icon);
        rebind(favourites, row);
        // The rebound row has no icon and hides the favourite mark.
        assertNull(image(row, R.id.fav_channel_icon));
        assertEquals(View.GONE, row.itemView.findViewById(R.id.fav_fav_icon).getVisibility());

        SearchReslutAdapter results = new SearchReslutAdapter(act, channels);
        row = shown(results, R.id.channel_icon);
        ((TextView) row.itemView.findViewById(R.id.chn_epg)).setText("News");
        // The programme line set before the rebind is emptied.
        rebind(results, row);
        assertNull(image(row, R.id.channel_icon));
        assertEquals("", text(row, R.id.chn_epg));

        // Gson reads the unquoted names and single quotes; the channel line joins number and
        // title, "5 CCTV-5".
        SoccerInfo match = new Gson().fromJson("{channel_no: '5', channel_title: 'CCTV-5'}", SoccerInfo.class);
        SoccerItemAdapter matches = new SoccerItemAdapter(act, Arrays.asList(match, new SoccerInfo()));
        row = shown(matches, R.id.soccer_list_item_channel_icon);
        assertEquals("5 CCTV-5", text(row, R.id.soccer_list_item_channel_name));
        rebind(matches, row);
        assertNull(image(row, R.id.soccer_list_item_channel_icon));
        assertEquals("", text(row, R.id.soccer_list_item_channel_name));

        CatagoryBean category = new CatagoryBean();
        category.setName("成人");
        // The same category is used for both rows; its rebound icon is still cleared.
        AdultCategoryAdapter categories = new AdultCategoryAdapter(act, Arrays.asList(category, category));
        row = shown(categories, R.id.category_icon);
        rebind(categories, row);
        assertNull(image(row, R.id.category_icon));

        // An icon that fails to load leaves no image behind either (the info bar loads so).
        ImageView icon = (ImageView) row.itemView.findViewById(R.id.category_icon);
        icon.setImageDrawable(new ColorDrawable(Color.RED));
        // The address /none.png fails to load; within 5000 ms the icon's drawable must be null
        // rather than the red one.
        new ImageLoaderUtil().loadImage_e("http://" + AppHost.HOST + "/none.png", icon, act, R.color.transparent);
        assertTrue(AppHost.until(() -> icon.getDrawable() == null, 5000));
    }
}
