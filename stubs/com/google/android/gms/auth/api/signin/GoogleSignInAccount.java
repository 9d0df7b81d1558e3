package com.google.android.gms.auth.api.signin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Google sign-in's account, which is not rebuilt here: an account read from the JSON
 * that the sign-in flow stored.
 */
public class GoogleSignInAccount {

    private final JSONObject details;

    private GoogleSignInAccount(JSONObject details) {
        this.details = details;
    }

    /**
     * Parses stored account details; text that is not a JSON object throws JSONException.
     */
    public static GoogleSignInAccount s(String json) throws JSONException {
        return new GoogleSignInAccount(new JSONObject(json));
    }
}
