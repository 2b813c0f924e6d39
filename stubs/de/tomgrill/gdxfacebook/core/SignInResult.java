// Stand-in for gdx-facebook (not served by any registry): a successful sign-in.
package de.tomgrill.gdxfacebook.core;

public class SignInResult {
}
