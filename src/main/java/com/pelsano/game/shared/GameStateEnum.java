/*
 * Connection and match states, each tied to a fixed integer that Jackson writes in place of the
 * name; the static map is filled from values() once the constants exist, so valueOf(int) reverses
 * the mapping.
 */
package com.pelsano.game.shared;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;
import java.util.Map;

public enum GameStateEnum {
    REST_NOT_CONNECTED(0),
    REST_CONNECTED(1),
    SEARCHING_MATCH(2),
    MATCH_FOUND(3),
    WEBSOCKET_NOT_CONNECTED(4),
    WEBSOCKET_CONNECTED(5),
    MATCH_START(6),
    MATCH_ENDING(7),
    MATCH_ENDED(8),
    FORCED_DISCONNECT(9),
    NORMAL_DISCONNECT(10);

    private static Map<Integer,GameStateEnum> map = new HashMap<Integer,GameStateEnum>();
    private final int value;

    static {
        for(GameStateEnum stateEnum : values()) {
            map.put(stateEnum.value, stateEnum);
        }
    }

    GameStateEnum(int newValue) {
        this.value = newValue;
    }

    @JsonValue
    public int getValue() { return value; }

    /**
     * For example valueOf(5) gives WEBSOCKET_CONNECTED, while valueOf(11) gives null.
     */
    public static GameStateEnum valueOf(int value) {
        return map.get(value);
    }
}
