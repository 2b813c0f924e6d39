// Stand-in for gdx-facebook (not served by any registry): hands out the sign-in service.
package de.tomgrill.gdxfacebook.core;

public class GDXFacebookSystem {
    public static GDXFacebook install(GDXFacebookConfig config) {
        return new GDXFacebook(config);
    }
}
