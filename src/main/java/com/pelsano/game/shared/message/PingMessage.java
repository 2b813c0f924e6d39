/*
 * Holds a user id, game state, command and auth type, but neither constructor assigns any of them,
 * so all keep their Java defaults.
 */
package com.pelsano.game.shared.message;

import com.pelsano.game.shared.GameCommandEnum;
import com.pelsano.game.shared.GameStateEnum;

public class PingMessage {

	private String userId;
	private GameStateEnum state;
	private GameCommandEnum command;
  private int authType;
	
	public PingMessage() {}
  public PingMessage(String base) {
  }
}
