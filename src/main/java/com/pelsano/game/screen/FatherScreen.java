/*
 * Shared base for the game's libGDX screens. The constructor takes the sprite batch from the
 * ScreenManager, builds a camera with a StretchViewport sized to the window at that moment, and
 * creates a Stage that receives input and is queued for disposal. Subclasses register their own
 * resources through addDisposable, and dispose releases every queued resource once. resize keeps
 * both viewports in step with the window, and saveScreenshot writes the current frame to a PNG in
 * local storage.
 */
package com.pelsano.game.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.pelsano.game.shared.message.MessageInterface;
import com.pelsano.game.util.ScreenManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class FatherScreen implements Screen, WebCallerInterface {

    protected final SpriteBatch gameBatch;
    protected final Stage stage;
    protected final OrthographicCamera gameCam;
    protected final FatherScreen screen;
    protected final ScreenManager screenManager;
    private final Viewport gamePort;
    protected List<Actor> actorRemovalList;
    private List<Disposable> disposableList;
    /**
     * Window width and height are read once in the constructor and do not follow later resize
     * calls.
     */
    protected final int w, h;
    
    public FatherScreen(ScreenManager screenManager) {
        this.screen = this;
        this.gameBatch = screenManager.getBatch();
        this.screenManager = screenManager;
        this.disposableList = new ArrayList<Disposable>();
        this.actorRemovalList = new ArrayList<Actor>();
       /* Se instancia la cámara del juego*/
        gameCam = new OrthographicCamera();
        this.w = Gdx.graphics.getWidth();
        this.h = Gdx.graphics.getHeight();
        /*El gamePort establecerá el tamaño global del juego*/
        gamePort = new StretchViewport(w, h, gameCam);
        gameCam.position.set(gamePort.getWorldWidth() / 2, gamePort.getWorldHeight() / 2, 0);
        /*Es necesario el Stage para actor grupales y widgets*/
        stage = new Stage();
        addDisposable(stage);
        // Each newly constructed screen takes over input, so the Stage of the latest screen
        // receives the events.
        Gdx.input.setInputProcessor(stage);
        // The back key is caught so the platform back button reaches the input processor instead
        // of closing the app.
        Gdx.input.setCatchBackKey(true);
    }

    public BitmapFont generateFont(int fontSize) {
        return generateFont(fontSize, Color.BLUE);
    }

    public BitmapFont generateFont(int fontSize, Color shadowColor) {
        return this.screenManager.generateFont(fontSize, shadowColor);
    }

    public void saveScreenshot() {
        // A flipY of true turns OpenGL's bottom-up rows into top-down order for the PNG.
        byte[] pixels = ScreenUtils.getFrameBufferPixels(
                0, 0, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight(), true);

        Pixmap pixmap = new Pixmap(Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight(), Pixmap.Format.RGBA8888);
        // RGBA8888 uses 4 bytes per pixel, the same layout the read returns, so pixels.length
        // fills the pixmap exactly; for example 800x480 gives 1,536,000 bytes.
        BufferUtils.copy(pixels, 0, pixmap.getPixels(), pixels.length);
        PixmapIO.writePNG(new FileHandle(Gdx.files.getLocalStoragePath() + "screenshot.png"), pixmap);
        // The pixmap holds native memory, so it is freed right after writing; each call overwrites
        // the same file.
        pixmap.dispose();
        System.out.println("Image saved in " + this.getScreenshotPath());
    }

    protected String getScreenshotPath() {
        return Gdx.files.getLocalStoragePath() + "screenshot.png";
    }

    protected void addDisposable(Disposable... disposableArray) {
        this.disposableList.addAll(Arrays.asList(disposableArray));
    }

    @Override
    public void show() {
    }

    @Override
    public void resize(int width, int height) {
        gamePort.update(width, height);
        gameCam.update();
        // Passing true recentres the stage camera so widgets stay aligned after the window changes
        // size.
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void hide() {
    }

    @Override
    public void dispose() {
        System.out.println("LS, antes: " + Texture.getNumManagedTextures());
        for (int i = 0; i < disposableList.size(); i++) {
            disposableList.get(i).dispose();
        }
        // Replacing the list means a second dispose call frees nothing twice, and resources added
        // afterwards start a new list.
        this.disposableList = new ArrayList<Disposable>();
        System.out.println("LS, depois: " + Texture.getNumManagedTextures());
    }

    public List<Actor> getActorRemovalList() {
        return actorRemovalList;
    }

    public Stage getStage() {
        return this.stage;
    }


    public int getWidth() {
        return this.w;
    }

    public int getHeight() {
        return this.h;
    }

    public abstract void handleFacebookResult(boolean isLoggedIn);

    @Override
    public void handleCall(MessageInterface inputParameters) {

    }
}
