// Stand-in for the Facebook SDK's login button (a sign-in service): a click signs out when a
// session is open, else signs in at once with the read permissions and then fetches the user
// ("me") from the Graph stand-in for the UserInfoChangedCallback.
package com.dalmeren.com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.dalmeren.com.facebook.HttpMethod;
import com.dalmeren.com.facebook.Request;
import com.dalmeren.com.facebook.Response;
import com.dalmeren.com.facebook.Session;
import com.dalmeren.com.facebook.SessionLoginBehavior;
import com.dalmeren.com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class LoginButton extends Button {

    public interface UserInfoChangedCallback {
        void onUserInfoFetched(GraphUser user);
    }

    private List<String> readPermissions = new ArrayList<String>();
    private UserInfoChangedCallback userInfoChangedCallback;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FbLoginClick();
            }
        });
    }

    public void setReadPermissions(List<String> permissions) {
        readPermissions = permissions;
    }

    /** Sign-in here is granted at once, whichever behaviour is asked for. */
    public void setLoginBehavior(SessionLoginBehavior loginBehavior) {
    }

    public void setUserInfoChangedCallback(UserInfoChangedCallback callback) {
        userInfoChangedCallback = callback;
    }

    public void FbLoginClick() {
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            session.closeAndClearTokenInformation();
            return;
        }
        String applicationId = getContext().getString(
                getResources().getIdentifier("app_id", "string", getContext().getPackageName()));
        Session.openActiveSession(applicationId, readPermissions, new Runnable() {
            @Override
            public void run() {
                new Request(Session.getActiveSession(), "me", null, HttpMethod.GET, new Request.Callback() {
                    @Override
                    public void onCompleted(Response response) {
                        if (userInfoChangedCallback != null) {
                            userInfoChangedCallback.onUserInfoFetched(response.getGraphObject());
                        }
                    }
                }).executeAsync();
            }
        });
    }
}
