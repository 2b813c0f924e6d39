/*
 * Shows the screen that follows a finished level. It draws a background image, a "Level" title and
 * three star images, each on or off depending on the level's stored player moves, plus one button
 * that returns to level select. The constructor registers the assets with addDisposable and builds
 * the actors through createMiddleScreen. Touching the return button only sets changeRequested.
 * render performs the switch after it has drawn the frame, and clears the flag first.
 */
package com.pelsano.game.screen.impl;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.pelsano.game.screen.FatherScreen;
import com.pelsano.game.shared.LevelContainer;
import com.pelsano.game.util.ScreenManager;
import com.pelsano.game.util.TextureEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * Class used for the screen that comes right after completing a level
 */
public class LevelCompletedScreen extends FatherScreen {

    /**
     * Tracks every actor that createMiddleScreen puts on the stage, so a later call can remove the
     * old actors before it builds new ones.
     */
    private List<Actor> disposingList = new ArrayList<Actor>();
    /**
     * These initializers run after the super constructor and before the constructor body, so the
     * atlases exist by the time createMiddleScreen builds skins from them.
     */
    private TextureAtlas buttonsAtlas = new TextureAtlas(ScreenManager.getDefaultPath()+"rectg.pack");
    private TextureAtlas commandButtonsAtlas = new TextureAtlas(ScreenManager.getDefaultPath()+"t2.pack");
    private Texture finishedGame = new Texture("finishScreen.jpg");
    /**
     * The return button's listener writes this flag and render reads it, so the screen change
     * happens during drawing rather than inside the input callback.
     */
    private boolean changeRequested = false;

    public LevelCompletedScreen(ScreenManager screenManager, int inputLevel){
        super(screenManager);
        addDisposable(buttonsAtlas, commandButtonsAtlas, finishedGame);
        createMiddleScreen(inputLevel);
    }

    @Override
    public void handleFacebookResult(boolean success) {

    }

    @Override
    public void render(float delta) {

        //Clear the screen
        Gdx.gl.glClearColor(1,1,1,1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        gameBatch.setProjectionMatrix(gameCam.combined);
        gameBatch.begin();
        gameBatch.draw(finishedGame, 0, 0, w, h);
        gameBatch.end();

        //Draw the title for the level and the stars
        stage.draw();

        // The flag is reset before the switch, so a later render of this same instance cannot
        // request the change again.
        if (changeRequested){
            changeRequested = false;
            screenManager.setLevelSelectScreen(LevelCompletedScreen.this);
        }
    }

    /**
     * Creates the upper level name and the completed level buttons for the level completed screen
     */
    private void createMiddleScreen(int inputLevelCode){
        // The level code must be a key in the level map; if the map returns null, the print on the
        // next line throws.
        LevelContainer completedLevel = screenManager.getLevelMap().get(inputLevelCode);
        System.out.println(completedLevel.getBestMoves()+", "+completedLevel.getPlayerMoves());
        //Dispose all buttons created before this creation request
        for (int i = 0; i < disposingList.size(); i++) {
            disposingList.get(i).remove();
        }
        disposingList = new ArrayList<Actor>();
        Skin buttonSkin = new Skin(buttonsAtlas);
        Skin commandButtonSkin = new Skin(commandButtonsAtlas);
        //TextButtonStyle
        TextButton.TextButtonStyle textStyle = new TextButton.TextButtonStyle(null, null, null, this.generateFont(96, Color.BLACK));
        // The text is shifted up by h/3.4 in every button state so the title sits above the stars.
        // For example, h = 1020 gives a shift of 300.
        textStyle.unpressedOffsetY = h / 3.4f;
        textStyle.checkedOffsetY = textStyle.unpressedOffsetY;
        textStyle.pressedOffsetY = textStyle.unpressedOffsetY;
        //Add the text button to the scene
        TextButton levelTitleButton = new TextButton("Level "+completedLevel.getFrontName(),textStyle);
        levelTitleButton.setPosition(w / 2 - levelTitleButton.getWidth() / 2,h / 2 - (levelTitleButton.getHeight()/1.9f));
        addStarListener(levelTitleButton);
        stage.addActor(levelTitleButton);
        disposingList.add(levelTitleButton);
        // Each star test post-increments starIncrement, so the three stars compare getPlayerMoves
        // against 0, 1 and 2. With 2 player moves, the first two stars are on and the third is
        // off.
        int starIncrement = 0;
        //Chek if the user was good enough to gain 1st star
        createButton(buttonSkin.getDrawable((completedLevel.getPlayerMoves() > starIncrement++ ?
                        TextureEnum.STAR_ON : TextureEnum.STAR_OFF).getText()),true,2.22f,3f);
        //Chek if the user was good enough to gain 2nd star
        createButton(buttonSkin.getDrawable((completedLevel.getPlayerMoves() > starIncrement++ ?
                TextureEnum.STAR_ON : TextureEnum.STAR_OFF).getText()),true,-2.22f,3f);
        //Chek if the user was good enough to gain 3rd star
        createButton(buttonSkin.getDrawable((completedLevel.getPlayerMoves() > starIncrement++?
                TextureEnum.STAR_ON : TextureEnum.STAR_OFF).getText()),false,0,2.5f);
        //Go back button
        createButton(commandButtonSkin.getDrawable(TextureEnum.BUTTON_RUN.getText()+"_release"),
                false, 0,-2).addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // touchDown returns true so the listener keeps the touch, and only the flag is set
                // here.
                changeRequested = true;
                return true;
            }
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            }
        });
    }

    /**
     * Puts the button's lower-left corner at the screen centre, shifted by wOffset button widths
     * and hOffset button heights. A 100x100 button with offsets (2.22, 3) on a 1920x1080 screen
     * lands at (1182, 840). The button is returned so the caller can attach more listeners.
     */
    private ImageButton createButton (Drawable sprite, boolean small, float wOffset, float hOffset){
        ImageButton createdButton = new ImageButton(sprite);
        createdButton.setPosition(w / 2 + createdButton.getWidth() * wOffset,
                h / 2 + createdButton.getHeight() * hOffset);
        addStarListener(createdButton);
        stage.addActor(createdButton);
        disposingList.add(createdButton);
        return createdButton;
    }

    /**
     * Returning true from touchDown makes scene2d route the rest of the touch to this listener,
     * and touchUp then does nothing with it.
     */
    private void addStarListener (Actor inputButton){
        inputButton.addListener(new InputListener() {
            @Override
            public boolean  touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

            }
        });
    }
}
