/*
 * Plays each tutorial level through its steps within one game started in development mode for the
 * whole class. open asks the shared screen manager for a level on the render thread and waits
 * until the screen has loaded. The shown tutorial text is compared step by step with
 * StringLocalHolder.getStringLevel(level, step), so the checks hold in whatever language is set.
 * Taps on the text move it forward, and runAndWait runs the placed commands. The tests share one
 * game, so each one opens its level over whatever screen the previous test left.
 */
package com.pelsano.game.screen;

import com.pelsano.game.GameRunner;
import com.pelsano.game.object.TutorialTextButton;
import com.pelsano.game.screen.impl.LevelSelectScreen;
import com.pelsano.game.screen.impl.TutorialScreen;
import com.pelsano.game.screen.impl.TutorialScreenInitial;
import com.pelsano.game.shared.StateEnum;
import com.pelsano.game.util.LoadingStateEnum;
import com.pelsano.game.util.ScreenManager;
import com.pelsano.game.util.StringLocalHolder;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.pelsano.game.shared.StateEnum.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Each tutorial, step by step, to its end. */
public class TutorialTest {
    /**
     * Taken once from level select. It stays valid for every test because the game is only stopped
     * after the class.
     */
    private static ScreenManager screenManager;

    @BeforeClass
    public static void start() throws Exception {
        GameRunner.start("dev");
        screenManager = GameRunner.waitFor(LevelSelectScreen.class).screenManager;
    }

    @AfterClass
    public static void stop() throws Exception {
        GameRunner.stop();
    }

    private static <T extends BasePlayingScreen> T open(int level, Class<T> screenClass) throws Exception {
        GameRunner.onRender(() -> {
            // Passes whatever screen is shown as the one to leave.
            screenManager.setPlayScreen(GameRunner.screen(), level);
            return true;
        });
        T screen = GameRunner.waitFor(screenClass);
        GameRunner.waitUntil(() -> screen.loadingState == LoadingStateEnum.READY);
        return screen;
    }

    private static String text(BasePlayingScreen screen) throws Exception {
        // Uses first, not find, because it may give null. text() then gives null, and after the
        // last step the text is expected to be empty.
        TutorialTextButton text = GameRunner.first(screen.getStage(), TutorialTextButton.class, button -> true);
        return text == null ? null : text.getText().toString();
    }

    private static void assertText(BasePlayingScreen screen, int level, int step) throws Exception {
        assertEquals(StringLocalHolder.getStringLevel(level, step), text(screen));
    }

    private static void runAndWait(BasePlayingScreen screen) throws Exception {
        GameRunner.tap(screen.runButton);
        // The run has ended once movementRequested is false again.
        GameRunner.waitUntil(() -> !screen.movementRequested);
    }

    private static void tapText(BasePlayingScreen screen) throws Exception {
        GameRunner.tap(GameRunner.find(screen.getStage(), TutorialTextButton.class, button -> true));
    }

    @Test
    public void firstTutorialGuidesTheFirstCommandsToTheWin() throws Exception {
        TutorialScreenInitial screen = open(0, TutorialScreenInitial.class);
        assertText(screen, 0, 0);
        tapText(screen);
        assertText(screen, 0, 1);
        // Only "go" can be placed now.
        GameRunner.tap(PlayLevelTest.palette(screen, DOWN));
        assertEquals(0, (int) GameRunner.onRender(() -> screen.actionList.getCommandRectangleList().get(0).size()));
        GameRunner.tap(PlayLevelTest.palette(screen, UP));
        assertText(screen, 0, 2);
        // The first run moves the player but doesn't finish the level. After UP and DOWN are
        // added, the second run wins.
        runAndWait(screen);
        assertText(screen, 0, 3);
        assertFalse(screen.isOver);
        GameRunner.tap(PlayLevelTest.palette(screen, UP));
        GameRunner.tap(PlayLevelTest.palette(screen, DOWN));
        runAndWait(screen);
        assertTrue(screen.isOver);
    }

    /**
     * Taps the text through a tutorial whose commands are placed for the player, runs them, reads
     * the texts to their end, then wins with the commands the player adds.
     */
    private static void playPresetTutorial(int level, int presetStep, int lastStep, boolean restart,
                                           StateEnum... added) throws Exception {
        // presetStep is the step whose text waits for the run, lastStep the last text shown,
        // restart taps RESTART before the winning commands are added.
        TutorialScreen screen = open(level, TutorialScreen.class);
        for (int step = 0; step < presetStep; step++) {
            assertText(screen, level, step);
            tapText(screen);
        }
        assertText(screen, level, presetStep);
        // Rectangle 0 is already filled by the tutorial, not by the player.
        assertTrue(GameRunner.onRender(() -> screen.actionList.getCommandRectangleList().get(0).size() > 0));
        // The text blinks, with the run button, until run is pressed.
        TutorialTextButton text = GameRunner.find(screen.getStage(), TutorialTextButton.class, button -> true);
        // Both alphas below 1 show the text and the run button are fading, as they blink.
        GameRunner.waitUntil(() -> text.getStyle().fontColor.a < 1 && screen.runButton.getColor().a < 1);
        // The text waits for the run.
        tapText(screen);
        // At presetStep a tap does not move the text on; only the run does.
        assertText(screen, level, presetStep);
        runAndWait(screen);
        assertFalse(screen.isOver);
        for (int step = presetStep + 1; step <= lastStep; step++) {
            assertText(screen, level, step);
            tapText(screen);
        }
        // After lastStep the text button shows an empty string.
        assertEquals("", text(screen));
        if (restart) {
            GameRunner.tap(PlayLevelTest.palette(screen, RESTART));
        }
        for (StateEnum command : added) {
            GameRunner.tap(PlayLevelTest.palette(screen, command));
        }
        runAndWait(screen);
        assertTrue(screen.isOver);
    }

    @Test
    public void tutorialsWithPlacedCommandsRunToTheirEnd() throws Exception {
        playPresetTutorial(2, 2, 3, false, UP);
        // For level 4: the texts of steps 0 and 1 are tapped through, step 2 waits for the run,
        // steps 3 and 4 follow, then RESTART and UP, UP, UP, DOWN win.
        playPresetTutorial(4, 2, 4, true, UP, UP, UP, DOWN);
        playPresetTutorial(100, 2, 3, false, RIGHT, UP);
        playPresetTutorial(200, 3, 4, false, PROCESS_1);
        playPresetTutorial(300, 3, 4, false, UP, RIGHT, UP);
    }

    @Test
    public void turningTutorialIsPlayedByThePlayer() throws Exception {
        TutorialScreen screen = open(1, TutorialScreen.class);
        assertText(screen, 1, 0);
        // Level 1 takes commands from its first text on, without any taps on the text.
        for (StateEnum command : new StateEnum[]{UP, RIGHT, UP, UP, DOWN}) {
            GameRunner.tap(PlayLevelTest.palette(screen, command));
        }
        runAndWait(screen);
        assertTrue(screen.isOver);
    }
}
