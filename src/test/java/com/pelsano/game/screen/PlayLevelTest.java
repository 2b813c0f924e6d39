/*
 * Plays level 1.4 by dragging and tapping commands, runs it, and checks the stars, the unlocked
 * next level, the managed-texture count and the progress kept across a restart. openLevelAfterWins
 * writes earlier wins through the screen manager and reopens level select so they show. It also
 * records the managed-texture count there in texturesAtLevelSelect, so it must run before that
 * count is compared. palette finds a command's button in the palette; TutorialTest and
 * MultiplayerTest use it too.
 */
package com.pelsano.game.screen;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.pelsano.game.GameRunner;
import com.pelsano.game.object.CommandRectangle;
import com.pelsano.game.screen.impl.LevelCompletedScreen;
import com.pelsano.game.screen.impl.LevelSelectScreen;
import com.pelsano.game.screen.impl.PlayScreen;
import com.pelsano.game.shared.StateEnum;
import com.pelsano.game.util.CommandButton;
import com.pelsano.game.util.LoadingStateEnum;

import org.junit.After;
import org.junit.Test;

import static com.pelsano.game.shared.StateEnum.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PlayLevelTest {

    @After
    public void stop() throws Exception {
        GameRunner.stop();
    }

    /** The palette button of a command: the one that is not in a rectangle. */
    public static CommandButton palette(BasePlayingScreen screen, StateEnum command) throws Exception {
        // Buttons already placed in a rectangle are active, so this finds the palette button even
        // after copies of the same command are placed.
        return GameRunner.find(screen.getStage(), CommandButton.class,
                button -> button.getCommand() == command && !button.isActive());
    }

    /**
     * Static and shared between openLevelAfterWins and the test. It holds the count only after the
     * helper has run.
     */
    private static int texturesAtLevelSelect;

    /** Starts the game in development mode with levels 1.1 to 1.3 won, and plays level 1.4. */
    public static PlayScreen openLevelAfterWins() throws Exception {
        GameRunner.start("dev");
        LevelSelectScreen select = GameRunner.waitFor(LevelSelectScreen.class);
        GameRunner.onRender(() -> {
            // Runs on the render thread with the screen manager. The select screen is then set
            // again so that it is rebuilt with the written progress.
            select.screenManager.writeLevels(2, 2);
            select.screenManager.setLevelSelectScreen(select);
            return true;
        });
        // The lambda gives null while the old screen is still shown, so the wait keeps polling
        // until the rebuilt select screen replaces it.
        LevelSelectScreen reopened = GameRunner.waitUntil(() -> GameRunner.screen() != select ? (LevelSelectScreen) GameRunner.screen() : null);
        texturesAtLevelSelect = GameRunner.onRender(Texture::getNumManagedTextures);
        GameRunner.tap(GameRunner.button(reopened.getStage(), "14"));
        PlayScreen play = GameRunner.waitFor(PlayScreen.class);
        // Before this wait, the rectangles and palette the test reads may not be on the stage yet.
        GameRunner.waitUntil(() -> play.loadingState == LoadingStateEnum.READY);
        return play;
    }

    @Test
    public void solvedLevelShowsItsStarsAndUnlocksTheNext() throws Exception {
        PlayScreen play = openLevelAfterWins();

        // The first command is dragged into the rectangle, the others tapped in.
        CommandRectangle main = play.actionList.getCommandRectangleList().get(0);
        CommandButton up = palette(play, UP);
        GameRunner.drag(play.getStage(), up.localToStageCoordinates(new Vector2(10, 10)),
                new Vector2(main.getXy().x + main.getWidth() / 2, main.getXy().y + main.getHeight() / 2 - 50));
        for (StateEnum command : new StateEnum[]{UP, RIGHT, UP, UP, LEFT, UP, UP, DOWN}) {
            GameRunner.tap(palette(play, command));
        }
        // 1 dragged command plus 8 tapped ones gives 9 in the rectangle.
        assertEquals(9, (int) GameRunner.onRender(main::size));

        GameRunner.tap(play.runButton);
        GameRunner.waitUntil(() -> play.isOver);
        assertEquals("29x", play.marsButton.getText().toString());
        assertEquals(3, (int) GameRunner.onRender(() -> play.gameWorld.getScore()));

        GameRunner.tap(GameRunner.find(play.getStage(), ImageButton.class, button -> true));
        LevelCompletedScreen completed = GameRunner.waitFor(LevelCompletedScreen.class);
        // Level 1.4 is index 3, because the reads here and the "15" button line up with index 4
        // being level 1.5. It was won with 3 moves and state 3.
        assertEquals(3, completed.screenManager.getLevelInformation(3).getPlayerMoves());
        assertEquals(3, completed.screenManager.getLevelInformation(3).getState());
        assertTrue(completed.screenManager.getLevelInformation(4).isEnabled());

        // Its bottom button goes back to level select, where level 1.5 is open.
        Actor back = GameRunner.onRender(() -> {
            Actor lowest = null;
            for (Actor actor : completed.getStage().getActors()) {
                if (lowest == null || actor.getY() < lowest.getY()) {
                    lowest = actor;
                }
            }
            return lowest;
        });
        GameRunner.tap(back);
        GameRunner.button(GameRunner.waitFor(LevelSelectScreen.class).getStage(), "15");
        // The level and its completed screen left no textures behind.
        assertEquals(texturesAtLevelSelect, (int) GameRunner.onRender(Texture::getNumManagedTextures));

        // The progress is still there after a restart.
        GameRunner.restart("dev");
        LevelSelectScreen afterRestart = GameRunner.waitFor(LevelSelectScreen.class);
        GameRunner.button(afterRestart.getStage(), "15");
        assertEquals(3, afterRestart.screenManager.getLevelInformation(3).getPlayerMoves());
        // A far index, 100, stays locked after the restart.
        assertFalse(afterRestart.screenManager.getLevelInformation(100).isEnabled());
    }
}
