/*
 * Robolectric tests of the video overlay opened by the openVideoPlay call. They run against the
 * AliVcMediaPlayer in stubs, which reads its duration from ShadowMediaMetadataRetriever and
 * advances with the shadowed clock. Each test opens the overlay through open and then taps,
 * presses back, changes the network or drives the activity lifecycle. It idles the main looper so
 * that posted listener calls and timers fire, and it checks icons, texts, toasts and the
 * closeVIdeoListen event. The asserts show ic_media_pause while the video is not playing and
 * ic_media_play while it plays.
 */
package com.welvorio.qianyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    /**
     * Metadata is registered for this exact string only; the host serves nothing, and any other
     * URL has no duration.
     */
    static final String URL = "http://127.0.0.1/lesson.mp4";

    ActivityController<WebPageModule> page;
    WebPageModule module;

    /** Opens the overlay on a 60 s video, to resume at 5 s. */
    void open(String url) throws Exception {
        // Always registered for URL, whatever url is opened, so opening another address finds no
        // duration; 60000 ms is shown as "01:00".
        ShadowMediaMetadataRetriever.addMetadata(URL, MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
        // The frame at time 0 is what Glide later loads into the thumbnails view.
        ShadowMediaMetadataRetriever.addFrame(URL, 0, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
        // The controller is kept so that a test can drive pause, stop and destroy later.
        page = Robolectric.buildActivity(WebPageModule.class, new Intent()).setup();
        module = page.get();
        // againTime 5 makes playback resume at 5 s, which is why the position reads 00:08 three
        // ticks after play.
        LaunchTest.call(module, "openVideoPlay", "{\"param\": {\"x\": 10, \"y\": 20, \"width\": 320, \"height\": 180,"
                + " \"url\": \"" + url + "\", \"time\": 60, \"againTime\": 5, \"vid\": 7}}");
        // Runs the prepared callback that the player posted.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void tapPlayView() {
        module.findViewById(R.id.playView).performClick();
        idle();
    }

    int icon() {
        // Resource id of the play button's drawable, read through its shadow.
        return shadowOf(((ImageView) module.findViewById(R.id.videoPlay)).getDrawable()).getCreatedFromResId();
    }

    void setNetwork(int type) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets a connected network of the given type as the active one, then broadcasts
        // CONNECTIVITY_ACTION so the module's receiver reacts.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    @Test
    public void playPauseAndCloseTellThePageTheVidAndPosition() throws Exception {
        open(URL);
        assertEquals("01:00", ((TextView) module.findViewById(R.id.totalDuration)).getText().toString());
        ImageView thumbnail = module.findViewById(R.id.thumbnails);
        assertNotNull(PageCallsTest.awaitGlide(thumbnail));
        assertEquals(View.VISIBLE, thumbnail.getVisibility());
        assertEquals(R.mipmap.ic_media_pause, icon());

        tapPlayView();
        assertEquals(R.mipmap.ic_media_play, icon());
        assertEquals(View.GONE, module.findViewById(R.id.thumbnails).getVisibility());
        // The progress bar is enabled once playback has started.
        assertTrue(module.findViewById(R.id.progress).isEnabled());
        // The bar and the text follow the player each second: 5 s + 3 s at the third tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals("00:08", ((TextView) module.findViewById(R.id.currentPosition)).getText().toString());

        tapPlayView();
        assertEquals(R.mipmap.ic_media_pause, icon());
        // Three more seconds while paused must not move the position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        LaunchTest.call(module, "closeVideo", null);
        String event = LaunchTest.awaitEvent(module, "closeVIdeoListen");
        // type 2 marks a close from the page call; againTime 8 is the paused position, unchanged
        // by the idle after the pause.
        assertTrue(event, event.contains("{\"type\":2,\"vid\":7,\"againTime\":8}"));
        assertNull(module.findViewById(R.id.videoContainer));
    }

    @Test
    public void fullscreenThenBackTwiceAndConfirmClosesWithType1() throws Exception {
        open(URL);
        // Fullscreen turns to landscape. The first back returns to portrait instead of closing,
        // and the second back asks for confirmation. After the overlay closes with type 1, a third
        // back finishes the page.
        module.findViewById(R.id.fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, module.getRequestedOrientation());
        module.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, module.getRequestedOrientation());
        module.onBackPressed();
        LaunchTest.click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(LaunchTest.awaitEvent(module, "closeVIdeoListen").contains("\"type\":1"));
        assertNull(module.findViewById(R.id.videoContainer));
        module.onBackPressed();
        assertTrue(module.isFinishing());
    }

    @Test
    public void closingThePageWhilePlayingEndsThePlayerAndTheWatch() throws Exception {
        open(URL);
        tapPlayView();
        // Destroying the page while it plays must end the player. Idling the full 60 s then runs
        // any task still posted, after destroy.
        page.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // No receiver may still listen for connectivity changes once the page is gone.
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(receiver.getIntentFilter().hasAction(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Test
    public void wifiToMobilePausesAndAsksToGoOn() throws Exception {
        // Starting on Wi-Fi makes the later switch to mobile data a change the module reacts to.
        setNetwork(ConnectivityManager.TYPE_WIFI);
        open(URL);
        tapPlayView();
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        // The switch to mobile data pauses playback; the positive button of the dialog goes on
        // playing.
        assertEquals(R.mipmap.ic_media_pause, icon());
        LaunchTest.click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(R.mipmap.ic_media_play, icon());
        setNetwork(ConnectivityManager.TYPE_WIFI);
        // Returning to Wi-Fi must toast the net_change_to_wifi text.
        assertEquals(module.getString(R.string.net_change_to_wifi), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSourceThatCannotBeOpenedToastsTheReason() throws Exception {
        open("http://127.0.0.1/missing.mp4");
        tapPlayView();
        // The toast starts with toast_fail_msg followed by the reason, and playback never starts,
        // so the icon stays ic_media_pause.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(module.getString(R.string.toast_fail_msg)));
        assertEquals(R.mipmap.ic_media_pause, icon());
    }
}
