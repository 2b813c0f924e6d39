/*
 * Builds the level grid for the current batch from the screen manager's level map, starting at
 * level key batch*100. An enabled level gets a numbered button with three stars below it; any
 * other usable level gets a blank locked button. Releasing an enabled button stores its id, shows
 * "Loading..." and sets changeRequested to 1. render counts that value up and asks for the play
 * screen once it reaches 2. Enter or Back in render goes to the main select screen instead.
 */
package com.pelsano.game.screen.impl;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.pelsano.game.screen.FatherScreen;
import com.pelsano.game.shared.LevelContainer;
import com.pelsano.game.util.ScreenManager;
import com.pelsano.game.util.TextureEnum;

import java.util.Map;

/**
 * Class used for the level select screen
 */
public class LevelSelectScreen extends FatherScreen {

    /**
     * 0 means idle and 1 means a level was just chosen. The value is incremented in render, and
     * setPlayScreen runs only when it equals 2. Later frames push it past 2, so the switch repeats
     * only if another release resets it to 1.
     */
    private int changeRequested = 0;
    /**
     * Holds the id of the last released level button; render reads it when the counter reaches 2.
     */
    private int levelId;
    /**
     * Built in createLevelButtons but added to the stage only when a level button is released.
     */
    private TextButton loadingButton;
    private Texture splashScreen;

    public LevelSelectScreen(ScreenManager screenManager){
        super(screenManager);
        splashScreen = new Texture("backg.jpg");
        TextureAtlas buttonsAtlas = new TextureAtlas(ScreenManager.getDefaultPath()+"rectg.pack");
        this.addDisposable(buttonsAtlas, splashScreen);
        Skin buttonSkin = new Skin(buttonsAtlas);
        this.createLevelButtons(buttonSkin);
    }

