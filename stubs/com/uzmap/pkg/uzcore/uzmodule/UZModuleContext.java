// Stand-in for the hybrid-app engine's call context, which no registry serves: one JavaScript
// call, its params and its callback.
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONObject;

public class UZModuleContext {
    /**
     * Receives each result or event the module sends back to the page.
     */
    public interface Callback {
        void onResult(Object result);
    }

    private final JSONObject mParams;
    private final Callback mCallback;

    public UZModuleContext(JSONObject params, Callback callback) {
        mParams = params == null ? new JSONObject() : params;
        mCallback = callback;
    }

    public String optString(String name) {
        return mParams.optString(name);
    }

    public int optInt(String name) {
        return mParams.optInt(name);
    }

    public boolean optBoolean(String name) {
        return mParams.optBoolean(name);
    }

    public boolean optBoolean(String name, boolean defaultValue) {
        return mParams.optBoolean(name, defaultValue);
    }

    public JSONObject optJSONObject(String name) {
        return mParams.optJSONObject(name);
    }

    public boolean isNull(String name) {
        return mParams.isNull(name);
    }

    public void success(JSONObject result, boolean deleteCallback) {
        mCallback.onResult(result);
    }

    public void success(String result, boolean isJson, boolean deleteCallback) {
        mCallback.onResult(result);
    }
}
