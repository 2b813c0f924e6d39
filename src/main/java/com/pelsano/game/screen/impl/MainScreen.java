/*
 * Runs the main menu. The constructor applies the saved locale from the "fbData" preferences and
 * builds a greeting from the Facebook name. It then shows either the Facebook prompt, through the
 * screen manager's Facebook holder, or the four menu buttons. Single player, multiplayer and exit
 * route to other screens or quit. Settings swaps the menu for a language picker and, when a user
 * id is stored, an unlink button. The inherited actorRemovalList holds the actors of whichever
 * panel is showing, so refreshButtons can clear them before the menu is rebuilt. render draws the
 * stage only once the main screen was closed before or the manager is ready.
 */
package com.pelsano.game.screen.impl;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.pelsano.game.screen.FatherScreen;
import com.pelsano.game.util.ScreenManager;
import com.pelsano.game.util.StringCode;
import com.pelsano.game.util.StringLocalHolder;

import java.util.ArrayList;

/**
 * Class used for the main menu
 */
public class MainScreen extends FatherScreen {

    private Texture splashScreen;
    private Texture background;
    private Skin buttonSkin;
    private TextButton.TextButtonStyle helperStyle;
    private final Button centralRectangle;
    private TextButton bottomLeftTextButton;
    /**
     * The "locale" key in this preferences store is written by the arrow buttons and read by the
     * constructor.
     */
    private Preferences prefs = Gdx.app.getPreferences("fbData");

    public MainScreen(ScreenManager screenManager){
        super(screenManager);
        //If no language has been set, load the default one
        StringLocalHolder.LocalLang localLang = StringLocalHolder.LocalLang.valueOf(prefs.getString("locale", "en_GB"));
        StringLocalHolder.setLanguage(localLang);
        splashScreen = new Texture("front_png.jpg");
        TextureAtlas buttonsAtlas = new TextureAtlas(ScreenManager.getDefaultPath()+"rectg.pack");
        background = new Texture("logic minds_front.jpg");
        buttonSkin = new Skin(buttonsAtlas);
        BitmapFont bitmapFont = this.generateFont(64);
        helperStyle = new TextButton.TextButtonStyle(null, null, null, bitmapFont);
        // Every menu and settings actor is positioned relative to this rectangle, which is centred
        // horizontally with its bottom at 20% of the screen height.
        centralRectangle = new Button(buttonSkin.getDrawable("rectInicial"));
        centralRectangle.setPosition(w/2 - centralRectangle.getWidth()/2, h*0.2f);
        this.addDisposable(splashScreen, buttonsAtlas, background, buttonSkin);
        // The greeting must exist before the branch, because createFbTextButton receives
        // bottomLeftTextButton.
        generateGreeting();
        //Go directly to the main menu if it was closed before or a Facebook account is
        // already linked. Otherwise, show the text about the facebook account
        if (!screenManager.wasMainClosed() && screenManager.getUserId().length() == 0){
            screenManager.getFacebookHolder().createFbTextButton(screen, bottomLeftTextButton);
        }else{
            createButtons();
        }
    }

    /**
     * Creates the buttons
     */
    private void createButtons (){
        // A fresh list means refreshButtons later removes only these menu buttons. The rectangle
        // is added to the stage but never to the list, so it stays across panels.
        actorRemovalList = new ArrayList<Actor>();
        StringCode[] stringCodeList = {StringCode.singlePlayer, StringCode.multiPlayer, StringCode.settings, StringCode.exit};
        // inc is the fraction of the rectangle height where each button's bottom sits: 0.75, 0.52,
        // 0.29 and 0.06 from top to bottom.
        float inc = 0.75f;
        stage.addActor(centralRectangle);
        for (int i = 0; i < stringCodeList.length; i++) {
            TextButton menuButton = new TextButton(StringLocalHolder.getString(stringCodeList[i]), helperStyle);
            menuButton.setPosition(centralRectangle.getX() + centralRectangle.getWidth() / 2 - menuButton.getWidth() / 2,
                    centralRectangle.getY() + centralRectangle.getHeight() * inc);
            // The listener receives the localized label, so it matches only while the language is
            // unchanged; the menu is rebuilt through refreshButtons after a language change.
            addListener(menuButton, menuButton.getText().toString());
            stage.addActor(menuButton);
            inc -= 0.23f;
        }
    }

