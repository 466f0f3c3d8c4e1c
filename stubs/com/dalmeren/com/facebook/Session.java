// Stand-in for the Facebook SDK's Session (a sign-in service): sign-in is granted at once, by
// asking the Graph stand-in for an access token; each change of state is told to the callbacks
// that UiLifecycleHelper registers.
package com.dalmeren.com.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Session implements Serializable {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class NewPermissionsRequest {
        final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = permissions;
        }
    }

    /**
     * One static list shared by every session and filled by UiLifecycleHelper; in the Facebook SDK
     * each session keeps its own callbacks.
     */
    static final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private static Session activeSession;

    private SessionState state = SessionState.CREATED;
    private String accessToken;
    private final List<String> permissions = new ArrayList<String>();

    public static Session getActiveSession() {
        return activeSession;
    }

    /** Makes a new active session and signs it in for the app with the permissions; then runs onOpened. */
    public static Session openActiveSession(String applicationId, List<String> permissions, Runnable onOpened) {
        activeSession = new Session();
        activeSession.authorize(applicationId, permissions, onOpened);
        return activeSession;
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public List<String> getPermissions() {
        return new ArrayList<String>(permissions);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        authorize(null, request.permissions, null);
    }

    public void closeAndClearTokenInformation() {
        accessToken = null;
        permissions.clear();
        setState(SessionState.CLOSED, null);
    }

    void extendTokenCompleted(Bundle bundle) {
        accessToken = bundle.getString("access_token");
        setState(SessionState.OPENED_TOKEN_UPDATED, null);
    }

    private void authorize(String applicationId, final List<String> scope, final Runnable then) {
        Bundle params = new Bundle();
        params.putString("client_id", applicationId);
        params.putString("scope", TextUtils.join(",", scope));
        new Request(this, "oauth/access_token", params, HttpMethod.POST, new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                if (response.getError() != null) {
                    setState(SessionState.CLOSED_LOGIN_FAILED, new Exception(response.getError()));
                    return;
                }
                accessToken = response.getGraphObject().getInnerJSONObject().optString("access_token");
                for (String permission : scope) {
                    if (!permissions.contains(permission)) permissions.add(permission);
                }
                setState(state.isOpened() ? SessionState.OPENED_TOKEN_UPDATED : SessionState.OPENED, null);
                if (then != null) then.run();
            }
        }).executeAsync();
    }

    private void setState(SessionState newState, Exception exception) {
        state = newState;
        for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
            callback.call(this, newState, exception);
        }
    }
}
