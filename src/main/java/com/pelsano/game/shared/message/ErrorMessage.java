/*
 * Empty message type with only a no-argument constructor and no fields.
 */
package com.pelsano.game.shared.message;

public class ErrorMessage {

    public ErrorMessage() {
    }
}
