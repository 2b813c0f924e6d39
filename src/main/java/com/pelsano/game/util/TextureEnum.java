/*
 * Maps texture and font keys to asset names; getText returns the stored name, adding
 * ScreenManager's default path in front only for the font entry.
 */
package com.pelsano.game.util;

public enum TextureEnum {

    STAR_ON("star"),
    STAR_OFF("star_orange"),
    BUTTON_RUN("run"),
    STAR_PANEL("DOWN0000"),
    LEVEL_UNLOCKED("rect1"),
    LEVEL_LOCKED("rect2"),
    FONT_DEFAULT("font.fnt");

    private String text;

    TextureEnum(String text) {
        this.text = text;
    }

    public String getText() {
        String returnText = text;
        switch (this)
        {
            case FONT_DEFAULT: // predefined font
                // Concatenated with no separator, so "font.fnt" joins directly onto whatever the
                // default path ends with.
                returnText = ScreenManager.getDefaultPath() + returnText;
                break;
        }
        return returnText;
    }
}
