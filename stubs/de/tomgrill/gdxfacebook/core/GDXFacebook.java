// Stand-in for gdx-facebook (not served by any registry): a local sign-in service.
// The account is the one named by the system properties facebook.name and facebook.id; with
// none given, every sign-in is cancelled.
package de.tomgrill.gdxfacebook.core;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;

public class GDXFacebook {
    private boolean signedIn;

    GDXFacebook(GDXFacebookConfig config) {
    }

    public void signIn(SignInMode mode, Array<String> permissions, GDXFacebookCallback<SignInResult> callback) {
        if (System.getProperty("facebook.id", "").isEmpty() || System.getProperty("facebook.name", "").isEmpty()) {
            callback.onCancel();
            return;
        }
        signedIn = true;
        callback.onSuccess(new SignInResult());
    }

    public void graph(GDXFacebookGraphRequest request, GDXFacebookCallback<JsonResult> callback) {
        if (!signedIn) {
            callback.onFail(new IllegalStateException("Not signed in"));
        } else if (!"me".equals(request.getNode())) {
            callback.onError(new GDXFacebookError("Unknown node " + request.getNode()));
        } else {
            JsonValue me = new JsonValue(JsonValue.ValueType.object);
            me.addChild("name", new JsonValue(System.getProperty("facebook.name")));
            me.addChild("id", new JsonValue(System.getProperty("facebook.id")));
            callback.onSuccess(new JsonResult(me));
        }
    }

    public void signOut() {
        signedIn = false;
    }

    public boolean isSignedIn() {
        return signedIn;
    }
}
