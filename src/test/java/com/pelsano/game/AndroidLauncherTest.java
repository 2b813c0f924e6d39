/*
 * Checks the Android launcher under Robolectric: the one analytics tracker, the user id and screen
 * names that reach it, the shared screenshot, and the music rotation over three MediaPlayers. Each
 * test builds a fresh activity and redirects System.out before it runs, because most checks read
 * printed lines; the original stream is restored after each test.
 */
package com.pelsano.game;

import android.media.MediaPlayer;

import com.badlogic.gdx.backends.android.DefaultAndroidFiles;
import com.badlogic.gdx.files.FileHandle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Android side of the game, on an attached AndroidLauncher with the manifest's StartupApp. */
@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final PrintStream out = System.out;
    private ActivityController<AndroidLauncher> controller;
    private AndroidLauncher launcher;

    @Before
    public void attach() {
        // buildActivity only creates the launcher; no lifecycle step runs, so the tests call
        // onStart, onStop or destroy themselves.
        controller = Robolectric.buildActivity(AndroidLauncher.class);
        launcher = controller.get();
        // Autoflush is on, so each println is in the buffer before the next assertion reads it.
        System.setOut(new PrintStream(printed, true));
    }

    @After
    public void restore() {
        System.setOut(out);
    }

    @Test
    public void screensUserAndActivityReachTheTracker() {
        assertTrue(launcher.getApplication() instanceof StartupApp);
        StartupApp app = (StartupApp) launcher.getApplication();
        // Two calls return the same Tracker, showing that it is made once and then kept.
        assertSame(app.getDefaultTracker(), app.getDefaultTracker());

        assertEquals("", launcher.getUserId_2());
        // The second argument is the app version, and it appears as av in the hit checked below.
        launcher.setUserId("42", "Ann Lee");
        assertEquals("42", launcher.getUserId_2());
        assertEquals(1, launcher.getAuthType());
        launcher.setTrackerScreenName("Level: MainScreen");
        // In the expected hit, cid is the user id, cd the screen name, t the hit type, and tid the
        // package name that StartupApp gives the tracker.
        assertTrue(printed.toString(), printed.toString().contains(
                "Analytics hit: {av=Ann Lee, cd=Level: MainScreen, cid=42, t=screenview, tid=com.pelsano.game}"));

        launcher.onStart();
        launcher.onStop();
        assertTrue(printed.toString().contains("Analytics: activity start AndroidLauncher"));
        assertTrue(printed.toString().contains("Analytics: activity stop AndroidLauncher"));
    }

    @Test
    public void uploadPhotoSharesTheDecodedScreenshot() throws Exception {
        File png = File.createTempFile("screenshot", ".png");
        // REPLACE_EXISTING is needed because createTempFile has already made the target file; the
        // fixture path is relative to the working directory, and 64x64 in the expected line is
        // this image's size.
        Files.copy(Paths.get("classes/rect.png"), png.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        launcher.uploadPhoto(png.getPath(), "#SpaceBot help");
        assertTrue(printed.toString(), printed.toString().contains("Shared photo 64x64, caption: #SpaceBot help"));
    }

    private Object field(String name) throws Exception {
        // getDeclaredField finds only fields declared on AndroidLauncher itself, so ourSound and
        // soundIterator must live in that class.
        Field field = AndroidLauncher.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(launcher);
    }

    @Test
    public void musicLoopsOverThreeChainedPlayers() throws Exception {
        // Every source reports a 1500 ms duration and a 10 ms preparation delay to the shadow
        // player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1500, 10));
        FileHandle music = new DefaultAndroidFiles(launcher.getAssets(), launcher, false).internal("music.ogg");
        launcher.playMusic(music);
        MediaPlayer[] players = (MediaPlayer[]) field("ourSound");
        assertEquals(3, players.length);
        assertEquals(State.STARTED, shadowOf(players[0]).getState());
        assertEquals(State.PREPARED, shadowOf(players[1]).getState());
        assertEquals(State.PREPARED, shadowOf(players[2]).getState());
        // The three first preparations are reported too, which brings the rotation back to 0.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, field("soundIterator"));

        // Each finished player is reset, prepared again on the same asset and linked back in,
        // in the order 0, 1, 2.
        for (int i = 0; i < 3; i++) {
            launcher.onCompletion(players[i]);
            assertEquals(State.PREPARING, shadowOf(players[i]).getState());
            // 20 ms of looper time covers the 10 ms preparation delay set above, so the player
            // reports PREPARED afterwards.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            assertEquals(State.PREPARED, shadowOf(players[i]).getState());
            // The rotation moves one step for each finished player: after players 0, 1 and 2 it
            // reads 1, 2 and then 0 again.
            assertEquals((i + 1) % 3, field("soundIterator"));
        }

        // Music started again, and the end of the activity, release the players before.
        launcher.playMusic(music);
        MediaPlayer[] again = (MediaPlayer[]) field("ourSound");
        // destroy runs the activity to its end; both the first set of players and the set made by
        // the second playMusic must then be released to END.
        controller.destroy();
        for (int i = 0; i < 3; i++) {
            assertEquals(State.END, shadowOf(players[i]).getState());
            assertEquals(State.END, shadowOf(again[i]).getState());
        }
    }
}
