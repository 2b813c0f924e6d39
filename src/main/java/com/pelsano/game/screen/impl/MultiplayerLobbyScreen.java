/*
 * Lobby that connects a logged-in user to the game server, lets them search for a match and opens
 * the multiplayer play screen with level key -1 once a match starts. With an empty user id a
 * Facebook login button is shown instead, and handleFacebookResult removes the actors in
 * actorRemovalList before calling startScreen with the login outcome. startScreen creates the
 * WebCaller and takes its current state; roughly a second after construction render sends the
 * connect request. handleCall then drives the flow: REST_CONNECTED adds the search button,
 * START_GAME_MESSAGE stores the received level and opens the socket, and a MATCH_START state sets
 * wantsStart for render to act on.
 */
package com.pelsano.game.screen.impl;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.pelsano.game.screen.FatherScreen;
import com.pelsano.game.server.WebCaller;
import com.pelsano.game.shared.GameStateEnum;
import com.pelsano.game.shared.LevelContainer;
import com.pelsano.game.shared.MessageEnum;
import com.pelsano.game.shared.message.MessageInterface;
import com.pelsano.game.shared.message.RestObject;
import com.pelsano.game.util.ScreenManager;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;

public class MultiplayerLobbyScreen extends FatherScreen {

	private static String SEARCHING = "Searching";
	private static String SEARCHING_MATCH = "Look for match";

	private RestObject currentState;
	private TextButton statusTextButton;
	private TextButton searchMatchButton;
	private WebCaller webCaller;
	/**
	 * Set by handleCall and read in render, so the switch to the play screen happens inside the
	 * render loop.
	 */
	private boolean wantsStart = false;
	private boolean isStarted = false;
	/**
	 * Construction time; render waits until more than 1000 ms have passed before sending the
	 * connect request.
	 */
	private final long startingTime;
	private final Texture splashScreen;
	private final TextureAtlas buttonsAtlas;
	private BitmapFont bitmapFont;

	public MultiplayerLobbyScreen(ScreenManager screenManager) {
		super(screenManager);
		// handleFacebookResult walks this list, so it has to exist before any login result
		// arrives.
		this.actorRemovalList = new ArrayList<>();
		startingTime = System.currentTimeMillis();
		splashScreen = new Texture("backg.jpg");
		buttonsAtlas = new TextureAtlas(ScreenManager.getDefaultPath() + "rectg.pack");
		bitmapFont = generateFont(64);
		addDisposable(splashScreen, buttonsAtlas);
		if (screenManager.getUserId().length() > 0) {
			startScreen(true);
		} else {
			screenManager.getFacebookHolder().createFbTextButton(screen, null);
		}
	}

	private void startScreen(boolean canStart) {
		TextButtonStyle style = new TextButtonStyle(null, null, null, bitmapFont);
		// With canStart false only the login message is shown; webCaller and currentState stay
		// null, so render never sends the connect request.
		statusTextButton = new TextButton(canStart ? "Connecting to server..."
				: "You must login in order to play a multiplayer game!", style);
		statusTextButton.setPosition(200, 50);
		stage.addActor(statusTextButton);
		if (canStart) {
			webCaller = new WebCaller(screen, screenManager.getUserId());
			currentState = webCaller.getCurrentState();
		}
	}

	private void addSearchGameButton() {
		// Shows the name of the current state in the status text.
		statusTextButton.setText(currentState.getState().toString());

		Skin buttonSkin = new Skin(buttonsAtlas);
		TextButtonStyle style = new TextButtonStyle(buttonSkin.getDrawable("rect1"), null,
				null, bitmapFont);
		searchMatchButton = new TextButton(SEARCHING_MATCH, style);
		searchMatchButton.setPosition(200, 400);

		searchMatchButton.addListener(new InputListener() {

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer,
					int button) {
				// A search is sent only while the state is REST_CONNECTED; in any other state the
				// tap is still consumed but does nothing.
				if (currentState.getState() == GameStateEnum.REST_CONNECTED) {
					searchMatchButton.setText(SEARCHING);
					webCaller.sendSearchGame(currentState);
				}
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {

			}
		});
		stage.addActor(searchMatchButton);
	}

	public void handleCall(MessageInterface messageInterface) {

		if (messageInterface.getType() == MessageEnum.REST_OBJECT) {
			try {
				RestObject response = new ObjectMapper().readValue(
						messageInterface.getPayload(), RestObject.class);
				if (response.getState() == GameStateEnum.REST_NOT_CONNECTED) {
					statusTextButton.setText("Couldn't reach the server1");
				} else if (response.getState() == GameStateEnum.REST_CONNECTED) {
					currentState = response;
					addSearchGameButton();
				} else {
					// Any other state only replaces currentState; only MATCH_START leads on to the
					// play screen.
					currentState = response;
					if (currentState.getState() == GameStateEnum.MATCH_START) {
						wantsStart = true;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (messageInterface.getType() == MessageEnum.ERROR_MESSAGE) {
			statusTextButton.setText("Couldn't reach the server");
		} else if (messageInterface.getType() == MessageEnum.START_GAME_MESSAGE) {
			// Acts only from REST_CONNECTED, and moves to WEBSOCKET_NOT_CONNECTED before
			// connecting, so a repeated start message is ignored.
			if (currentState.getState() == GameStateEnum.REST_CONNECTED) {
				currentState.setState(GameStateEnum.WEBSOCKET_NOT_CONNECTED);
				searchMatchButton.setText("Starting game");
				try {
					// The level goes under key -1, the same key render passes to
					// setMultiplayerPlayScreen. If parsing fails, the stack trace is printed and
					// the socket is still connected.
					screenManager.getLevelMap().put(-1,
							new ObjectMapper().readValue(
									messageInterface.getPayload(), LevelContainer.class));
				} catch (IOException e) {
					e.printStackTrace();
				}
				webCaller.connectSocket(currentState);
			}
		} else {
			// Any other message type drops back to REST_NOT_CONNECTED. searchMatchButton is null until a
			// REST_CONNECTED response has created it.
			currentState.setState(GameStateEnum.REST_NOT_CONNECTED);
			if (searchMatchButton != null) {
				searchMatchButton.setText(SEARCHING_MATCH);
			}
		}
	}

	@Override
	public void render(float delta) {
		// isStarted makes the connect request go out only once, and the null check skips it while
		// no WebCaller exists.
		if (!isStarted && System.currentTimeMillis() - startingTime > 1000
				&& currentState != null) {
			isStarted = true;
			webCaller.sendWantsConnect(currentState);
		}
		Gdx.gl.glClearColor(1, 1, 1, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		gameBatch.setProjectionMatrix(gameCam.combined);
		gameBatch.begin();
		gameBatch.draw(splashScreen, 0, 0, w, h);
		gameBatch.end();
		stage.draw();
		if (Gdx.input.isKeyJustPressed(Keys.ENTER)
				|| Gdx.input.isKeyJustPressed(Keys.BACK)) {
			screenManager.setMainScreen(screen);
			return;
		}
		// Enter or Back is checked first, so leaving to the main screen wins when both happen in
		// the same frame.
		if (wantsStart) {
			screenManager.setMultiplayerPlayScreen(screen, -1, webCaller);
			return;
		}
	}

	@Override
	public void handleFacebookResult(boolean successful) {
		for (int i = 0; i < actorRemovalList.size(); i++) {
			actorRemovalList.get(i).remove();
		}
		startScreen(successful);
	}

}
