/*
 * Runs a GameServer on port 8080 in the test process next to the game, and checks the lobby,
 * matchmaking, the end of a match and the two-way merging of saved progress. lobby sets the
 * facebook.name and facebook.id properties before the game starts, then opens the lobby through
 * the screen manager and taps the login button. OtherPlayer is a second client with its own
 * WebCaller, id 99, that records every message it gets so the tests can wait for them. @After
 * stops the game and any server and clears both properties, so no test inherits the others' state.
 */
package com.pelsano.game.server;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.pelsano.game.GameRunner;
import com.pelsano.game.screen.PlayLevelTest;
import com.pelsano.game.screen.Screens;
import com.pelsano.game.screen.WebCallerInterface;
import com.pelsano.game.screen.impl.LevelSelectScreen;
import com.pelsano.game.screen.impl.MultiPlayScreen;
import com.pelsano.game.screen.impl.MultiplayerLobbyScreen;
import com.pelsano.game.shared.GameStateEnum;
import com.pelsano.game.shared.MessageEnum;
import com.pelsano.game.shared.StateEnum;
import com.pelsano.game.shared.message.MessageInterface;
import com.pelsano.game.shared.message.RestObject;
import com.pelsano.game.util.ScreenManager;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.pelsano.game.shared.StateEnum.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The lobby, the match and the progress sync against the server stand-in at the dev address. */
public class MultiplayerTest {
    /**
     * Stays null in the test that starts no server, which is why stop checks it.
     */
    private GameServer server;

    @After
    public void stop() throws Exception {
        GameRunner.stop();
        if (server != null) {
            server.stop();
        }
        System.clearProperty("facebook.name");
        System.clearProperty("facebook.id");
    }

    /** A second player that talks to the server through its own WebCaller. */
    static class OtherPlayer implements WebCallerInterface {
        /**
         * A copy-on-write list, so got can stream over the messages while handleCall adds more,
         * with no locking.
         */
        final List<MessageInterface> received = new CopyOnWriteArrayList<>();
        /**
         * The WebCaller sends this player's replies to handleCall.
         */
        final WebCaller webCaller = new WebCaller(this, "99");

        public void handleCall(MessageInterface message) {
            received.add(message);
        }

        boolean got(MessageEnum type, String text) {
            // A plain substring check: a fragment such as "\"levelId\":3" matches only with
            // exactly that key, colon and spacing.
            return received.stream().anyMatch(m -> m.getType() == type && m.getPayload().contains(text));
        }
    }

    /** Starts the game in development mode, signs in with account 42 and opens the lobby. */
    private static MultiplayerLobbyScreen lobby() throws Exception {
        System.setProperty("facebook.name", "Ann Lee");
        System.setProperty("facebook.id", "42");
        GameRunner.start("dev");
        LevelSelectScreen select = GameRunner.waitFor(LevelSelectScreen.class);
        GameRunner.onRender(() -> {
            // Screens.manager reaches the manager through the screen shown, here the select
            // screen.
            Screens.manager().setMultiplayerSelectScreen(select);
            return true;
        });
        MultiplayerLobbyScreen lobby = GameRunner.waitFor(MultiplayerLobbyScreen.class);
        GameRunner.tap(GameRunner.button(lobby.getStage(), "Login with facebook"));
        return lobby;
    }

    @Test
    public void twoPlayersAreMatchedAndTheFirstToFinishWins() throws Exception {
        server = new GameServer(8080);
        MultiplayerLobbyScreen lobby = lobby();
        GameRunner.button(lobby.getStage(), "REST_CONNECTED");
        OtherPlayer other = GameRunner.onRender(OtherPlayer::new);
        GameRunner.onRender(() -> {
            // The other player is searching before the local one taps "Look for match", so the
            // server can pair the two.
            other.webCaller.sendSearchGame(new RestObject("99", GameStateEnum.REST_CONNECTED));
            return true;
        });
        GameRunner.tap(GameRunner.button(lobby.getStage(), "Look for match"));
        GameRunner.waitUntil(() -> other.got(MessageEnum.START_GAME_MESSAGE, "\"levelId\":3"));
        GameRunner.onRender(() -> {
            // The other player connects its socket only after the match has started, with its
            // state sent as not connected.
            other.webCaller.connectSocket(new RestObject("99", GameStateEnum.WEBSOCKET_NOT_CONNECTED));
            return true;
        });
        MultiPlayScreen match = GameRunner.waitFor(MultiPlayScreen.class);
        // The match level is kept at index -1; here it has level id 3, the one sent to the other
        // player.
        assertEquals(3, Screens.manager().getLevelInformation(-1).getLevelId());
        GameRunner.waitUntil(() -> other.got(MessageEnum.REST_OBJECT, "\"state\":6"));
        Screens.waitUntilReady(match);

        GameRunner.onRender(() -> {
            // The other player reporting its match end makes the local game show "You LOST!" and
            // send a REST_OBJECT with state 8 and command 3.
            other.webCaller.sendStateChange(GameStateEnum.MATCH_ENDING);
            return true;
        });
        GameRunner.button(match.getStage(), "You LOST!");
        GameRunner.waitUntil(() -> other.got(MessageEnum.REST_OBJECT, "\"state\":8,\"command\":3"));

        // Once the match is over a tap goes back to the lobby, which connects again.
        GameRunner.tap(GameRunner.button(match.getStage(), "You LOST!"));
        GameRunner.button(GameRunner.waitFor(MultiplayerLobbyScreen.class).getStage(), "REST_CONNECTED");
    }