    /**
     * Creates level buttons depending on how many points has the player earned so far
     * @param buttonSkin the skin holding the button drawables
     */
    private void createLevelButtons (Skin buttonSkin){
        BitmapFont bitmapFont = this.generateFont(96, Color.BLACK);
        Drawable unlockedDrawable = buttonSkin.getDrawable(TextureEnum.LEVEL_UNLOCKED.getText());
        Drawable lockedDrawable = buttonSkin.getDrawable(TextureEnum.LEVEL_LOCKED.getText());
        TextButton.TextButtonStyle unlockedTextStyle = new TextButton.TextButtonStyle(unlockedDrawable,
                unlockedDrawable, unlockedDrawable, bitmapFont);
        TextButton.TextButtonStyle lockedTextStyle = new TextButton.TextButtonStyle(lockedDrawable,
                lockedDrawable, lockedDrawable, bitmapFont);
        float x = 0;
        float y = 0;
        int level;
        int levelCounter = 0;
        // Starts at the first key of the batch, for example 200 for batch 2, and afterwards holds
        // the last placed level.
        int inputLevel = (screenManager.getCurrentLevelBatch()*100);
        LevelContainer inputContainer;

        Map<Integer, LevelContainer> levelContainerMap = screenManager.getLevelMap();
        // Each key is compared with the previously placed key, so the layout depends on the map
        // returning its keys in ascending order.
        for (Integer levelKey : levelContainerMap.keySet()) {
            level = levelKey;
            inputContainer = levelContainerMap.get(level);
            //Creates the level buttons depending on whether the level is 'enabled' or not
            if (!inputContainer.isUsable() || level < inputLevel){
                continue;
            }
            //Stop at the first gap in the level numbering
            if (level-inputLevel >= 2){
                break;
            }
            inputLevel = level;
            // Every fifth placed button starts a new row: y grows by 1.1 button heights and x
            // returns to 0. Because levelCounter starts at 0, the first button opens row one with
            // y = 1.1.
            if (levelCounter % 5 == 0){
                inputLevel = level;
                y += 1.1f;
                x = 0;
                levelCounter = 0;
            }
            if (inputContainer.isEnabled()){
                TextButton levelButton = new TextButton(inputContainer.getFrontName(), unlockedTextStyle);
                // The style object is shared by every unlocked button, so this offset applies to
                // all of them and uses the height of the latest button.
                unlockedTextStyle.unpressedOffsetY = levelButton.getHeight() / 16;
                unlockedTextStyle.checkedOffsetY = unlockedTextStyle.unpressedOffsetY;
                unlockedTextStyle.pressedOffsetY = unlockedTextStyle.unpressedOffsetY;
                this.addListener(levelButton, inputContainer.getLevelId());
                // Columns step 1.1 button widths from a margin of w/20. A row with y = 1.1 puts
                // the buttons' bottoms 1.2 button heights below the top edge.
                levelButton.setPosition(levelButton.getWidth() * x + w / 20,
                        h - levelButton.getHeight() * (0.1f + y));
                stage.addActor(levelButton);
                //Add stars to the text button depending on whether the user reached the goal
                for (int i = 0; i < 3; i++) {
                    ImageButton starButton = new ImageButton(buttonSkin.getDrawable((
                            inputContainer.getPlayerMoves() > i ?
                                    TextureEnum.STAR_ON : TextureEnum.STAR_OFF).getText()));
                    // The left star starts 1.5 star widths left of the button's centre and each
                    // next star sits one width further right, which centres the row. The row sits
                    // two star heights below the centre.
                    starButton.setPosition(levelButton.getX() + levelButton.getWidth() / 2 -
                            starButton.getWidth() * 1.5f + i*(starButton.getWidth()),
                            levelButton.getY() + levelButton.getHeight() / 2 - starButton.getHeight() * 2);
                    stage.addActor(starButton);
                }
            }else {
                // Locked buttons get no listener, so touching them does nothing.
                TextButton levelButton = new TextButton("", lockedTextStyle);
                levelButton.setPosition(levelButton.getWidth() * x + w / 20,
                        h - levelButton.getHeight() * (0.1f + y));
                stage.addActor(levelButton);
            }
            // Only placed buttons advance the column and the counter.
            x += 1.1f;
            levelCounter++;
        }

        /* *** Loading text shown on top of the screen when a level button is clicked *** */
        TextButton.TextButtonStyle helperStyle = new TextButton.TextButtonStyle(null, null, null, this.generateFont(64));
        loadingButton = new TextButton("Loading...", helperStyle);
        loadingButton.setPosition(w / 2 - loadingButton.getWidth() / 2,
                h / 2 - loadingButton.getHeight());
        TextButton spreadLoveButton = new TextButton("Spread the love for this app :)\nMore levels when we reach 1000 downloads",
                helperStyle);
        spreadLoveButton.setPosition(w / 2 - spreadLoveButton.getWidth() / 2, 0);
        stage.addActor(spreadLoveButton);
    }

    private void addListener(final Button inputButton, final int inputLevelId){
        inputButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // touchDown must return true, or this listener would not receive the touchUp that
                // selects the level.
                return true;
            }
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                levelId = inputLevelId;
                stage.addActor(loadingButton);
                changeRequested = 1;
            }
        });
    }

    @Override
    public void show() {
    }

    @Override
    public void render(float delta) {

        //Clear the screen
        Gdx.gl.glClearColor(1,1,1,1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        gameBatch.setProjectionMatrix(gameCam.combined);
        gameBatch.begin();
        gameBatch.draw(splashScreen, 0, 0, w, h);
        gameBatch.end();

        stage.draw();

        //Go back to the main menu
        if(Gdx.input.isKeyJustPressed(Input.Keys.ENTER) || Gdx.input.isKeyJustPressed(Input.Keys.BACK)){
            // Pressing Enter or Back leaves for the main select screen.
            screenManager.setMainSelectScreen(LevelSelectScreen.this);
        }
        /* *** Wait one frame so the loading text is drawn before the level gets loaded *** */
        if (changeRequested > 0){
            changeRequested++;
            // stage.draw runs earlier in this method, so the frame in which the counter reaches 2
            // has already drawn the loading label.
            if (changeRequested == 2){
                screenManager.setPlayScreen(LevelSelectScreen.this, levelId);
            }
        }
    }

    @Override
    public void handleFacebookResult(boolean success) {

    }
}
