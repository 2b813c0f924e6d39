// Stand-in for gdx-facebook (not served by any registry): what a sign-in asks for.
package de.tomgrill.gdxfacebook.core;

public enum SignInMode {
    READ, PUBLISH
}
