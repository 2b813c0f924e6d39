/*
 * Drives the running game through its menus and checks what each screen shows after taps, drags,
 * Enter presses and restarts. GameRunner starts the game, finds and taps buttons by label, waits
 * for a screen class to be shown, and runs lambdas on the render thread through onRender when
 * stage state is read. Each test starts the game itself, and skipToMenu gets past the sign-in
 * prompt. The @After stop lets the next test start a fresh game.
 */
package com.pelsano.game.screen;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.pelsano.game.GameRunner;
import com.pelsano.game.screen.impl.LevelSelectScreen;
import com.pelsano.game.screen.impl.MainScreen;
import com.pelsano.game.screen.impl.MainSelectScreen;
import com.pelsano.game.screen.impl.MultiplayerLobbyScreen;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MenuTest {

    @After
    public void stop() throws Exception {
        // Runs after every test, including failed ones, so no game is left running into the next
        // test.
        GameRunner.stop();
    }

    /** Skips the sign-in prompt of a production start and returns the main menu. */
    static MainScreen skipToMenu() throws Exception {
        MainScreen main = GameRunner.waitFor(MainScreen.class);
        GameRunner.tap(GameRunner.button(main.getStage(), "Or skip for now..."));
        return main;
    }

    @Test
    public void languageChosenInSettingsStaysAfterARestart() throws Exception {
        GameRunner.start();
        MainScreen main = skipToMenu();
        // Looks up labels the English menu is expected to show before the language is changed.
        GameRunner.button(main.getStage(), "Multiplayer");
        GameRunner.button(main.getStage(), "Exit");
        GameRunner.tap(GameRunner.button(main.getStage(), "Settings"));
        // This reference is read again after the arrow tap, so the same label actor must change
        // its text in place.
        TextButton name = GameRunner.button(main.getStage(), "English");

        // The right arrow is the rightmost actor of the settings panel.
        GameRunner.tap(GameRunner.onRender(() -> {
            com.badlogic.gdx.scenes.scene2d.Actor right = null;
            for (com.badlogic.gdx.scenes.scene2d.Actor actor : main.getStage().getActors()) {
                // TextButtons are left out so menu and language labels can't be picked. The strict
                // comparison keeps the first actor found when two share the rightmost x.
                if (!(actor instanceof TextButton) && (right == null || actor.getX() > right.getX())) {
                    right = actor;
                }
            }
            return right;
        }));
        // One step right from English gives Spanish.
        assertEquals("Español", name.getText().toString());

        // The Spanish labels after the restart show that the choice was stored, not only held in
        // memory.
        GameRunner.restart();
        MainScreen again = skipToMenu();
        GameRunner.button(again.getStage(), "Multijugador");
        GameRunner.tap(GameRunner.button(again.getStage(), "Un jugador"));
        GameRunner.waitFor(MainSelectScreen.class);
    }

    @Test
    public void worldSelectScrollsOpensAWorldAndKeysGoBack() throws Exception {
        GameRunner.start();
        MainScreen main = skipToMenu();
        GameRunner.tap(GameRunner.button(main.getStage(), "Single Player"));
        MainSelectScreen worlds = GameRunner.waitFor(MainSelectScreen.class);
        // The menu left behind is disposed with its stage.
        assertEquals(0, (int) GameRunner.onRender(() -> main.getStage().getActors().size));
        for (String world : new String[]{"Walk", "Lift", "Repeat", "Push"}) {
            GameRunner.button(worlds.getStage(), world);
        }
        TextButton lift = GameRunner.button(worlds.getStage(), "Lift");
        float before = lift.getX();
        // Drags 400 pixels left along y 650, which should scroll the world row so its buttons move
        // left.
        GameRunner.drag(worlds.getStage(), new Vector2(1000, 650), new Vector2(600, 650));
        assertTrue(lift.getX() < before);

        GameRunner.tap(lift);
        LevelSelectScreen levels = GameRunner.waitFor(LevelSelectScreen.class);
        // The batch recorded for Lift is 1.
        assertEquals(1, levels.screenManager.getCurrentLevelBatch());

        // Enter acts as back: once from level select to world select, then once more to the main
        // menu.
        GameRunner.pressEnter();
        GameRunner.waitFor(MainSelectScreen.class);
        GameRunner.pressEnter();
        MainScreen back = GameRunner.waitFor(MainScreen.class);
        // The menu comes straight back, without the sign-in prompt.
        GameRunner.tap(GameRunner.button(back.getStage(), "Multiplayer"));
        GameRunner.waitFor(MultiplayerLobbyScreen.class);
    }
}
