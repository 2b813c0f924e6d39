package com.pelsano.game.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.pelsano.game.GameRunner;
import com.pelsano.game.object.ActionList;
import com.pelsano.game.object.CommandRectangle;
import com.pelsano.game.object.MovingChar;
import com.pelsano.game.object.TextureObject;
import com.pelsano.game.screen.impl.LevelSelectScreen;
import com.pelsano.game.screen.impl.PlayScreen;
import com.pelsano.game.shared.StateEnum;
import com.pelsano.game.shared.Vector2D;
import com.pelsano.game.util.CommandButton;
import com.pelsano.game.util.GameWorld;
import com.pelsano.game.util.LoadingStateEnum;
import com.pelsano.game.util.ScreenManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static com.pelsano.game.shared.StateEnum.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The rules that play rests on, in the running desktop game. */
public class GameRulesTest {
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

    private static Preferences progress() {
        return Gdx.app.getPreferences("levelEnabled");
    }

    @Test
    public void writeLevelsUnlocksTheNextLevelOrWorldAndKeepsTheBestStars() throws Exception {
        GameRunner.onRender(() -> {
            screenManager.writeLevels(1, 1);
            assertEquals(3, screenManager.getLevelInformation(1).getPlayerMoves());
            assertTrue(screenManager.getLevelInformation(2).isEnabled());

            // Level 4 is the last of the first world: the second world's first level opens.
            screenManager.writeLevels(4, 2);
            assertEquals(3, screenManager.getLevelInformation(4).getState());
            assertTrue(screenManager.getLevelInformation(100).isEnabled());
            assertTrue(progress().getString("level=").contains("\"levelId\":100,\"state\":2"));

            screenManager.writeLevels(4, 1);
            assertEquals(2, screenManager.getLevelInformation(4).getPlayerMoves());

            // The last level of the last world has nothing after it.
            screenManager.writeLevels(301, 0);
            assertEquals(3, screenManager.getLevelInformation(301).getState());
            assertEquals(0, screenManager.getLevelInformation(301).getPlayerMoves());
            return true;
        });
    }

    @Test
    public void commandsArePlacedAndRunInOrder() throws Exception {
        GameRunner.onRender(() -> {
            Skin skin = new Skin(new TextureAtlas(ScreenManager.getDefaultPath() + "t2.pack"));
            ActionList actionList = new ActionList();
            actionList.createRect(500, 0, new Vector2D(100, 100), new Vector2D(2, 1));
            actionList.createRect(500, 200, new Vector2D(100, 100), new Vector2D(2, 1));
            CommandRectangle main = actionList.getCommandRectangleList().get(0);
            CommandRectangle procedure = actionList.getCommandRectangleList().get(1);

            assertSame(main, actionList.getFirstRectangleAvailable());
            main.add(0, 0, new CommandButton(DOWN, skin));
            // A point over the first slot puts the command before the one there.
            main.add(550, 50, new CommandButton(PROCESS_1, skin));
            assertEquals(PROCESS_1, main.get(0).getCommand());
            assertEquals(600f, main.get(1).getX(), 0);
            assertNull(actionList.contains(new Vector2D(550, 50)));
            assertSame(procedure, actionList.getFirstRectangleAvailable());
            assertSame(procedure, actionList.contains(new Vector2D(650, 250)));
            procedure.add(0, 0, new CommandButton(LEFT, skin));
            procedure.add(0, 0, new CommandButton(RIGHT, skin));
            assertNull(actionList.getFirstRectangleAvailable());

            // The procedure runs where it is called, then the main rectangle goes on.
            List<StateEnum> run = new ArrayList<>();
            actionList.startRun();
            for (StateEnum command = actionList.getNext(true); command != null; command = actionList.getNext(true)) {
                run.add(command);
                if (command == PROCESS_1) {
                    actionList.addToList(1);
                }
            }
            assertEquals(List.of(PROCESS_1, LEFT, RIGHT, DOWN), run);

            assertTrue(actionList.remove(main.get(0)));
            assertEquals(500f, main.get(0).getX(), 0);
            skin.dispose();
            return true;
        });
    }

    @Test
    public void aCommandDraggedOverOneRectangleIntoAnotherLeavesNoGapBehind() throws Exception {
        PlayScreen play = run(201);
        CommandRectangle main = play.actionList.getCommandRectangleList().get(0);
        CommandRectangle procedure = play.actionList.getCommandRectangleList().get(1);
        Stage stage = play.getStage();
        // The button is held 50 above the finger. A quick drag crosses the gap between the two
        // rectangles in one move.
        Vector2 press = stage.stageToScreenCoordinates(PlayLevelTest.palette(play, UP).localToStageCoordinates(new Vector2(10, 10)));
        Vector2 inMain = stage.stageToScreenCoordinates(new Vector2(procedure.getXy().x + 50, main.getXy().y + main.getHeight() - 52));
        Vector2 inProcedure = stage.stageToScreenCoordinates(new Vector2(procedure.getXy().x + 50, procedure.getXy().y - 48));
        GameRunner.onRender(() -> stage.touchDown((int) press.x, (int) press.y, 0, 0));
        GameRunner.onRender(() -> stage.touchDragged((int) inMain.x, (int) inMain.y, 0));
        GameRunner.onRender(() -> stage.touchDragged((int) inProcedure.x, (int) inProcedure.y, 0));
        GameRunner.onRender(() -> stage.touchUp((int) inProcedure.x, (int) inProcedure.y, 0, 0));
        assertEquals(0, (int) GameRunner.onRender(main::size));
        assertEquals(UP, GameRunner.onRender(() -> procedure.get(0).getCommand()));
    }