    @Test
    public void aPlayerAloneGetsAMatchWinsItAndReturns() throws Exception {
        server = new GameServer(8080);
        MultiplayerLobbyScreen lobby = lobby();
        TextButton look = GameRunner.button(lobby.getStage(), "Look for match");
        GameRunner.tap(look);
        // With no second player searching, the server still starts a match.
        MultiPlayScreen match = GameRunner.waitFor(MultiPlayScreen.class);
        // The lobby, gone with its stage now, said so before the match opened.
        assertEquals("Starting game", look.getText().toString());
        Screens.waitUntilReady(match);
        for (StateEnum command : new StateEnum[]{UP, UP, RIGHT, UP, UP, LEFT, UP, UP, DOWN}) {
            GameRunner.tap(PlayLevelTest.palette(match, command));
        }
        // The run here is started from the palette's RUN button, and the win is left with RETURN.
        GameRunner.tap(PlayLevelTest.palette(match, RUN));
        GameRunner.button(match.getStage(), "You WON!");
        GameRunner.tap(PlayLevelTest.palette(match, RETURN));
        GameRunner.waitFor(MultiplayerLobbyScreen.class);
    }

    @Test
    public void lobbySaysWhenTheServerCannotBeReached() throws Exception {
        // No server is started, so the lobby has to report it can't connect.
        MultiplayerLobbyScreen lobby = lobby();
        GameRunner.button(lobby.getStage(), "Couldn't reach the server");
    }

    private static void askForSaves(ScreenManager screenManager) throws Exception {
        GameRunner.onRender(() -> {
            // A new WebCaller for account 42 that sends its replies to the game's screen manager.
            new WebCaller(screenManager, "42").askForSavedGames(new RestObject("42", GameStateEnum.REST_NOT_CONNECTED));
            return true;
        });
    }

    @Test
    public void progressIsMergedBothWaysWithTheServer() throws Exception {
        server = new GameServer(8080);
        // An account linked before.
        GameRunner.start("dev");
        GameRunner.waitFor(LevelSelectScreen.class);
        GameRunner.onRender(() -> {
            // Links account 42 in the preferences; the restart below starts the game with that
            // link.
            Screens.manager().getFacebookHolder().overwritePrefs("42", "Ann Lee");
            return true;
        });
        GameRunner.restart("dev");
        GameRunner.waitFor(LevelSelectScreen.class);
        ScreenManager screenManager = Screens.manager();
        // Progress the server lacks is uploaded, and a won level is uploaded too.
        askForSaves(screenManager);
        // The server has no save for 42 until the first request uploads the local progress.
        GameRunner.waitUntil(() -> server.savedGame("42") != null);
        GameRunner.onRender(() -> {
            // Writing a won level 0 makes the game upload it unasked; the wait below finds state 3
            // for it on the server.
            screenManager.writeLevels(0, 1);
            return true;
        });
        GameRunner.waitUntil(() -> server.savedGame("42").contains("\"levelId\":0,\"state\":3"));

        // A payload that can't be read changes nothing.
        GameRunner.onRender(() -> {
            // A payload of "oops" can't be read, and level 0 keeps state 3.
            screenManager.handleCall(new MessageInterface(MessageEnum.SAVE_GAME_MESSAGE, "oops"));
            return true;
        });
        assertEquals(3, screenManager.getLevelInformation(0).getState());

        // With the local progress gone, the server's comes back.
        GameRunner.onRender(() -> {
            Gdx.app.getPreferences("levelEnabled").clear();
            // Flushing writes the cleared preferences to disk before the restart reads them.
            Gdx.app.getPreferences("levelEnabled").flush();
            return true;
        });
        GameRunner.restart("dev");
        GameRunner.waitFor(LevelSelectScreen.class);
        ScreenManager restarted = Screens.manager();
        // With the local progress cleared, level 0 starts at state 2 after the restart.
        assertEquals(2, restarted.getLevelInformation(0).getState());
        // A saved game that can't be read is no reason to overwrite the server's.
        GameRunner.onRender(() -> {
            restarted.handleCall(new MessageInterface(MessageEnum.SAVE_GAME_MESSAGE, "oops"));
            return true;
        });
        // There is no event to wait for when nothing should be sent, so one second gives any wrong
        // upload time to reach the server before it is checked.
        Thread.sleep(1000);
        assertTrue(server.savedGame("42").contains("\"levelId\":0,\"state\":3"));
        askForSaves(restarted);
        // Asking again brings the server's level 0 back: state 3, 3 moves, and level 1 enabled.
        GameRunner.waitUntil(() -> restarted.getLevelInformation(0).getState() == 3);
        assertEquals(3, restarted.getLevelInformation(0).getPlayerMoves());
        assertTrue(restarted.getLevelInformation(1).isEnabled());
    }
}
