// Stand-in for gdx-facebook (not served by any registry): a graph request for one node.
package de.tomgrill.gdxfacebook.core;

public class GDXFacebookGraphRequest {
    private String node;

    public GDXFacebookGraphRequest setNode(String node) {
        this.node = node;
        return this;
    }

    public GDXFacebookGraphRequest useCurrentAccessToken() {
        return this;
    }

    public String getNode() {
        return node;
    }
}
