package com.pelsano.game.screen;

import com.pelsano.game.GameRunner;
import com.pelsano.game.util.LoadingStateEnum;
import com.pelsano.game.util.ScreenManager;

/** Reaches the running game's ScreenManager through the screen it shows. */
public class Screens {
    public static ScreenManager manager() {
        return ((FatherScreen) GameRunner.screen()).screenManager;
    }

    public static void waitUntilReady(BasePlayingScreen screen) throws Exception {
        GameRunner.waitUntil(() -> screen.loadingState == LoadingStateEnum.READY);
    }
}
