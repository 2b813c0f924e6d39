/*
 * Carries a player id, game state, command and auth type as one object, and renders itself as JSON
 * through Jackson in toString. The shorter constructors chain into the four-argument one, filling
 * in defaults for whatever is left out.
 */
package com.pelsano.game.shared.message;

import com.pelsano.game.shared.GameCommandEnum;
import com.pelsano.game.shared.GameStateEnum;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class RestObject 
{
	public static String JSON_PLAYERID = "playerId";
	private static String JSON_STATE = "state";
	private static String JSON_COMMAND = "command";
  private static String JSON_AUTH_TYPE = "authType";
	
	private String playerId;
	private GameStateEnum state;
	private GameCommandEnum command;
  private int authType;
	
	/**
	 * A no-argument constructor lets Jackson build an instance when reading JSON.
	 */
	public RestObject() {}
	/**
	 * Chains on with the command defaulted to NOTHING and, one step further, the auth type
	 * defaulted to 0.
	 */
	public RestObject(String id, GameStateEnum gameState) {
		this(id, gameState, GameCommandEnum.NOTHING);
	}
	public RestObject(String id, GameStateEnum gameState, GameCommandEnum gameCommand) {
		this(id, gameState, gameCommand, 0);
	}
	public RestObject(String id, GameStateEnum gameState, GameCommandEnum gameCommand, int authType) {
		playerId = id;
		state = gameState;
		command = gameCommand;
    this.authType = authType;
	}
  
  public int getAuthType(){
    return authType;
  }
	
	public String getPlayerId() {
		return playerId;
	}
	public void setPlayerId(String id) {
		playerId = id;
	}
	
	public GameStateEnum getState() {
		return state;
	}
	public void setCommand(GameCommandEnum gameCommand) {
		command = gameCommand;
	}
	public GameCommandEnum getCommand() {
		return command;
	}
	public void setState(GameStateEnum gameState) {
		state = gameState;
	}
	/**
	 * A fresh ObjectMapper picks up properties from the public getters (authType, playerId, state,
	 * command); if serialization fails the stack trace is printed and an empty string is returned.
	 */
	public String toString() {
		String s = "";
		try {
			s = new ObjectMapper().writeValueAsString(this);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
		return s;
	}
}
