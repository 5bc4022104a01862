// A small replacement for the update library's UpdateCallback, written for this app.
package com.vector.update_app;

public abstract class UpdateCallback {
    protected abstract UpdateAppBean parseJson(String json);

    public void onBefore() {
    }

    public void onAfter() {
    }

    protected void noNewApp(String error) {
    }
}
