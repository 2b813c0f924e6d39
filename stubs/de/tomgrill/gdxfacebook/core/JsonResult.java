// Stand-in for gdx-facebook (not served by any registry): a graph answer.
package de.tomgrill.gdxfacebook.core;

import com.badlogic.gdx.utils.JsonValue;

public class JsonResult {
    private final JsonValue jsonValue;

    public JsonResult(JsonValue jsonValue) {
        this.jsonValue = jsonValue;
    }

    public JsonValue getJsonValue() {
        return jsonValue;
    }
}
