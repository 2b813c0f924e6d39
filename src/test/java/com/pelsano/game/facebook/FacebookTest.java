/*
 * Drives facebook sign-in and photo sharing through the running desktop game. The tests supply an
 * account through the system properties facebook.name and facebook.id; account sets them, and stop
 * clears them after each test, so a test that leaves them unset sees sign-in end with no account.
 * The kept id lives in the fbData preferences, which GameRunner.start wipes and restart keeps, so
 * restart stands for a user reopening the game.
 */
package com.pelsano.game.facebook;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.pelsano.game.GameRunner;
import com.pelsano.game.screen.PlayLevelTest;
import com.pelsano.game.screen.impl.MainScreen;
import com.pelsano.game.screen.impl.MultiplayerLobbyScreen;
import com.pelsano.game.screen.impl.PlayScreen;
import com.pelsano.game.shared.StateEnum;

import org.junit.After;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class FacebookTest {

    @After
    public void stop() throws Exception {
        GameRunner.stop();
        // Cleared here so that the next test starts with no account, which the cancelled sign-in
        // test depends on.
        System.clearProperty("facebook.name");
        System.clearProperty("facebook.id");
    }

    private static void account() {
        System.setProperty("facebook.name", "Ann Lee");
        System.setProperty("facebook.id", "42");
    }

    @Test
    public void signInGreetsTheAccountKeepsItAndUnlinks() throws Exception {
        account();
        GameRunner.start();
        MainScreen main = GameRunner.waitFor(MainScreen.class);
        GameRunner.tap(GameRunner.button(main.getStage(), "Login with facebook"));
        // button waits until a text button with exactly this text appears, so the greeting, which
        // shows the first name only, proves that sign-in has finished.
        GameRunner.button(main.getStage(), "Hello Ann!");
        GameRunner.button(main.getStage(), "Single Player");
        assertEquals("42", Gdx.app.getPreferences("fbData").getString("fbId"));

        // The next start knows the account and goes straight to the menu.
        GameRunner.restart();
        MainScreen again = GameRunner.waitFor(MainScreen.class);
        GameRunner.button(again.getStage(), "Hello Ann!");
        GameRunner.tap(GameRunner.button(again.getStage(), "Settings"));
        GameRunner.tap(GameRunner.button(again.getStage(), "Unlink facebook account"));
        GameRunner.button(again.getStage(), "Facebook account unlinked :(");
        // After unlinking, the stored id is an empty string, the same value getString gives for a
        // missing key.
        assertEquals("", Gdx.app.getPreferences("fbData").getString("fbId"));

        // A third start shows the login button again, so the unlink was stored and not just shown.
        GameRunner.restart();
        GameRunner.button(GameRunner.waitFor(MainScreen.class).getStage(), "Login with facebook");
    }

    @Test
    public void cancelledSignInLeadsToTheMenuAndTheLobbyAsksAgain() throws Exception {
        GameRunner.start();
        MainScreen main = GameRunner.waitFor(MainScreen.class);
        GameRunner.tap(GameRunner.button(main.getStage(), "Login with facebook"));
        GameRunner.tap(GameRunner.button(main.getStage(), "Multiplayer"));
        // The "" default makes a missing key and an empty id both pass as no account.
        assertEquals("", Gdx.app.getPreferences("fbData").getString("fbId", ""));

        MultiplayerLobbyScreen lobby = GameRunner.waitFor(MultiplayerLobbyScreen.class);
        GameRunner.tap(GameRunner.button(lobby.getStage(), "Login with facebook"));
        // Without an account, the lobby's login ends with this message instead of opening a game.
        GameRunner.button(lobby.getStage(), "You must login in order to play a multiplayer game!");
    }

    private static void tapInfo(PlayScreen play) throws Exception {
        GameRunner.tap(PlayLevelTest.palette(play, StateEnum.INFOT));
    }

    @Test
    public void infoSharesTheScreenshotWithTheTypedCaption() throws Exception {
        account();
        PlayScreen play = PlayLevelTest.openLevelAfterWins();
        // Deleted first, so the length check below proves that this tap wrote a new screenshot.
        File screenshot = new File(Gdx.files.getLocalStoragePath(), "screenshot.png");
        screenshot.delete();
        tapInfo(play);
        GameRunner.button(play.getStage(), "Ask your friends for help!");
        assertTrue(screenshot.length() > 0);

        // Found by type alone: the first TextArea on the stage is taken as the caption field.
        TextArea caption = GameRunner.find(play.getStage(), TextArea.class, area -> true);
        // Focus is set and the cursor is moved to the end before typing, so " help" is appended to
        // the preset caption rather than inserted at its start.
        GameRunner.onRender(() -> {
            play.getStage().setKeyboardFocus(caption);
            caption.setCursorPosition(caption.getText().length());
            for (char c : " help".toCharArray()) {
                play.getStage().keyTyped(c);
            }
            return true;
        });

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // On the desktop, uploading only prints a line, so the output is captured to check the
        // path and caption.
        System.setOut(new PrintStream(printed, true));
        try {
            GameRunner.tap(GameRunner.button(play.getStage(), "Post to facebook"));
            // The post runs over render frames, so this polls until the printed line appears
            // instead of reading the buffer once.
            GameRunner.waitUntil(() -> printed.toString().contains("Upload photo"));
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("Upload photo: " + screenshot.getPath() + ", caption: #SpaceBot help"));
        // Posting removes the caption field from the stage.
        assertFalse(GameRunner.onRender(() -> caption.hasParent()));
    }

    @Test
    public void cancelClosesThePublishDialog() throws Exception {
        PlayScreen play = PlayLevelTest.openLevelAfterWins();
        tapInfo(play);
        TextButton cancel = GameRunner.button(play.getStage(), "Cancel");
        GameRunner.tap(cancel);
        // The cancel button has been removed and no post button is left, so the whole dialog is
        // closed.
        assertFalse(GameRunner.onRender(() -> cancel.hasParent()));
        assertNull(GameRunner.first(play.getStage(), TextButton.class,
                button -> "Post to facebook".equals(button.getText().toString())));
    }
}
