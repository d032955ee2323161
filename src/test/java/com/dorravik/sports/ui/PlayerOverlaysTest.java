/*
 * Starts the main screen behind the licence check, waits until the main player plays channel 1,
 * then drives the screen with key presses through AppHost.press. Volume keys move STREAM_MUSIC one
 * step at a time and show VolumeWindows until it hides itself. The mute key toggles the stream and
 * its icon, and the menu's PipMenuDialog adds, swaps and closes a small picture-in-picture player.
 * BACK pressed twice exits. Players are read from activity fields by name through AppHost.player.
 */
package com.dorravik.sports.ui;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorravik.sports.AppHost;
import com.dorravik.sports.R;
import com.dorravik.sports.view.PipMenuDialog;
import com.dorravik.sports.view.VolumeWindows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Volume and mute, picture-in-picture, exit. */
@RunWith(RobolectricTestRunner.class)
public class PlayerOverlaysTest {
    /** The main screen behind the licence check, once channel 1 plays. */
    private static MainActivity start() throws Exception {
        MainActivity a = AppHost.startMain();
        // The test allows up to 20 seconds of looper time for the mVKPlayer field to be set and
        // playing.
        assertTrue(AppHost.until(() -> AppHost.player(a, "mVKPlayer") != null && AppHost.player(a, "mVKPlayer").isPlaying(), 20000));
        // The bar must name the first channel before any test changes it.
        assertEquals("CCTV-1综合", text(a, R.id.bar_program_name));
        return a;
    }

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Gives the last showing dialog of the given type, or null when none is up.
     */
    private static <T extends Dialog> T shown(Class<T> type) {
        T found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (type.isInstance(d) && d.isShowing()) found = type.cast(d);
        return found;
    }

    @Test
    public void volumeKeysChangeStreamVolumeWithRingAndMuteShowsIcon() throws Exception {
        MainActivity a = start();
        AudioManager audio = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        // Starting at 7, one step up gives 8 and two down give 6.
        int volume = 7;
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        View muteIcon = a.findViewById(R.id.iv_mute_voice);
        AppHost.press(a, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The first volume key opens the volume overlay.
        assertTrue(shown(VolumeWindows.class) != null);
        AppHost.press(a, KeyEvent.KEYCODE_VOLUME_DOWN);
        AppHost.press(a, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(volume - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // After 2.5 seconds of looper time the overlay has hidden itself.
        AppHost.run(2500);
        assertNull(shown(VolumeWindows.class));

        // Mute acts on the stream itself and shows the mute icon.
        AppHost.press(a, KeyEvent.KEYCODE_VOLUME_MUTE);
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        assertEquals(View.VISIBLE, muteIcon.getVisibility());
        AppHost.press(a, KeyEvent.KEYCODE_VOLUME_UP);
        // While muted, VOLUME_UP leaves the level at 6.
        assertEquals(volume - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Pressing mute again unmutes the stream and hides the icon.
        AppHost.press(a, KeyEvent.KEYCODE_VOLUME_MUTE);
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        assertEquals(View.GONE, muteIcon.getVisibility());
    }

    @Test
    public void menuAddsSwitchesAndClosesTheSmallWindow() throws Exception {
        MainActivity a = start();
        View window = a.findViewById(R.id.main_pip_win);
        // MENU opens PipMenuDialog, and the small window is already visible at that point.
        AppHost.press(a, KeyEvent.KEYCODE_MENU);
        View menu = shown(PipMenuDialog.class).getWindow().getDecorView();
        assertEquals(View.VISIBLE, window.getVisibility());
        // AppHost.createSurfaces is called on the small window before a player is added to it.
        AppHost.createSurfaces(window);
        // Add: the channel list picks the small window's channel.
        AppHost.press(menu, KeyEvent.KEYCODE_DPAD_CENTER);
        // In the channel list, DOWN then OK picks the next channel for the small window, while the
        // main bar keeps channel 1.
        AppHost.press(a, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("CCTV-5体育", text(a, R.id.main_pip_channel_name));
        assertTrue(AppHost.player(a, "mSmallPlayer").isPlaying());
        assertEquals("CCTV-1综合", text(a, R.id.bar_program_name));
        // BACK leaves the list for the menu again: switch swaps the two channels.
        AppHost.press(a, KeyEvent.KEYCODE_BACK);
        // One DOWN in the menu reaches the second item, which swaps the two players' channels.
        AppHost.press(menu, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("CCTV-1综合", text(a, R.id.main_pip_channel_name));
        assertEquals("CCTV-5体育", text(a, R.id.bar_program_name));
        // Close removes the window with its player.
        AppHost.press(menu, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        // A second DOWN reaches the third item, close, which hides the window.
        assertEquals(View.GONE, window.getVisibility());
        // The container must be emptied and the field nulled, so no small player is left behind.
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.small_video_container)).getChildCount());
        assertNull(ReflectionHelpers.getField(a, "mSmallPlayer"));
        assertNull(shown(PipMenuDialog.class));
    }

    @Test
    public void backTwiceStopsThePlayerAndFinishes() throws Exception {
        MainActivity a = start();
        // The first 11 seconds of looper time pass before the first BACK.
        AppHost.run(11000);
        AppHost.press(a, KeyEvent.KEYCODE_BACK);
        // The first BACK only shows the press-again toast, and playback goes on.
        assertEquals(a.getString(R.string.press_again_to_exits), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertTrue(AppHost.player(a, "mVKPlayer").isPlaying());
        AppHost.press(a, KeyEvent.KEYCODE_BACK);
        // The second BACK finishes the activity and releases the main player, leaving its field
        // null.
        assertTrue(a.isFinishing());
        assertNull(AppHost.player(a, "mVKPlayer"));
    }
}
