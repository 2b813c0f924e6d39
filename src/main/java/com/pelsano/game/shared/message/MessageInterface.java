/*
 * Wraps each message in a type and a payload string, and writes itself as JSON through Jackson for
 * sending; the no-argument constructor is the one Jackson uses when WebSocketClient reads a
 * message back.
 */
package com.pelsano.game.shared.message;

import com.pelsano.game.shared.MessageEnum;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The envelope of every message between the game and its server: a type and a JSON payload.
 */
public class MessageInterface {

    private MessageEnum type;
    private String payload;

    public MessageInterface() {
    }

    public MessageInterface(MessageEnum type) {
        // A type with no data gets an empty payload rather than null.
        this(type, "");
    }

    public MessageInterface(MessageEnum type, String payload) {
        this.type = type;
        this.payload = payload;
    }

    public MessageEnum getType() {
        return type;
    }

    public String getPayload() {
        return payload;
    }

    public String toString() {
        try {
            return new ObjectMapper().writeValueAsString(this);
        } catch (JsonProcessingException e) {
            // If Jackson cannot write the object, a plain "type: payload" text is returned instead
            // of JSON.
            return type + ": " + payload;
        }
    }
}
