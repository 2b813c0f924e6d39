package com.pelsano.game;

import com.pelsano.game.screen.impl.LevelSelectScreen;
import com.pelsano.game.screen.impl.MainScreen;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class DesktopStartTest {

    @After
    public void stop() throws Exception {
        GameRunner.stop();
    }

    @Test
    public void devStartOpensLevelSelect() throws Exception {
        GameRunner.start("dev");
        LevelSelectScreen screen = GameRunner.waitFor(LevelSelectScreen.class);
        assertTrue(GameRunner.onRender(() -> screen.getStage().getActors().size > 1));
    }

    @Test
    public void productionStartOpensMainScreen() throws Exception {
        GameRunner.start();
        MainScreen screen = GameRunner.waitFor(MainScreen.class);
        assertTrue(GameRunner.onRender(() -> screen.getStage().getActors().size > 1));
    }
}
