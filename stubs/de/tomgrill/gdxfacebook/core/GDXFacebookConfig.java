// Stand-in for gdx-facebook (not served by any registry): the settings the game gives it.
package de.tomgrill.gdxfacebook.core;

public class GDXFacebookConfig {
    public String APP_ID;
    public String PREF_FILENAME;
}
