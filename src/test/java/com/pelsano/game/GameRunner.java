package com.pelsano.game;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Runs the desktop start in its own thread, as a user starts it, with the preferences of a fresh
 * user, and lets a test act on the render thread.
 */
public class GameRunner {
    private static Thread thread;

    public static void start(String... args) throws Exception {
        deleteAll(new File(System.getProperty("user.home"), ".prefs"));
        thread = new Thread(() -> DesktopLauncher.main(args));
        thread.start();
    }

    /** Restarts the game keeping the preferences, as a user reopening it. */
    public static void restart(String... args) throws Exception {
        stop();
        thread = new Thread(() -> DesktopLauncher.main(args));
        thread.start();
    }

    public static void stop() throws Exception {
        if (thread != null) {
            Gdx.app.exit();
            thread.join(20000);
            thread = null;
            Gdx.app = null;
        }
    }

    public static Screen screen() {
        return Gdx.app == null || !(Gdx.app.getApplicationListener() instanceof Game) ? null
                : ((Game) Gdx.app.getApplicationListener()).getScreen();
    }

    /** Waits for the game to show a screen of this class and returns it. */
    @SuppressWarnings("unchecked")
    public static <T extends Screen> T waitFor(Class<T> screenClass) throws Exception {
        return (T) waitUntil(() -> screenClass.isInstance(screen()) ? screen() : null);
    }

    public static <T> T waitUntil(Supplier<T> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            T value = onRender(condition);
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out, screen: " + screen());
    }

    /** Runs on the render thread, between two frames, and returns the result. */
    public static <T> T onRender(Supplier<T> action) throws Exception {
        if (Gdx.app == null) {
            return null;
        }
        AtomicReference<T> result = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        Gdx.app.postRunnable(() -> {
            try {
                result.set(action.get());
            } finally {
                done.countDown();
            }
        });
        if (!done.await(20, TimeUnit.SECONDS)) {
            throw new AssertionError("render thread did not answer");
        }
        return result.get();
    }

    /** Taps the middle of an actor, as a finger on the screen would. */
    public static void tap(Actor actor) throws Exception {
        Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        drag(actor.getStage(), point, point);
    }

    /** Presses at one stage point, drags to another in steps and lets go there. */
    public static void drag(Stage stage, Vector2 from, Vector2 to) throws Exception {
        Vector2 start = stage.stageToScreenCoordinates(new Vector2(from));
        Vector2 end = stage.stageToScreenCoordinates(new Vector2(to));
        onRender(() -> stage.touchDown((int) start.x, (int) start.y, 0, 0));
        for (int i = 1; i <= 10 && !start.equals(end); i++) {
            Vector2 step = new Vector2(start).lerp(end, i / 10f);
            onRender(() -> stage.touchDragged((int) step.x, (int) step.y, 0));
        }
        onRender(() -> stage.touchUp((int) end.x, (int) end.y, 0, 0));
    }

    /** Presses ENTER on the keyboard, with the pointer over the game's window. */
    public static void pressEnter() throws Exception {
        new ProcessBuilder("xdotool", "mousemove", "640", "360", "key", "Return").inheritIO().start().waitFor();
    }

    /** The text button on the stage that shows this text. */
    public static TextButton button(Stage stage, String text) throws Exception {
        return find(stage, TextButton.class, button -> text.equals(button.getText().toString()));
    }

    /** Waits for an actor of this class on the stage that matches, and returns it. */
    public static <T extends Actor> T find(Stage stage, Class<T> type, Predicate<T> matches) throws Exception {
        return waitUntil(() -> scan(stage, type, matches));
    }

    /** The actor of this class on the stage that matches now, or null. */
    public static <T extends Actor> T first(Stage stage, Class<T> type, Predicate<T> matches) throws Exception {
        return onRender(() -> scan(stage, type, matches));
    }

    private static <T extends Actor> T scan(Stage stage, Class<T> type, Predicate<T> matches) {
        for (Actor actor : stage.getActors()) {
            if (type.isInstance(actor) && matches.test(type.cast(actor))) {
                return type.cast(actor);
            }
        }
        return null;
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }
}
