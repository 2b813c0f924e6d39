/*
 * Message type codes; Jackson writes each type as its integer, and valueOf(int) looks the number
 * up in a static map filled once the constants exist.
 */
package com.pelsano.game.shared;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;
import java.util.Map;

public enum MessageEnum {
    EMPTY_MESSAGE       (0),
    REST_OBJECT         (1),
    PING_MESSAGE        (2),
    ERROR_MESSAGE       (3),
    SAVE_GAME_MESSAGE   (4),
    START_GAME_MESSAGE  (5);

    private static Map<Integer,MessageEnum> map = new HashMap<Integer,MessageEnum>();
    private final int value;

    static {
        for(MessageEnum stateEnum : values()) {
            map.put(stateEnum.value, stateEnum);
        }
    }

    MessageEnum(int newValue) {
        this.value = newValue;
    }

    @JsonValue
    public int getValue() { return value; }

    /**
     * Returns null for numbers outside 0 to 5, e.g. valueOf(9).
     */
    public static MessageEnum valueOf(int value) {
        return map.get(value);
    }
}
