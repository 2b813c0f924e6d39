/*
 * Runs a scripted tutorial on top of the base playing screen, where each tap on the stage or
 * release of the run button shows the next localized hint for the level. The constructor picks
 * three step numbers per level in setArray and the command buttons to preload into the command
 * rectangles, then startScreen rebuilds the stage. doText advances helperIt, and when it reaches a
 * step number it preloads the buttons, unlocks the run button or lays out the command palette.
 * isCounting is shared by doText, the run listener and manageMovement, and while it is positive,
 * taps do not advance the text.
 */
package com.pelsano.game.screen.impl;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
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

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class TutorialScreen extends BasePlayingScreen {
    /**
     * Tutorial stage: 2 after the second step in doText, cleared to 0 when run is released, and 3
     * once manageMovement sees the first rectangle filled.
     */
    private int isCounting = 0;
    /**
     * Index of the localized string on the helper button, starting at 0 and moved only by doText
     * and manageMovement.
     */
    private int helperIt = 0;

    /**
     * Insertion order is kept, so the first list goes into command rectangle 0, the second into
     * rectangle 1, and so on.
     */
    private final Set<List<CommandButton>> buttons;
    private final List<String> tutorialString;
    /**
     * Three helperIt values checked in order: preload buttons, start counting and arm the run
     * button, then show the palette. The last one also caps how far doText changes the text.
     */
    private final List<Integer> setArray;

    private TutorialTextButton helperButton;

    /**
     * Set to false when no string exists for the next step, after which doText does nothing.
     */
    private boolean keepSearching;

    public TutorialScreen(ScreenManager screenManager, int level) {
        super(screenManager, level);

        activeFlags = 0;

        buttons = new LinkedHashSet<List<CommandButton>>();
        List<CommandButton> buttonList = new ArrayList<CommandButton>();
        tutorialString = new ArrayList<String>();
        setArray = new ArrayList<Integer>();
        keepSearching = true;

        // Levels not listed get no buttons and no steps. For level 200, PROCESS_1 goes into
        // rectangle 0 and UP, LEFT into rectangle 1, all at step 3.
        switch (level) {
            case 1:
                // Only level 1 starts with activeFlags above zero, so only there can run be
                // pressed before the second step sets it.
                activeFlags = 2;
                setArray.add(1);
                setArray.add(1);
                setArray.add(1);
                break;
            case 2:
                setArray.add(2);
                setArray.add(2);
                setArray.add(4);
                buttonList.add(new CommandButton(StateEnum.UP, buttonSkin));
                buttonList.add(new CommandButton(StateEnum.UP, buttonSkin));
                buttonList.add(new CommandButton(StateEnum.RIGHT, buttonSkin));
                buttonList.add(new CommandButton(StateEnum.UP, buttonSkin));
                buttons.add(buttonList);
                break;
            case 4:
                setArray.add(2);
                setArray.add(2);
                setArray.add(5);
                buttonList.add(new CommandButton(StateEnum.UP, buttonSkin));
                buttonList.add(new CommandButton(StateEnum.UP, buttonSkin));
                buttonList.add(new CommandButton(StateEnum.DOWN, buttonSkin));
                buttons.add(buttonList);
                break;
            case 100:
                setArray.add(2);
                setArray.add(2);
                setArray.add(4);
                buttonList.add(new CommandButton(StateEnum.UP, buttonSkin));
                buttonList.add(new CommandButton(StateEnum.ELEVATOR, buttonSkin));
                buttonList.add(new CommandButton(StateEnum.LEFT, buttonSkin));
                buttonList.add(new CommandButton(StateEnum.ELEVATOR, buttonSkin));
                buttons.add(buttonList);
                break;
            case 200:
                setArray.add(3);
                setArray.add(3);
                setArray.add(5);
                buttonList.add(new CommandButton(StateEnum.PROCESS_1, buttonSkin));
                buttons.add(buttonList);
                buttonList = new ArrayList<CommandButton>();
                buttonList.add(new CommandButton(StateEnum.UP, buttonSkin));
                buttonList.add(new CommandButton(StateEnum.LEFT, buttonSkin));
                buttons.add(buttonList);
                break;
            case 300:
                setArray.add(3);
                setArray.add(3);
                setArray.add(5);
                buttonList.add(new CommandButton(StateEnum.MOVE, buttonSkin));
                buttonList.add(new CommandButton(StateEnum.UP, buttonSkin));
                buttonList.add(new CommandButton(StateEnum.MOVE, buttonSkin));
                buttons.add(buttonList);
                break;
        }

        startScreen();
    }

    protected void processStageMouseDown() {
        doText();
    }

    private void createAllActors () {
        CommandButton infoButton = new CommandButton(StateEnum.INFOT, buttonSkin);
        addInfoListener(infoButton);
        infoButton.setPosition(w - infoButton.getWidth() * 2.2f, h - infoButton.getHeight() * 1.1f);
        stage.addActor(infoButton);

        runButton = new CommandButton(StateEnum.RUN, buttonSkin);
        addRunListener(runButton);
        runButton.setPosition(w - runButton.getWidth() * 1.1f, h - runButton.getHeight() * 1.1f);
        stage.addActor(runButton);

        Button returnButton = new CommandButton(StateEnum.RETURN, buttonSkin);
        addReturnListener(returnButton);
        returnButton.setPosition(returnButton.getWidth() * 0.1f, h - returnButton.getHeight() * 1.1f);
        stage.addActor(returnButton);

        Button restartButton = new CommandButton(StateEnum.RESTART, buttonSkin);
        addResetListener(restartButton);
        restartButton.setPosition(restartButton.getWidth() * 1.2f, h - restartButton.getHeight() * 1.1f);
        stage.addActor(restartButton);

        this.createLevel();
    }

    private void startScreen() {
        // Removes index 0 until the stage is empty, so indexes never shift past a live element.
        while (this.stage.getActors().size > 0)
            this.stage.getActors().get(0).remove();

        TextButton.TextButtonStyle helperStyle = new TextButton.TextButtonStyle(null, null, null, bitmapFont);
        helperButton = new TutorialTextButton(StringLocalHolder.getStringLevel(levelId, 0), helperStyle, 2, true);
        addHelperListener(helperButton);

        float hPos = 0.7f;
        // Narrow screens put the hint at 69% of the height instead of 70%.
        if (w < 1500)
            hPos -= 0.01f;
        helperButton.setPosition(w / 2 - helperButton.getWidth() / 2, h * hPos);
        stage.addActor(helperButton);

        // actionList is null on the first build, so only a rebuild resets the old commands.
        if (actionList != null)
            actionList.resetCommands();
        actionList = new ActionList();

        gameWorld = new GameWorld(gameBatch);
        createAllActors();
    }

    public void render(float delta) {
        // Blinking advances before the base render draws the frame.
        helperButton.blink(delta);
        super.render(delta);
    }

    private void addHelperListener(Button inputButton) {
        inputButton.addListener(new InputListener() {
            public boolean touchDown(InputEvent event, float x, float y,
                                     int pointer, int button) {
                // Returning true claims the press for this button, and neither handler does
                // anything else.
                return true;
            }

            public void touchUp(InputEvent event, float x, float y, int pointer,
                                int button) {
            }
        });
    }

    private void handleActor() {
        // Clears a count of 1 once rectangle 0 holds a command.
        if (isCounting == 1 && actionList.getCommandRectangleList().get(0).size() > 0) {
            isCounting = 0;
        }
    }

    private boolean doText() {
        int j = 0;
        if (keepSearching) {
            helperIt++;
            // Past the last step number the text stays as it is, but the step checks below still
            // run.
            if (helperIt <= setArray.get(setArray.size() - 1)) {
                // While counting, the increment is undone, so taps leave the hint in place.
                if (isCounting > 0) {
                    helperIt--;
                    return true;
                }
                if (isCounting == -1) {
                    helperIt++;
                    isCounting = 0;
                }

                // A missing string blanks the hint and turns doText into a no-op for the rest of
                // the screen.
                if (!StringLocalHolder.exists(levelId, helperIt)) {
                    helperButton.setText("");
                    keepSearching = false;
                    return false;
                }
                helperButton.setText(StringLocalHolder.getStringLevel(levelId, helperIt));
            }
            // j moves on only when the size check passes, so each check reads the next step. With
            // equal steps, as in level 1's {1,1,1}, all three fire on the same tap.
            if (j < setArray.size() && helperIt == setArray.get(j++)) {
                helperButton.setCurrentColor(runButton.getColor());

                List<CommandRectangle> commandRectangleList = actionList.getCommandRectangleList();
                int i = 0;
                for (List<CommandButton> entry : buttons) {
                    // Needs at least as many command rectangles as lists in buttons.
                    CommandRectangle commandRectangle = commandRectangleList.get(i++);
                    for (CommandButton inputActor : entry) {
                        commandRectangle.add(0, 0, inputActor);
                        inputActor.setIsActive(true);
                        addListenerActor(inputActor);
                        stage.addActor(inputActor);
                    }
                }
            }

            if (j < setArray.size() && helperIt == setArray.get(j++)) {
                // activeFlags 1 lets the run listener accept a press.
                isCounting = 2;
                activeFlags = 1;
            }

            if (j < setArray.size() && helperIt == setArray.get(j)) {
                int buttonPosition = 1;
                for (StateEnum command : screenManager.getLevelInformation(levelId).getCommandList()) {
                    CommandButton buttonActor = new CommandButton(command, buttonSkin);
                    // Palette x is n times 1.1 button widths for n from 1. With width 100 that
                    // gives 110, 220 and 330, at one hundredth of the height.
                    buttonActor.setPosition(buttonPosition++ * (buttonActor.getWidth() * 1.1f), h / 100);
                    addListenerActor(buttonActor);
                    stage.addActor(buttonActor);
                }
            }
        }
        return true;
    }

    private void addRunListener(CommandButton inputButton) {

        inputButton.addListener(new InputListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y,
                                     int pointer, int button) {
                // Presses are ignored before arming, while a stop is pending, or while hovering or
                // over.
                if (activeFlags <= 0 || stopRequested || isHovering || isOver) return false;
                wasButtonPressed = true;
                // An active button means a run is in progress. This press requests a stop, and
                // false keeps touchUp from restarting it.
                if (inputButton.isActive()) {
                    stopRequested = true;
                    inputButton.setRunActive(false);
                    return false;
                }
                helperButton.setWantsBlinking(false);
                // True makes touchUp arrive, and that is where the run starts.
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer,
                                int button) {
                // Clearing 2 before doText lets that call advance the hint instead of bailing out.
                if(isCounting == 2)
                    isCounting = 0;
                wasButtonPressed = true;
                activeFlags = 2;
                movementRequested = true;
                resetToYellow();
                gameWorld.resetAllPlayersPosition(false);
                actionList.startRun();
                inputButton.setRunActive(true);
                inputButton.setIsActive(true);
                startMoving();
                doText();
            }

        });
    }

    protected void manageMovement() {
        // Advances the hint once, when counting and rectangle 0 has gained a command, then parks
        // isCounting at 3.
        if (isCounting == 2 && actionList.getCommandRectangleList().get(0).size() > 0) {
            helperButton.setWantsBlinking(false);
            helperButton.setText(StringLocalHolder.getStringLevel(levelId, ++helperIt));
            isCounting = 3;
        }
    }

    @Override
    protected void update(float dt) {
        handleActor();
        handleInput();
        // Movement is skipped until startScreen has created gameWorld.
        if (gameWorld != null)
            handleMovement(dt);
    }
}
