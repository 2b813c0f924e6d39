/*
 * Runs the first guided tutorial, in which a hand image sweeps toward the first command rectangle
 * and only the allowed command may be dragged. Taps on the helper text call doText, which shows
 * the next localized string, and reaching setArray[0] starts the hand and limits drags to UP.
 * Placing that command through addListenerActor calls checkChangeText, which hides the hand, locks
 * drags and adds a run button. Pressing run then re-enables every command, moves the hand target
 * standardVec.x further and shows the next hint. isCounting records these stages as 2, 3 and 4,
 * and while it is positive, doText does not advance.
 */
package com.pelsano.game.screen.impl;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.pelsano.game.object.ActionList;
import com.pelsano.game.object.CommandRectangle;
import com.pelsano.game.object.TutorialTextButton;
import com.pelsano.game.screen.BasePlayingScreen;
import com.pelsano.game.shared.StateEnum;
import com.pelsano.game.util.CommandButton;
import com.pelsano.game.util.GameWorld;
import com.pelsano.game.util.ScreenManager;
import com.pelsano.game.util.StringLocalHolder;

import java.util.List;

public class TutorialScreenInitial extends BasePlayingScreen {

    /**
     * Index of the localized string shown, starting at 0.
     */
    private int helperIt = 0;
    private boolean showHand = false;
    /**
     * incX is the hand's step per frame, and maxX is the x where it restarts its sweep.
     */
    private float incX, maxX;
    private final Vector2 handStartPosition;
    private final Vector2 handPosition;

    private Texture pointingHand;

    /**
     * Only the first value starts the hand, and the last caps how far doText changes the text.
     */
    private int[] setArray = {1, 15, 19};

    /**
     * Drag gate: above 2 any command, 1 only UP, 2 only DOWN, and 0 none. Run is refused only
     * below 0.
     */
    private int enabledButton;

    private TutorialTextButton helperButton;

    /**
     * 2 waits for the first placement, 3 waits for run, and 4 follows that run.
     */
    private int isCounting;

    public TutorialScreenInitial(ScreenManager screenManager, int level) {
        super(screenManager, level);

        activeFlags = 0;
        enabledButton = 3;

        handStartPosition = new Vector2(100, 2);
        // Start x depends on screen density: 150 for xxhdpi, 100 for xhdpi, otherwise 75, at
        // height 2.
        if (ScreenManager.getResolution().equals(ScreenManager.ResolutionEnum.xxhdpi))
            handStartPosition.x = 150;
        else if (ScreenManager.getResolution().equals(ScreenManager.ResolutionEnum.xhdpi))
            handStartPosition.x = 100;
        else
            handStartPosition.x = 75;
        // A copy, so the hand can jump back to handStartPosition after each sweep.
        handPosition = new Vector2(handStartPosition);
        isCounting = 0;

        startScreen();
    }

    private void startScreen() {
        while (this.stage.getActors().size > 0)
            this.stage.getActors().get(0).remove();

        TextButton.TextButtonStyle helperStyle = new TextButton.TextButtonStyle(null, null, null, bitmapFont);
        helperButton = new TutorialTextButton(StringLocalHolder.getStringLevel(levelId, 0), helperStyle, 2, true);
        addHelperListener(helperButton);

        float hPos = 0.7f;
        if (w < 1500)
            hPos -= 0.01f;
        helperButton.setPosition(w / 2 - helperButton.getWidth() / 2, h * hPos);
        stage.addActor(helperButton);

        if (actionList != null)
            actionList.resetCommands();
        actionList = new ActionList();

        gameWorld = new GameWorld(gameBatch);
        // Loaded once per startScreen and released in dispose.
        pointingHand = new Texture(
                ScreenManager.getDefaultPath() + "mao.png");
        createLevel();
    }

    @Override
    public void render(float delta) {
        // The hand is drawn after the base render, so it lands on top of that frame.
        super.render(delta);
        helperButton.blink(delta);

        // Each frame the hand moves incX to the right until it reaches maxX, then restarts at
        // handStartPosition.x. It uses its own begin/end pair on the stage batch.
        if (showHand) {
            stage.getBatch().begin();
            if (handPosition.x < maxX)
                handPosition.x += incX;
            else
                handPosition.x = handStartPosition.x;
            stage.getBatch().draw(pointingHand, handPosition.x, handPosition.y);
            stage.getBatch().end();
        }
    }