    private void addListener(final Button inputButton, final String inputLabel){
        // Each menu button joins the current removal list as soon as its listener is attached.
        actorRemovalList.add(inputButton);
        inputButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Routing compares the label with the current language's strings. Single player
                // does nothing until screenManager.isReady returns true.
                if (inputLabel.equals(StringLocalHolder.getString(StringCode.singlePlayer))){
                    //Enter Single Player Menu
                    if (screenManager.isReady()) {
                        screenManager.setMainSelectScreen(MainScreen.this.screen);
                    }
                }else if (inputLabel.equals(StringLocalHolder.getString(StringCode.multiPlayer))){
                    screenManager.setMultiplayerSelectScreen(MainScreen.this.screen);
                }else if (inputLabel.equals(StringLocalHolder.getString(StringCode.settings))){
                    TextButton languageNameButton;
                    //Remove scene's actors, including buttons to change menu
                    for (Actor a : actorRemovalList){
                        a.remove();
                    }
                    actorRemovalList = new ArrayList<Actor>();
                    TextButton upperText = new TextButton("Set your language", helperStyle);
                    upperText.setPosition(centralRectangle.getX() + centralRectangle.getWidth() / 2 - upperText.getWidth() / 2,
                            centralRectangle.getY() + centralRectangle.getHeight() * 0.75f);
                    languageNameButton = new TextButton(StringLocalHolder.getString(StringCode.language), helperStyle);
                    languageNameButton.setPosition(centralRectangle.getX() + centralRectangle.getWidth() / 2 - languageNameButton.getWidth() / 2,
                            centralRectangle.getY() + centralRectangle.getHeight() * 0.05f);
                    // The flag's drawable is named by the current language code. Touching the flag
                    // leaves settings by rebuilding the menu.
                    final Button flagSelectButton = new Button(buttonSkin.getDrawable(StringLocalHolder.getLanguage()));
                    flagSelectButton.setPosition(Math.round(MainScreen.this.w / 2 - flagSelectButton.getWidth() / 2),
                            Math.round(centralRectangle.getY() + centralRectangle.getHeight() / 2 - flagSelectButton.getHeight() / 2));
                    flagSelectButton.addListener(new InputListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            refreshButtons();
                            return true;
                        }
                        @Override
                        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                        }
                    });
                    //Remove facebook account button
                    if (screenManager.getUserId().length() > 0){
                        final TextButton faceButton = new TextButton("Unlink facebook account",
                                new TextButton.TextButtonStyle(buttonSkin.getDrawable("fbLogin"), null,
                                        null, generateFont(48)));
                        // Shrinks the button to 75% of its natural size before it is centred.
                        faceButton.setWidth(faceButton.getWidth()*0.75f);
                        faceButton.setHeight(faceButton.getHeight()*0.75f);
                        faceButton.setPosition(MainScreen.this.w / 2 - faceButton.getWidth() / 2,
                                languageNameButton.getY() - faceButton.getHeight() * 1.5f);
                        faceButton.addListener(new InputListener() {
                            @Override
                            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                                return true;
                            }
                            @Override
                            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                                // Unlinking rewrites the greeting, clears the stored user id,
                                // signs out and removes this button. The button stays in
                                // actorRemovalList until the next refresh.
                                bottomLeftTextButton.setPosition(w / 7, 0);
                                bottomLeftTextButton.setText("Facebook account unlinked :(");
                                screenManager.setUserId("","",true);
                                screenManager.getFacebookHolder().signOut();
                                faceButton.remove();
                            }
                        });
                        actorRemovalList.add(faceButton);
                    }
                    actorRemovalList.add(upperText);
                    //Arrow buttons to switch the language
                    actorRemovalList.add(addArrowButtonListener(flagSelectButton, languageNameButton, true));
                    actorRemovalList.add(addArrowButtonListener(flagSelectButton, languageNameButton, false));
                    actorRemovalList.add(languageNameButton);
                    actorRemovalList.add(flagSelectButton);
                    //Add the newly created actors
                    for (Actor actor: actorRemovalList){
                        stage.addActor(actor);
                    }
                }
                // Returning true routes this touch's touchUp back to this listener, which is where
                // exit is handled.
                return true;
            }
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (inputLabel.equals(StringLocalHolder.getString(StringCode.exit))){
                    Gdx.app.exit();
                }
            }
        });
    }

    /**
     * The left arrow's right edge sits at 25% of the rectangle width and the right arrow's left
     * edge at 75%, both at 37.5% of its height. For a rectangle 800 wide at x = 100 with a 64-wide
     * arrow, the arrows land at x = 236 and x = 700.
     */
    private Button addArrowButtonListener(final Button flagButton, final TextButton languageButton, final boolean isLeft){
        String drawableString = (isLeft ? "left" : "right") + "Arrow";
        Button createdButton = new Button(buttonSkin.getDrawable(drawableString));
        float xOffset = isLeft ? centralRectangle.getWidth()*0.25f - createdButton.getWidth() :
                centralRectangle.getWidth()*0.75f;
        createdButton.setPosition(centralRectangle.getX() + xOffset,
                centralRectangle.getY() + centralRectangle.getHeight()*0.75f/2);
        createdButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                String languageCode;
                if (isLeft){
                    // The returned code is saved and flushed so the next launch's valueOf picks it
                    // up, and it also names the new flag drawable.
                    languageCode = StringLocalHolder.previousLanguage();
                }else{
                    languageCode = StringLocalHolder.nextLanguage();
                }
                prefs.putString("locale", languageCode);
                prefs.flush();
                flagButton.setStyle(new Button.ButtonStyle(buttonSkin.getDrawable(languageCode), null, null));
                languageButton.setText(StringLocalHolder.getString(StringCode.language));
                // Returning false leaves the touch unclaimed, so this listener receives no touchUp
                // for it.
                return false;
            }
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            }
        });
        return createdButton;
    }

    @Override
    public void render(float delta) {

        //Clear the screen
        Gdx.gl.glClearColor(1,1,1,1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        gameBatch.setProjectionMatrix(gameCam.combined);
        gameBatch.begin();
        gameBatch.setColor(1, 1, 1, 1);

        // Before the screen is ready and while it was never closed, only the background is drawn
        // and the stage's actors stay invisible.
        if (screenManager.wasMainClosed() || screenManager.isReady()){
            gameBatch.draw(splashScreen, 0, 0, w, h);
            gameBatch.end();
            stage.draw();
        }else{
            gameBatch.draw(background, 0, 0, w, h);
            gameBatch.end();
        }
    }

    /**
     * Creates a line with 'Hello [USER_FIRST_NAME]' using the Facebook name of the user
     */
    private void generateGreeting (){
        // Only the text before the first space is kept, so a two-word name is greeted by its first
        // word. A null name would throw here.
        String name = screenManager.getFbName();
        bottomLeftTextButton = new TextButton("Hello "+name.split(" ")[0]+"!", helperStyle);
        bottomLeftTextButton.setPosition(w / 7, 0);
        stage.addActor(bottomLeftTextButton);
    }

    /**
     * Clears the current panel's actors and builds the menu again. This is used by the flag button
     * and by handleFacebookResult.
     */
    private void refreshButtons (){
        for (Actor a : actorRemovalList){
            a.remove();
        }
        createButtons();
    }

    @Override
    public void handleFacebookResult(boolean success) {
        // The menu is rebuilt whether or not the Facebook call succeeded, and a new account is
        // greeted.
        if (success) {
            // The old greeting is removed before a new one is created from the Facebook name now
            // stored.
            bottomLeftTextButton.remove();
            generateGreeting();
        }
        refreshButtons();
    }
}
