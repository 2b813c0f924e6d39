/*
 * Starts the real desktop game in both modes and waits for its first screen. The development run
 * also presses ENTER to move from level select to the main select screen. It counts the music line
 * in the console to show that the track starts only once across both screens.
 */
package com.pelsano.game;

import com.pelsano.game.screen.impl.LevelSelectScreen;
import com.pelsano.game.screen.impl.MainScreen;
import com.pelsano.game.screen.impl.MainSelectScreen;

import org.junit.After;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DesktopStartTest {

    @After
    public void stop() throws Exception {
        // Ends the game thread so that the next test can start a fresh application.
        GameRunner.stop();
    }

    @Test
    public void devStartOpensLevelSelectAndStartsTheMusicOnce() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            GameRunner.start("dev");
            LevelSelectScreen screen = GameRunner.waitFor(LevelSelectScreen.class);
            // The stage is read on the render thread, so it is not read while a frame is changing
            // it.
            assertTrue(GameRunner.onRender(() -> screen.getStage().getActors().size > 1));
            GameRunner.pressEnter();
            GameRunner.waitFor(MainSelectScreen.class);
        } finally {
            System.setOut(out);
        }
        // With limit -1, split keeps trailing empty parts, so the count of parts minus one is the
        // number of matches even when a match ends the output; for example "aMusic: music.ogg"
        // splits into 2 parts, giving 1.
        assertEquals(1, printed.toString().split("Music: music.ogg", -1).length - 1);
    }

    @Test
    public void productionStartOpensMainScreen() throws Exception {
        GameRunner.start();
        MainScreen screen = GameRunner.waitFor(MainScreen.class);
        assertTrue(GameRunner.onRender(() -> screen.getStage().getActors().size > 1));
    }
}
