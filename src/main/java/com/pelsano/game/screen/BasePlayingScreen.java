/*
 * Runs one level of a command-programming puzzle: it builds the level, lets the player drag
 * command buttons into rectangles, then plays those commands back as animated moves. The level
 * comes from the screen manager's data. Squares are stacked into the world and dropped into place
 * one at a time while texture atlases load in stages. Once everything is loaded the screen is
 * READY, and input, timing and movement run. The listeners share the flags wasButtonPressed,
 * isHovering, isOver and activeFlags, so one gesture at a time owns the input. A run ends by
 * checking whether the level is won.
 */
package com.pelsano.game.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.pelsano.game.object.ActionList;
import com.pelsano.game.object.CommandRectangle;
import com.pelsano.game.object.MovingChar;
import com.pelsano.game.object.SpecialSquare;
import com.pelsano.game.object.Square;
import com.pelsano.game.shared.LevelContainer;
import com.pelsano.game.shared.LevelStage;
import com.pelsano.game.shared.StanceDescriptor;
import com.pelsano.game.shared.StateEnum;
import com.pelsano.game.shared.Vector2D;
import com.pelsano.game.util.CommandButton;
import com.pelsano.game.util.GameWorld;
import com.pelsano.game.util.LoadingStateEnum;
import com.pelsano.game.util.ScreenManager;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class BasePlayingScreen extends FatherScreen {

    /**
     * Holds the command rectangles the player fills; read step by step during a run and reset when
     * the level closes.
     */
    protected ActionList actionList;
    protected GameWorld gameWorld;
    protected boolean stopRequested;
    /**
     * Shown on marsButton as "<n>x"; decreaseAvailableTries lowers it by one per call.
     */
    private int currentTries = 30;
    protected int levelId;
    private boolean returnRequested;
    /**
     * Set by whichever listener's touchDown accepts a gesture and cleared on its touchUp, so a
     * second gesture cannot start while one is in progress.
     */
    protected boolean wasButtonPressed;
    protected boolean isOver;
    /**
     * True while a command run is being played back; handleMovement only advances steps while it
     * is set.
     */
    protected boolean movementRequested;
    /**
     * Starts true and turns false as soon as the level offers a DOWN command; this decides whether
     * the objective starts activated and which win rule manageAllGreen uses.
     */
    private boolean allAreGreen;
    /**
     * Gate for dragging command buttons: they react only while it is above 1, and finishLevel sets
     * it to 0.
     */
    protected short activeFlags;
    /**
     * Seconds spent in the READY state before the level ends; rendered as the on-screen timer.
     */
    private float totalTime;
    /**
     * Minimum seconds between animation steps of the current command; 0 means one step per frame.
     */
    private double frameTime;
    /**
     * Screenshot sequence: 0 idle, 1 requested, 2 title shown and capture due on the next frame.
     */
    private int screenshotRequested;
    /**
     * Seconds accumulated since the last animation step.
     */
    private float lastTime;
    protected LoadingStateEnum loadingState;
    /**
     * Atlas pack names without path or extension; the first two are loaded as star atlases and the
     * rest as bot atlases, and every one of them is unloaded in dispose.
     */
    private List<String> disposingTextureList;

    private AssetManager assetManager;
    private SpecialSquare objective;
    /**
     * Squares still dropping into place, kept in insertion order; render moves only the first one
     * each frame.
     */
    private Set<Square> descendingSquareSet;
    private LevelContainer levelContainer;
    private Music backMusic;

    /**
     * Set once from the platform's action resolver; when false, only the BACK key is handled.
     */
    private final boolean canHandleInput;
    /**
     * Command whose animation is currently playing, passed to moveCarAnim each step.
     */
    private StateEnum currentCommand;
    private Texture backgroundTexture;
    protected boolean isHovering;
    protected BitmapFont bitmapFont;
    private BitmapFont smallBitmapFont;
    private Texture nextLevelTexture;
    private ImageButton nextLevelButton;
    protected CommandButton runButton;
    private TextureAtlas buttonsAtlas;
    private TextButton titleText;
    protected Skin buttonSkin;
    private Drawable procedureText;

    protected final TextButton marsButton;
    /**
     * The unscaled size of marsButton's drawable, used as the unit size for command rectangles in
     * createLevel.
     */
    protected Vector2D standardVec;

    /**
     * Listener for touches on empty stage area; a horizontal drag rotates the world view, and a
     * touch after the level ends closes it.
     */
    private void createStageListener(final Stage stage) {
        stage.addListener(new InputListener() {
            private float lastX;
            private boolean wasStarted;

            @Override
            public boolean touchDown(InputEvent event, float x, float y,
                                     int pointer, int button) {

                boolean consumed = true;

                // Touches are accepted only once loading is done. Returning true after the level
                // is over still matters, because it makes touchUp fire and close the level.
                if (loadingState == LoadingStateEnum.READY) {
                    if (isOver) {
                        return consumed;
                    }

                    // If another gesture already holds wasButtonPressed, the touch is rejected so
                    // that gesture keeps control.
                    if (!wasButtonPressed) {
                        processStageMouseDown();

                        wasButtonPressed = true;
                        lastX = x;
                        // isHovering pauses handleMovement for as long as the finger stays down.
                        isHovering = true;
                        wasStarted = false;

                        return consumed;
                    }

                }

                return false;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y,
                                     int pointer) {

                if (isOver) {
                    return;
                }

                // Only a horizontal move of more than a hundredth of the screen width rotates the
                // view, one step per threshold crossed, with the direction taken from the sign of
                // the move.
                if (Math.abs(lastX - x) > w / 100) {
                    // Player positions are reset once per drag, on the first step that passes the
                    // threshold, before the view starts rotating.
                    if (!wasStarted) {
                        wasStarted = true;
                        gameWorld.resetAllPlayersPosition(true);
                    }

                    gameWorld.changePerspective(lastX < x);
                    lastX = x;
                }

            }

            @Override
            public void touchUp(InputEvent event, float x, float y,
                                int pointer, int button) {

                // A tap after the level ends closes the level and then reports the score; a
                // completed drag finishes the rotation.
                if (isOver) {
                    closeLevel();
                    writeLevelInformation(gameWorld.getScore());
                } else if (wasStarted) {
                    gameWorld.finishRotation(true);
                }

                isHovering = false;
                wasButtonPressed = false;
            }
        });
    }

    protected void decreaseAvailableTries() {
        currentTries--;
        marsButton.setText(currentTries + "x");
    }

    protected void processStageMouseDown() {

    }

    /**
     * Listener for a command button. A palette button (inactive) spawns a copy in its place and
     * can be tapped or dragged into a rectangle. A placed button (active) is picked out of its
     * rectangle to be moved or discarded.
     */
    protected void addListenerActor(final CommandButton inputActor) {
        inputActor.addListener(new InputListener() {
            Vector2D initialPos;
            Vector2D initialTouch;
            // Factor by which a dragged button is enlarged; touchUp divides by it again when the
            // button is dropped onto a rectangle.
            final float scale = 1.5f;

            @Override
            public boolean touchDown(InputEvent event, float x, float y,
                                     int pointer, int button) {

                boolean consumed = true;

                // The button claims the shared wasButtonPressed flag even when activeFlags blocks
                // dragging, so touchUp still fires and clears the flag.
                if (loadingState == LoadingStateEnum.READY && !wasButtonPressed) {
                    wasButtonPressed = true;
                } else {
                    return false;
                }

                if (activeFlags > 1) {
                    initialPos = new Vector2D(inputActor.getX(), inputActor.getY());
                    initialTouch = new Vector2D(event.getStageX(), event.getStageY());

                    // Pressing a palette button leaves a fresh copy with its own listener at the
                    // same spot, so the palette keeps the command after the pressed button is
                    // taken away.
                    if (!inputActor.isActive()) {
                        inputActor.setWasDragged(false);

                        CommandButton buttonActor = new CommandButton(
                                inputActor.getCommand(), buttonSkin);
                        buttonActor.setPosition(initialPos.x, initialPos.y);
                        addListenerActor(buttonActor);

                        stage.addActor(buttonActor);
                    } else {
                        // A placed button is removed from the action list right away, enlarged,
                        // and centred on the touch point, so it follows the finger from its first
                        // move.
                        actionList.remove(inputActor);
                        inputActor.setWasDragged(true);
                        inputActor.setHeight(inputActor.getHeight() * scale);
                        inputActor.setWidth(inputActor.getWidth() * scale);
                        inputActor.setPosition(inputActor.getX()
                                        - inputActor.getWidth() / 2 + x,
                                inputActor.getY() - inputActor.getHeight()
                                        / 2 + y + inputActor.getHeight() / 2);
                    }
                }

                return consumed;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y,
                                     int pointer) {
                if (activeFlags > 1) {
                    // A palette button starts dragging only after the touch moves more than 50
                    // stage units in Manhattan distance; for example, a move of 30 horizontally
                    // and 25 vertically gives 55 and starts the drag. Active or already dragged
                    // buttons follow the finger at once.
                    if (inputActor.isActive()
                            || inputActor.getWasDragged()
                            || Math.abs(event.getStageX() - initialTouch.x)
                            + Math.abs(event.getStageY() - initialTouch.y)
                            > 50) {
                        // The enlargement is applied only once per drag, because wasDragged stays
                        // true afterwards.
                        if (!inputActor.getWasDragged()) {
                            inputActor.setWasDragged(true);
                            inputActor.setHeight(inputActor.getHeight() * scale);
                            inputActor.setWidth(inputActor.getWidth() * scale);
                        }

                        // Z-index 20 keeps the dragged button above the other actors; touchUp puts
                        // it back to 0.
                        inputActor.setZIndex(20);
                        // The button is centred on the finger and lifted 50 units so it is not
                        // hidden under the touch.
                        inputActor.setPosition(inputActor.getX()
                                        - inputActor.getWidth() / 2
                                        + x,
                                inputActor.getY() - inputActor.getHeight()
                                        / 2 + y
                                        + 50);

                        // The button's centre, not the touch point, decides which rectangle it is
                        // over.
                        Vector2D outputXY = inputActor.getCenter();

                        CommandRectangle commandRectangle = actionList
                                .contains(outputXY);

                        // Hovering over a rectangle adds a null entry there as a placeholder
                        // preview; away from any rectangle, or over another one, the layout of the
                        // last one is restored.
                        if (commandRectangle != null) {
                            // When the button moves from one rectangle to another, the old
                            // rectangle's layout is restored before the new placeholder is added.
                            if (commandRectangle != inputActor.getLastCommandRectangle()) {
                                inputActor.forceReorganize();
                            }
                            commandRectangle.add(outputXY.x, outputXY.y, null);

                            inputActor.setLastCommandRectangle(commandRectangle);
                        } else {
                            inputActor.forceReorganize();
                        }
                    }
                }
            }

            @Override
            public void touchUp(InputEvent event, float x, float y,
                                int pointer, int button) {

                if (activeFlags > 1) {

                    inputActor.setZIndex(0);
                    Vector2D outputXY = inputActor.getCenter();

                    // A palette button tapped without dragging is appended to the first free
                    // rectangle. If none is free, it leaves the stage to the copy made on
                    // touchDown.
                    if (!inputActor.isActive() && !inputActor.getWasDragged()) {
                        CommandRectangle foundRect = actionList
                                .getFirstRectangleAvailable();

                        // When the tapped button fits nowhere it is removed, and the copy made on
                        // touchDown remains in the palette.
                        if (foundRect != null) {
                            foundRect.add(outputXY.x, outputXY.y, inputActor);
                            inputActor.setIsActive(true);
                        } else {
                            inputActor.remove();
                        }
                    } else {
                        CommandRectangle foundRect = actionList
                                .contains(outputXY);

                        // A drop over a rectangle shrinks the button back to normal size and
                        // inserts it at the drop point. A drop anywhere else discards it, and in
                        // both cases the preview layout is cleared.
                        if (foundRect != null) {
                            inputActor.setHeight(inputActor.getHeight() / scale);
                            inputActor.setWidth(inputActor.getWidth() / scale);
                            foundRect.add(outputXY.x, outputXY.y, inputActor);
                            inputActor.setIsActive(true);

                        } else {
                            inputActor.remove();
                        }

                        inputActor.forceReorganize();
                    }
                }

                wasButtonPressed = false;
            }
        });
    }

    /**
     * Listener for the next-level button added by finishLevel: it records the score and then
     * closes the level, but only once loading is done.
     */
    private void addNextLevelListener(ImageButton inputButton) {
        inputButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y,
                                     int pointer, int button) {

                boolean consumed;

                if (loadingState == LoadingStateEnum.READY) {
                    writeLevelInformation(gameWorld.getScore());
                    closeLevel();
                    consumed = true;
                } else {
                    consumed = false;
                }

                return consumed;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y,
                                int pointer, int button) {
            }
        });
    }

    /**
     * A score of -1 or below goes straight back to level select without saving. Any other score, 0
     * included, is stored for this level and leads to the level-completed screen.
     */
    protected void writeLevelInformation(int usedCommands) {

        if (usedCommands > -1) {
            screenManager.writeLevels(levelId, usedCommands);
            screenManager.setLevelCompletedScreen(screen, levelId);
        } else {
            screenManager.setLevelSelectScreen(screen);
        }
    }

    /**
     * Builds the level from the screen manager's data: command rectangles on the right edge,
     * palette buttons along the bottom, then world squares and objectives for each level stage.
     * The palette loop must run before the stage loop, because it decides allAreGreen, which the
     * objective setup reads.
     */
    protected void createLevel() {

        int buttonPosition = 1;
        // Rectangles are stacked upward from 1% of the screen height. Each one is standardVec
        // scaled by its divXY and followed by a gap of a quarter of its height; with standardVec.y
        // 100 and divXY.y 2, the next rectangle starts 250 units higher.
        float divXYHeight = h / 100;

        levelContainer = screenManager.getLevelInformation(levelId);

        for (Vector2D divXY : levelContainer.getProcedureRectanglesDim().values()) {
            // The right edge of each rectangle sits at 99.5% of the screen width.
            actionList.createRect(w * .995f - standardVec.x * divXY.x, divXYHeight, standardVec, divXY);
            divXYHeight += standardVec.y * divXY.y * 1.25f;
        }

        for (StateEnum command : levelContainer.getCommandList()) {
            final CommandButton buttonActor = new CommandButton(command,
                    buttonSkin);

            // buttonPosition starts at 1 and places the buttons 1.10 widths apart; with a width of
            // 100, the first sits at 110 - w/50, the second at 220 - w/50, and so on.
            final float spacing = buttonActor.getWidth() * 1.10f;
            buttonActor.setPosition(
                    spacing * buttonPosition++ - w / 50, h / 100);

            addListenerActor(buttonActor);

            stage.addActor(buttonActor);

            if (buttonActor.getCommand() == StateEnum.DOWN) {
                allAreGreen = false;
            }
        }

        boolean started = false;
        descendingSquareSet = new LinkedHashSet<Square>();

        for (LevelStage currentLevel : levelContainer.getLevelStageList()) {

            // Only the first level stage sets the screen manager's mid vector.
            if (!started) {
                started = true;
                screenManager.setMidVec(currentLevel.getVecX(), currentLevel.getVecY());
            }

            for (Vector2D squarePosition : currentLevel.getWorldSquareList()) {
                final Square square = gameWorld.addToWorld(new Vector2D(squarePosition));
                // Each new square starts high, at the screen height, and is queued in
                // descendingSquareSet so render drops it into place.
                square.setHighPosition(h);
                descendingSquareSet.add(square);
            }

            for (Vector2D position : currentLevel.getSpecialSquareList()) {
                // objective ends up holding the last special square created, and manageAllGreen
                // checks only that one.
                objective = new SpecialSquare(position);
                gameWorld.addPlayerToWorld(objective);

                if (allAreGreen) {
                    objective.changeActivated();
                }
                objective.setHighPosition(h);
                descendingSquareSet.add(objective);
            }

            // Moves the world to the next level after each stage, so later squares go into a
            // higher level.
            gameWorld.increaseLevel();
        }

    }

    /**
     * Adds each stage's moving characters, tagging them with the stage's 1-based level number; it
     * needs the bot atlases loaded in render's FINISHING state.
     */
    private void addBots(TextureAtlas[] textureAtlasArray) {
        LevelStage currentLevel;

        for (int i = 1; i < levelContainer.getLevelStageList().size() + 1; i++) {
            currentLevel = levelContainer.getLevelStageList().get(i - 1);

            for (StanceDescriptor descriptor : currentLevel.getMovingCharList()) {
                gameWorld.addBotToWorld(new MovingChar(descriptor, textureAtlasArray), i);
            }
        }
    }

    /**
     * Adds each stage's stars, tagging them with the stage's 1-based level number, using the two
     * star atlases.
     */
    private void addStars(TextureAtlas[] textureAtlas) {
        LevelStage currentLevel;

        for (int i = 1; i < levelContainer.getLevelStageList().size() + 1; i++) {
            currentLevel = levelContainer.getLevelStageList().get(i - 1);

            for (Vector2D position : currentLevel.getStarList()) {
                gameWorld.addStarToWorld(position, i, textureAtlas);
            }
        }
    }

    protected void addInfoListener(CommandButton inputButton) {
        inputButton.addListener(new InputListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y,
                                     int pointer, int button) {

                // The touch is accepted only when no screenshot sequence is running, so touchUp
                // can start at most one sequence at a time.
                return loadingState == LoadingStateEnum.READY &&
                        screenshotRequested == 0;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y,
                                int pointer, int button) {
                screenshotRequested = 1;
            }

        });
    }

    /**
     * Stops playback and puts commands, run position and players back in their starting state;
     * each part is skipped when its object is missing.
     */
    private void closeLevel() {
        movementRequested = false;

        if (actionList != null) {
            actionList.resetRunPosition();
            actionList.resetCommands();
        }

        if (gameWorld != null) {
            gameWorld.resetAllPlayersPosition(false);
            resetToYellow();
        }
    }

    /**
     * Squares are reset to yellow only in levels that have a DOWN command; otherwise they stay
     * green.
     */
    protected void resetToYellow() {
        if (!allAreGreen) {
            gameWorld.resetToYellow();
        }
    }

    /**
     * Starts playing the commands from the first entry; makeNextMovement then chains the following
     * ones.
     */
    protected void startMoving() {
        stopRequested = false;
        movementRequested = true;
        makeNextMovement();
    }

    /**
     * Takes the next command with getNext(true). If there is none, or a stop was requested, the
     * run ends: the run button is switched off, the input lock is released, and the win condition
     * is checked.
     */
    private void makeNextMovement() {
        StateEnum state = actionList.getNext(true);

        if (state != null && !stopRequested) {
            // Falling moves are animated with a short delay between frames
            frameTime = (state == StateEnum.DOWN ? .025 : 0);
            movePlayer(state);
            manageMovement();
        } else {
            movementRequested = false;
            runButton.setIsActive(false);
            runButton.setRunActive(false);
            wasButtonPressed = false;
            actionList.turnOffLastActor();
            stopRequested = false;
            manageAllGreen();
        }
    }

    protected void manageMovement() {

    }

    /**
     * Returns true and ends the level when it is won. Without a DOWN command in the level, all
     * squares being green is enough. Otherwise something must also sit at the objective's position
     * one world level higher.
     */
    private boolean manageAllGreen() {

        boolean result = true;

        if (gameWorld.allGreen()) {
            if (!allAreGreen) {
                finishLevel();
                return result;
            } else {
                if (GameWorld.getFromPosition(objective,
                        objective.getWorldLevel() + 1) != null) {
                    finishLevel();
                    return result;
                }
            }
        }

        return false;

    }

    /**
     * Called each frame with the frame time. Nothing advances while a finger is down on the stage.
     * During a run, a false result from moveCarAnim ends the current step and moves on to the next
     * command. When idle, the standing animation steps every 0.1 s.
     */
    protected void handleMovement(float dt) {
        lastTime += dt;

        if (!isHovering) {

            if (movementRequested && lastTime > frameTime) {
                lastTime = 0;

                // The next command is looked up with false, unlike the true used in
                // makeNextMovement.
                if (!gameWorld.moveCarAnim(currentCommand, actionList.getNext(false))) {

                    // After a DOWN step the win check runs first, and playback continues only if
                    // the level was not won.
                    if (currentCommand != StateEnum.DOWN) {
                        makeNextMovement();
                    } else if (!manageAllGreen()) {
                        makeNextMovement();
                    }
                }
            } else if (lastTime > .1) {
                lastTime = 0;

                gameWorld.moveCarAnim(StateEnum.STANDING,
                        StateEnum.STANDING);
            }

            gameWorld.rotateIdlingStars(dt);
        }
    }

    /**
     * Sets the command to animate. PROCESS_1 also calls addToList(1) on the action list, and
     * commands not listed here are ignored.
     */
    private void movePlayer(StateEnum dir) {
        switch (dir) {
            case MOVE:
            case UP:
            case LEFT:
            case RIGHT:
            case DOWN:
            case ELEVATOR:
                currentCommand = dir;
                break;
            case PROCESS_1:
                currentCommand = dir;
                actionList.addToList(1);
                break;
            default:
                break;
        }
    }

    /**
     * BACK always requests a return. The other keys work only where the platform allows input:
     * arrow keys set the current command, SPACE finishes the level, ENTER returns, and E and W
     * zoom the camera in and out by 0.05.
     */
    protected void handleInput() {
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {
            returnRequested = true;
        } else if (canHandleInput) {

            if (Gdx.input.isKeyJustPressed(Input.Keys.DPAD_RIGHT)) {
                movePlayer(StateEnum.RIGHT);
            } else if (Gdx.input.isKeyJustPressed(Input.Keys.DPAD_LEFT)) {
                movePlayer(StateEnum.LEFT);
            } else if (Gdx.input.isKeyJustPressed(Input.Keys.DPAD_UP)) {
                movePlayer(StateEnum.UP);
            } else if (Gdx.input.isKeyJustPressed(Input.Keys.DPAD_DOWN)) {
                movePlayer(StateEnum.DOWN);
            } else if (Gdx.input.isKeyJustPressed(Input.Keys.SPACE)) {
                finishLevel();
            } else if (Gdx.input.isKeyJustPressed(Input.Keys.ENTER)) {
                returnRequested = true;
            } else if (Gdx.input.isKeyJustPressed(Input.Keys.E)) {
                gameCam.zoom -= 0.05f;
                gameCam.update();
            } else if (Gdx.input.isKeyJustPressed(Input.Keys.W)) {
                gameCam.zoom += 0.05f;
                gameCam.update();
            }
        }
    }

    /**
     * touchUp only sets a flag; render performs the return at the end of the frame, after any
     * screenshot step.
     */
    protected void addReturnListener(Button inputButton) {
        inputButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y,
                                     int pointer, int button) {

                return loadingState == LoadingStateEnum.READY;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y,
                                int pointer, int button) {
                returnRequested = true;
            }
        });
    }

    protected void addResetListener(Button inputButton) {
        inputButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y,
                                     int pointer, int button) {

                // The reset is refused while another gesture holds wasButtonPressed, so commands
                // being dragged or played are not cleared mid-gesture.
                return loadingState == LoadingStateEnum.READY &&
                        !wasButtonPressed;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y,
                                int pointer, int button) {
                actionList.resetCommands();
            }
        });

    }

    /**
     * Clears the level's run state before switching to level select.
     */
    protected void handleReturnButton() {
        closeLevel();
        screenManager.setLevelSelectScreen(screen);
    }

    /**
     * Zeroing activeFlags blocks further dragging, and the next-level button is shown over the
     * stage.
     */
    protected void finishLevel() {
        isOver = true;
        activeFlags = 0;

        stage.addActor(nextLevelButton);

        actionList.turnOffLastActor();
        movementRequested = false;
    }

    /**
     * Builds only what needs no level data: textures, fonts, the next-level button, the command
     * skin and the tries button. The level itself is built later by createLevel, and atlases load
     * during render.
     */
    public BasePlayingScreen(ScreenManager screenManager, int levelId) {
        super(screenManager);

        this.levelId = levelId;
        returnRequested = false;
        isHovering = false;
        wasButtonPressed = false;
        isOver = false;
        movementRequested = false;
        allAreGreen = true;
        activeFlags = 0;
        totalTime = 0;
        frameTime = 0;
        screenshotRequested = 0;
        lastTime = 0;
        loadingState = LoadingStateEnum.STARTED;
        disposingTextureList = Arrays.asList("stars", "loading/stars", "andar/minis", "parado/minis",
                "salto/minis", "direita/minis", "displace/minis");

        assetManager = screenManager.getManager();
        // Read once here and stored in a final field.
        canHandleInput = screenManager.getSpecificImplementation().getActionResolver().canHandleInput();

        backgroundTexture = new Texture("backg.jpg");
        bitmapFont = generateFont(96);
        smallBitmapFont = generateFont(64);

        nextLevelTexture = new Texture("initexto2.png");
        nextLevelButton = new ImageButton(new SpriteDrawable(
                new Sprite(nextLevelTexture)));
        nextLevelButton.setPosition(Math.round(w / 2 - nextLevelButton.getWidth()
                / 2), Math.round(h / 2));
        addNextLevelListener(nextLevelButton);

        buttonsAtlas = new TextureAtlas(ScreenManager.getDefaultPath()
                + "t2.pack");
        buttonSkin = new Skin(buttonsAtlas);

        // Icon drawn over the second command rectangle by drawGreenSquares.
        procedureText = buttonSkin.getDrawable(StateEnum.PROCESS_1.name().toLowerCase() + "_release");
        Drawable unlockedDrawable = buttonSkin.getDrawable("mars");
        final TextButton.TextButtonStyle unlockedTextStyle = new TextButton.TextButtonStyle(unlockedDrawable,
                unlockedDrawable, unlockedDrawable, smallBitmapFont);
        marsButton = new TextButton(currentTries + "x", unlockedTextStyle);
        // standardVec takes the button's natural size before it is halved; for example, a 200 by
        // 100 drawable gives a unit of 200 by 100, a button of 100 by 50, a text x offset of -150
        // and a y offset of 6.25.
        standardVec = new Vector2D(marsButton.getWidth(), marsButton.getHeight());
        marsButton.setSize(marsButton.getWidth() / 2, marsButton.getHeight() / 2);
        // The text offsets are set after construction because they depend on the halved size; the
        // same value is used for unpressed, checked and pressed states.
        unlockedTextStyle.unpressedOffsetX = -marsButton.getWidth() * 1.5f;
        unlockedTextStyle.checkedOffsetX = unlockedTextStyle.unpressedOffsetX;
        unlockedTextStyle.pressedOffsetX = unlockedTextStyle.unpressedOffsetX;
        unlockedTextStyle.unpressedOffsetY = marsButton.getHeight() / 8;
        unlockedTextStyle.checkedOffsetY = unlockedTextStyle.unpressedOffsetY;
        unlockedTextStyle.pressedOffsetY = unlockedTextStyle.unpressedOffsetY;

        // Registered last, once every field its listener reads is set.
        this.createStageListener(stage);
    }

    /**
     * Per-frame logic of the concrete level screen, called only in the READY state.
     */
    protected abstract void update(float delta);

    @Override
    public void handleFacebookResult(boolean successful) {

    }

    /**
     * Each frame draws the background and timer, drops one square, advances loading, draws the
     * world, rectangles and stage, then handles a pending screenshot step or return.
     */
    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(1.0f, 1.0f, 1.0f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        gameBatch.setProjectionMatrix(gameCam.combined);
        
        // The timer shows whole seconds split into minutes and seconds; for example, 125.4 s
        // rounds to 125 and shows "2m 5s".
        final int actualTime = Math.round(totalTime);

        Batch stageBatch = stage.getBatch();

        stageBatch.begin();
        stageBatch.draw(backgroundTexture, 0, 0, w, h);
        smallBitmapFont.draw(stageBatch, "Time: " + (actualTime / 60) + "m " +
                (actualTime % 60) + "s", w * .4f, h * .95f);
        stageBatch.end();

        // Only the head of the insertion-ordered set moves, so squares fall one after another;
        // each is removed once decreasePosition returns false.
        if (descendingSquareSet.iterator().hasNext()) {
            Square square = descendingSquareSet.iterator().next();

            if (!square.decreasePosition()) {
                descendingSquareSet.remove(square);
            }
        }

        // Loading runs one step per frame: the two star atlases are queued, then polled until
        // loaded, then the remaining atlases are queued and polled, and finally world objects are
        // built.
        switch (loadingState) {
            case STARTED:
            case LOAD_STARS:
                for (int i = 0; i < 2; i++) {
                    assetManager.load(ScreenManager.getDefaultPath() +
                            disposingTextureList.get(i)
                            + ".pack", TextureAtlas.class);
                }
                loadingState = LoadingStateEnum.LOADING_STARS;
                break;
            case LOADING_STARS:
                if (assetManager.update()) {
                    loadingState = LoadingStateEnum.LOAD_BOT;
                }
                break;
            case LOAD_BOT:
                for (int i = 2; i < disposingTextureList.size(); i++) {
                    assetManager.load(ScreenManager.getDefaultPath() +
                            disposingTextureList.get(i)
                            + ".pack", TextureAtlas.class);
                }
                loadingState = LoadingStateEnum.LOADING_BOT;
                break;
            case LOADING_BOT:
                if (assetManager.update()) {
                    loadingState = LoadingStateEnum.FINISHING;
                }
                break;
            case FINISHING:
                // Stars and bots are added only after every square has landed, even if all atlases
                // are already loaded.
                if (!descendingSquareSet.iterator().hasNext()) {
                    TextureAtlas[] starAtlasArray = new TextureAtlas[2];

                    int i;

                    for (i = 0; i < 2; i++) {
                        starAtlasArray[i] = assetManager.get(ScreenManager.getDefaultPath() +
                                disposingTextureList.get(i)
                                + ".pack", TextureAtlas.class);
                    }

                    addStars(starAtlasArray);

                    // Seven names minus the two star atlases gives five bot atlases, filled
                    // starting at index 2.
                    TextureAtlas[] botAtlasArray = new TextureAtlas[disposingTextureList.size() - 2];

                    for (; i < disposingTextureList.size(); i++) {
                        botAtlasArray[i - 2] = assetManager.get(ScreenManager.getDefaultPath() +
                                disposingTextureList.get(i)
                                + ".pack", TextureAtlas.class);
                    }

                    addBots(botAtlasArray);

                    loadingState = LoadingStateEnum.READY;
                }
                break;
            case READY:
                update(delta);
                // The timer stops counting once the level is over.
                if (!isOver) {
                    totalTime += delta;
                }
                break;
            default:
                break;
        }

        gameBatch.begin();

        if (gameWorld != null) {
            gameWorld.drawWorld();
        }

        // Drawn inside the game batch, after the world.
        drawGreenSquares(gameBatch);

        gameBatch.end();

        stage.draw();

        gameBatch.setColor(1, 1, 1, 1);

        // The title label is shown for one frame before the screenshot is taken
        if (screenshotRequested == 1) {
            screenshotRequested = 2;

            titleText = new TextButton("LogicBot", new TextButton.TextButtonStyle(null, null, null,
                    screen.generateFont(128)));
            titleText.setPosition(w / 2 - titleText.getWidth() / 2, h - titleText.getHeight() * 1.2f);
            stage.addActor(titleText);
        } else if (screenshotRequested == 2) {
            screenshotRequested = 0;

            titleText.remove();
            saveScreenshot();
            screenManager.getFacebookHolder().createPublishDialog(this);
        } else if (returnRequested) {
            returnRequested = false;
            handleReturnButton();
        }
    }

    /**
     * Rectangles are drawn at half opacity, and only the second one gets the procedure icon, 50 by
     * 50 and centred on its x. The colour is set back to opaque because the batch keeps it.
     */
    private void drawGreenSquares(Batch batch) {
        batch.setColor(1, 1, 1, .5f);

        int i = 0;

        if (actionList != null) {
            for (CommandRectangle sr : actionList.getCommandRectangleList()) {
                sr.draw(batch);
                if (++i == 2) {
                    procedureText.draw(batch, sr.getXy().x - 25, sr.getXy().y + sr.getHeight() * .9f, 50, 50);
                }
            }
        }
        batch.setColor(1, 1, 1, 1);
    }

    @Override
    public void dispose() {
        // Prints the number of managed textures before and after disposal.
        System.out.println("PL, antes: " + Texture.getNumManagedTextures());
        buttonsAtlas.dispose();
        buttonSkin.dispose();

        // Unloads every atlas that render may have queued, both star and bot packs.
        for (String textureName : disposingTextureList) {
            assetManager.unload(ScreenManager.getDefaultPath() +
                    textureName
                    + ".pack");
        }

        backgroundTexture.dispose();
        if (actionList != null) {
            for (CommandRectangle rectangle : actionList.getCommandRectangleList()) {
                rectangle.dispose();
            }
        }

        if (gameWorld != null) {
            gameWorld.dispose();
        }
        nextLevelTexture.dispose();
        stage.dispose();

        System.out.println("PL, depois: " + Texture.getNumManagedTextures());

    }
}
