/*
 * A libGDX TextButton whose text colour is a single Color placed in its style; once a delay has
 * run out, repeated blink calls swing that colour's alpha between 0.2 and 1, and new text or a new
 * colour restarts the delay at full opacity.
 */
package com.pelsano.game.object;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

public class TutorialTextButton extends TextButton {

    private boolean wantsBlinking;
    private float blinkingTimeout, startBlinkingTimer;
    private float textOpacity, textOpacityChangeRate;
    private Color currentColor;

    public TutorialTextButton(String text, TextButtonStyle style, float blinkingTimeout, boolean wantsBlinking) {
        super(text, style);
        this.blinkingTimeout = blinkingTimeout;
        this.wantsBlinking = wantsBlinking;
        currentColor = new Color(1, 1, 1, 1);
        this.getStyle().fontColor = currentColor;
        resetOpacity();
    }

    /**
     * Restarts the countdown at full opacity with a rising rate, so the first fading step
     * overshoots 1, is clamped and turns the rate negative.
     */
    private void resetOpacity() {
        this.startBlinkingTimer = blinkingTimeout;
        this.textOpacity = 1;
        this.textOpacityChangeRate = 0.01f;
        this.currentColor.a = this.textOpacity;
    }

    @Override
    public void setText(String text) {
        resetOpacity();
        super.setText(text);
    }

    public void setCurrentColor(Color newColor) {
        // The caller's Color is kept, put into the style, and its alpha is changed from now on.
        this.currentColor = newColor;
        this.getStyle().fontColor = currentColor;
        resetOpacity();
    }

    public void setWantsBlinking(boolean wantsBlinking) {
        this.wantsBlinking = wantsBlinking;
    }

    public void blink(float delta) {
        if (wantsBlinking) {
            if (this.startBlinkingTimer < 0) {
                // The alpha applied is the value from the previous call, and the step is a fixed
                // 0.01 per call rather than scaled by delta, so going from 1 down to 0.2 takes
                // about 80 calls.
                currentColor.a = textOpacity;
                textOpacity += textOpacityChangeRate;
                if (textOpacity > 1) {
                    textOpacity = 1;
                    textOpacityChangeRate = -textOpacityChangeRate;
                } else if (textOpacity < 0.2f) {
                    textOpacity = 0.2f;
                    textOpacityChangeRate = -textOpacityChangeRate;
                }
            }else{
               startBlinkingTimer -= delta;
            }
        }
    }
}
