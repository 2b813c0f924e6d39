/*
 * libGDX entry point that keeps the ActionResolver handed in by its host. On create it starts
 * music through that resolver and gives screen selection to a new ScreenManager, opening the main
 * screen when isProd is set and the level-select screen otherwise.
 */
package com.pelsano.game.startup;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.pelsano.game.util.ScreenManager;

public class GameMain extends Game {
    private final ActionResolver actionResolver;

    /**
     * Static and public, so it must be set before create runs to pick the first screen.
     */
    public static boolean isProd = true;
    public GameMain(ActionResolver actionResolver){
        this.actionResolver = actionResolver;
    }
    public ActionResolver getActionResolver() {
        return actionResolver;
    }
    @Override
    public void create () {
        actionResolver.playMusic(Gdx.files.internal("music.ogg"));
        ScreenManager screenManager = new ScreenManager(this);
        if (isProd) {
            screenManager.setMainScreen(null);
        } else {
            screenManager.setLevelSelectScreen(null);
        }
    }

    public boolean isProd(){
      return isProd;
    }

    @Override
    public void dispose () {
        super.dispose();
    }

    @Override
    public void render () {
        super.render();
    }
}
