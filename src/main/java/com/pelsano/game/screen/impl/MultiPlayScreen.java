/*
 * Play screen for online matches that reports state changes to the server through the WebCaller it
 * receives and goes to the multiplayer select screen once a leave is requested. Server messages
 * reach handleCall; a MATCH_ENDED payload shows a "You <command>!" banner at the top centre and
 * finishes the level. Finishing sends MATCH_ENDING unless the caller's current state is already
 * MATCH_ENDED, and render makes the actual screen switch after drawing the frame.
 */
package com.pelsano.game.screen.impl;

import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.pelsano.game.server.WebCaller;
import com.pelsano.game.shared.GameStateEnum;
import com.pelsano.game.shared.message.MessageInterface;
import com.pelsano.game.shared.message.RestObject;
import com.pelsano.game.util.ScreenManager;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class MultiPlayScreen extends PlayScreen {

	private final WebCaller webCaller;
	/**
	 * Set by the return button or by writeLevelInformation; read in render, so the switch happens
	 * during rendering rather than inside a listener or a server callback.
	 */
	private boolean requestChangeScreen;

	public MultiPlayScreen(ScreenManager screenManager, int level,
			WebCaller webCaller) {
		super(screenManager, level);
		this.webCaller = webCaller;
		requestChangeScreen = false;
		webCaller.setScreen(screen);
	}

	protected void handleReturnButton() {
		// Tells the server about the disconnect first, then schedules the screen change for the
		// next render.
		webCaller.sendStateChange(GameStateEnum.NORMAL_DISCONNECT);
		requestChangeScreen = true;
	}

	public void handleCall(MessageInterface messageInterface) {
		try {
			RestObject response = new ObjectMapper().readValue(
					messageInterface.getPayload(), RestObject.class);
			System.out.println("resposta: " + response);
			if (response.getState() == GameStateEnum.MATCH_ENDED) {
				System.out.println("You " + response.getCommand().name() + "!");
				TextButton textButton = new TextButton("You "
						+ response.getCommand().name() + "!",
						new TextButtonStyle(null, null, null, bitmapFont));
				textButton.setPosition(w / 2 - textButton.getWidth() / 2, h
						- textButton.getHeight());
				stage.addActor(textButton);
				finishLevel();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void finishLevel() {
		super.finishLevel();
		if (webCaller.getCurrentState().getState() != GameStateEnum.MATCH_ENDED) {
			webCaller.sendStateChange(GameStateEnum.MATCH_ENDING);
		}
	}

	/**
	 * Multiplayer results are not written anywhere here: the socket is closed and the screen
	 * change is scheduled.
	 */
	protected void writeLevelInformation(int usedCommands) {
		webCaller.disconnectSocket();
		requestChangeScreen = true;
	}

	@Override
	public void render(float delta) {
		super.render(delta);
		if (requestChangeScreen) {
			screenManager.setMultiplayerSelectScreen(screen);
			return;
		}
	}
}