    private void addHelperListener(TextButton inputButton) {
        inputButton.addListener(new InputListener() {
            public boolean touchDown(InputEvent event, float x, float y,
                                     int pointer, int button) {
                // Each tap on the hint asks doText for the next step.
                doText();
                return true;
            }

            public void touchUp(InputEvent event, float x, float y, int pointer,
                                int button) {
            }
        });
    }

    private boolean doText() {
        int j = 0;
        helperIt++;
        // Text changes stop after step 19.
        if (helperIt <= setArray[setArray.length - 1]) {
            if (isCounting > 0) {
                helperIt--;
                return true;
            }
            if (isCounting == -1) {
                helperIt++;
                isCounting = 0;
            }
            helperButton.setText(StringLocalHolder.getStringLevel(levelId, helperIt));
        }

        // j stays 0, so only step 1 starts the hand.
        if (helperIt == setArray[j]) {
            showHand = true;
            isCounting = 2;
            enabledButton = 1;
            activeFlags = 2;
            maxX = actionList.getCommandRectangleList().get(0).getXy().x;
            // Spreads the sweep over about 90 frames. From x 100 to a rectangle at 1000, incX is
            // round(900 / 90) = 10.
            incX = Math.round((maxX - handPosition.x) / 90);
        }
        return true;
    }

    private void handleActor() {
        if (isCounting == 1 && actionList.getCommandRectangleList().get(0).size() > 0) {
            helperButton.setText(StringLocalHolder.getStringLevel(levelId, ++helperIt));
            isCounting = 0;
        }
    }

    protected void addListenerActor(final CommandButton inputActor) {

        inputActor.addListener(new InputListener() {

            Vector2 initialPos, initialTouch;
            int startedCount;
            final float scale = 1.5f;

            @Override
            public boolean touchDown(InputEvent event, float x, float y,
                                     int pointer, int button) {
                wasButtonPressed = true;
                // Same gate as in touchDragged and touchUp: enabledButton and the command pick
                // which buttons respond, and activeFlags must exceed 1.
                if (enabledButton > 2 || (enabledButton == 1 && inputActor.getCommand().equals(StateEnum.UP)) || (enabledButton == 2 && inputActor.getCommand().equals(StateEnum.DOWN)))
                if (activeFlags > 1) {
                    initialPos = new Vector2(inputActor.getX(), inputActor.getY());
                    initialTouch = new Vector2(event.getStageX(), event.getStageY());
                    // An inactive button sits in the palette, so a copy is left in its place
                    // before this one is moved.
                    if (!inputActor.isActive()) {
                        startedCount = 0;
                        CommandButton buttonActor = new CommandButton(inputActor.getCommand(), buttonSkin);
                        buttonActor.setPosition(initialPos.x, initialPos.y);
                        addListenerActor(buttonActor);
                        stage.addActor(buttonActor);
                    }
                    else {
                        // A placed button is pulled out of its rectangle, enlarged 1.5 times and
                        // centered on the touch, so it counts as already dragging.
                        actionList.remove(inputActor);
                        startedCount = 1;
                        inputActor.setHeight(inputActor.getHeight() * scale);
                        inputActor.setWidth(inputActor.getWidth() * scale);
                        inputActor.setPosition(inputActor.getX() - inputActor.getWidth() / 2 + x, inputActor.getY() - inputActor.getHeight() / 2 + y + inputActor.getHeight() / 2);
                    }
                }
                // Always true, so drag and release reach this listener even when the gate refused
                // the press.
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (enabledButton > 2 || (enabledButton == 1 && inputActor.getCommand().equals(StateEnum.UP)) || (enabledButton == 2 && inputActor.getCommand().equals(StateEnum.DOWN)))
                if (activeFlags > 1) {
                    // A palette button starts dragging only after moving more than 50 units in x
                    // plus y. For example, 30 right and 25 up is 55, which starts the drag.
                    if (inputActor.isActive() || startedCount != 0 || (Math.abs(event.getStageX() - initialTouch.x) + Math.abs(event.getStageY() - initialTouch.y)) > 50) {
                        if (startedCount == 0) {
                            startedCount++;
                            inputActor.setHeight(inputActor.getHeight() * scale);
                            inputActor.setWidth(inputActor.getWidth() * scale);
                        }
                        inputActor.setZIndex(20);
                        // Centers the button on the touch horizontally and puts it 50 units
                        // higher.
                        inputActor.setPosition(inputActor.getX() - inputActor.getWidth() / 2 + x, inputActor.getY() - inputActor.getHeight() / 2 + y + 50);
                    }
                }
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer,
                                int button) {
                // Cleared before the gate, so a refused press still resets it.
                wasButtonPressed = false;
                if (enabledButton > 2 || (enabledButton == 1 && inputActor.getCommand().equals(StateEnum.UP)) || (enabledButton == 2 && inputActor.getCommand().equals(StateEnum.DOWN)))
                if (activeFlags > 1) {
                    float outputX = inputActor.getX() + inputActor.getWidth() / 2;
                    float outputY = inputActor.getY() + inputActor.getHeight() / 2;
                    inputActor.setZIndex(0);

                    // A tap without a drag drops the button into the first available rectangle, if
                    // there is one. Otherwise the copy made on touchDown takes its place.
                    if (!inputActor.isActive() && startedCount == 0) {
                        List<CommandRectangle> seqList = actionList.getCommandRectangleList();
                        CommandRectangle rectFound = null;
                        for (int i = 0; i < seqList.size() && rectFound == null; i++)
                            if (seqList.get(i).isAvailable())
                                rectFound = seqList.get(i);
                        if (rectFound != null) {
                            rectFound.add(outputX, outputY, inputActor);
                            inputActor.setIsActive(true);
                            checkChangeText();
                        } else
                            inputActor.remove();
                    } else {
                        // Drops by the button's center. A center outside every rectangle removes
                        // the button.
                        CommandRectangle sr = actionList.contains(inputActor.getCenter());
                        if (sr != null) {
                            // Undoes the 1.5 enlargement from the drag before the rectangle takes
                            // it.
                            inputActor.setHeight(inputActor.getHeight() / scale);
                            inputActor.setWidth(inputActor.getWidth() / scale);
                            sr.add(outputX, outputY, inputActor);
                            inputActor.setIsActive(true);
                            checkChangeText();
                        } else
                            inputActor.remove();
                    }
                }
            }
        });
    }

