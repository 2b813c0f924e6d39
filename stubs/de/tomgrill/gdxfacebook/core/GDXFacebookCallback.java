// Stand-in for gdx-facebook (not served by any registry): the result of a sign-in or graph request.
package de.tomgrill.gdxfacebook.core;

public interface GDXFacebookCallback<T> {
    void onSuccess(T result);

    void onError(GDXFacebookError error);

    void onFail(Throwable t);

    void onCancel();
}
