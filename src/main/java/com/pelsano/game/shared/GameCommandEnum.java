/*
 * Command codes paired with fixed integers; Jackson writes each constant as its number, and
 * valueOf(int) maps a number back through a static lookup table.
 */
package com.pelsano.game.shared;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;
import java.util.Map;

public enum GameCommandEnum {
    NOTHING(0),
    EXIT(1),
    FINISH(2),
    WON(3),
    LOST(4);

    private static Map<Integer,GameCommandEnum> map = new HashMap<Integer,GameCommandEnum>();
    private final int value;

    static {
        for(GameCommandEnum stateEnum : values()) {
            map.put(stateEnum.value, stateEnum);
        }
    }

    GameCommandEnum(int newValue) {
        this.value = newValue;
    }

    @JsonValue
    public int getValue() { return value; }

    /**
     * Overloads the built-in valueOf(String); returns null for an unknown number, e.g. valueOf(7).
     */
    public static GameCommandEnum valueOf(int value) {
        return map.get(value);
    }
}
