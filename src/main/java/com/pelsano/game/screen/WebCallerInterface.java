/*
 * Callback contract through which screens receive messages.
 */
package com.pelsano.game.screen;

import com.pelsano.game.shared.message.MessageInterface;

public interface WebCallerInterface{

    public void handleCall(MessageInterface inputParameters);
}