    private static MovingChar bot;

    /**
     * Plays a level with these commands in its first rectangle and waits for the run to end. The
     * level's bot is kept in bot.
     */
    private static PlayScreen run(int levelId, StateEnum... commands) throws Exception {
        PlayScreen play = GameRunner.onRender(() -> {
            PlayScreen screen = new PlayScreen(screenManager, levelId);
            screenManager.getSpecificImplementation().setScreen(screen);
            return screen;
        });
        GameRunner.waitUntil(() -> play.loadingState == LoadingStateEnum.READY);
        GameRunner.onRender(() -> {
            for (int x = 0; x < 5; x++) {
                for (int y = 0; y < 5; y++) {
                    TextureObject object = GameWorld.getFromPosition(new Vector2D(x, y), 1);
                    if (object instanceof MovingChar) {
                        bot = (MovingChar) object;
                    }
                }
            }
            for (StateEnum command : commands) {
                CommandButton button = new CommandButton(command, play.buttonSkin);
                play.actionList.getCommandRectangleList().get(0).add(0, 0, button);
                button.setIsActive(true);
                play.getStage().addActor(button);
            }
            return true;
        });
        GameRunner.tap(play.runButton);
        GameRunner.waitUntil(() -> !play.movementRequested);
        return play;
    }

    /** The frames the bot takes for one turn, standing in place. */
    private static int turnFrames(StateEnum turn) throws Exception {
        return GameRunner.onRender(() -> {
            int frames = 1;
            while (bot.moveCarAnim(turn, frames == 1, false)) {
                frames++;
            }
            return frames;
        });
    }

    private static boolean botAt(float x, float y, int level) {
        return bot.getPosition().equals(new Vector2D(x, y)) && bot.getWorldLevel() == level;
    }

    @Test
    public void theBotWalksTurnsClimbsAndPushesOnlyWhereTheWorldAllows() throws Exception {
        // Walking stops at the edge: the third step has no square under it.
        PlayScreen play = run(1, UP, UP, UP);
        assertTrue(botAt(1, 2, 1));
        assertFalse(play.isOver);
        // A turn to the left takes as long as one to the right.
        assertEquals(turnFrames(RIGHT), turnFrames(LEFT));

        // A turn changes the way forward, and stepping on a star takes it.
        play = run(1, UP, RIGHT, UP);
        assertTrue(botAt(2, 2, 1));
        assertEquals(2, (int) GameRunner.onRender(play.gameWorld::getScore));

        // Walking cannot climb a stacked square; the lift can, and can step down again.
        run(100, UP, UP);
        assertTrue(botAt(1, 1, 1));
        run(100, UP, ELEVATOR);
        assertTrue(botAt(1, 2, 2));
        assertTrue(run(100, UP, ELEVATOR, LEFT, ELEVATOR, RIGHT, UP).isOver);

        // A pushed square drops into the gap in front of it and bridges it.
        run(300, MOVE);
        assertTrue(botAt(2, 1, 1));
        assertTrue(GameRunner.onRender(() -> GameWorld.getFromPosition(new Vector2D(2, 2), 0) != null));
        assertTrue(run(300, MOVE, UP, MOVE, UP, RIGHT, UP).isOver);
    }

    @Test
    public void storedProgressIsMergedWithTheLevelsAtStart() throws Exception {
        GameRunner.onRender(() -> {
            progress().putString("level=", "{\"3\":{\"levelId\":3,\"state\":3,\"playerMoves\":2}}").flush();
            return true;
        });
        GameRunner.restart("dev");
        screenManager = GameRunner.waitFor(LevelSelectScreen.class).screenManager;
        assertEquals(3, screenManager.getLevelInformation(3).getState());
        assertEquals(2, screenManager.getLevelInformation(3).getPlayerMoves());
        assertTrue(screenManager.getLevelInformation(0).isEnabled());
        // The merged progress is stored whole again.
        assertTrue(progress().getString("level=").contains("\"levelId\":301"));

        // Progress that can't be read gives way to the bundled levels.
        GameRunner.onRender(() -> {
            progress().putString("level=", "not json").flush();
            return true;
        });
        GameRunner.restart("dev");
        screenManager = GameRunner.waitFor(LevelSelectScreen.class).screenManager;
        assertEquals(1, screenManager.getLevelInformation(3).getState());
        assertTrue(screenManager.getLevelInformation(0).isEnabled());
    }
}