    private void checkChangeText() {
        // Acts only on the first placement, when isCounting is 2, then moves to 3 so later drops
        // do nothing here.
        if (isCounting == 2) {
            enabledButton = 0;
            showHand = false;
            isCounting = 3;
            helperButton.setText(StringLocalHolder.getStringLevel(levelId, ++helperIt));
            runButton = new CommandButton(StateEnum.RUN, buttonSkin);
            addRunListener(runButton);
            // The run button first appears here, two widths from the right edge and three heights
            // below the top.
            runButton.setPosition(w - runButton.getWidth() * 2, h - runButton.getHeight() * 3);
            stage.addActor(runButton);
        }
    }

    private void addRunListener(CommandButton inputButton) {

        inputButton.addListener(new InputListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y,
                                     int pointer, int button) {
                // Set even when the press is then refused.
                activeFlags = 2;
                if (isOver || enabledButton <= -1)
                    return false;
                wasButtonPressed = true;
                if (inputButton.isActive()) {
                    stopRequested = true;
                    inputButton.setRunActive(false);
                    return false;
                }
                movementRequested = true;
                resetToYellow();
                gameWorld.resetAllPlayersPosition(false);
                actionList.startRun();
                startMoving();
                // Only the first run after the first placement moves the tutorial on.
                if (isCounting == 3) {
                    enabledButton = 3;
                    showHand = true;
                    // Extends the sweep by standardVec.x beyond the first rectangle.
                    maxX += standardVec.x;
                    helperButton.setText(StringLocalHolder.getStringLevel(levelId, ++helperIt));
                    isCounting = 4;
                }
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer,
                                int button) {
                // Marking the button active makes the next press stop the run.
                inputButton.setRunActive(true);
                inputButton.setIsActive(true);
            }
        });
    }

    @Override
    protected void update(float dt) {
        handleActor();
        handleInput();
        // gameWorld is created by startScreen in the constructor, so no null check is used.
        handleMovement(dt);
    }

    @Override
    public void dispose() {
        super.dispose();
        // Releases the hand texture loaded in startScreen, after the base cleanup.
        this.pointingHand.dispose();
    }
}
