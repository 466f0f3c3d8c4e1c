// Stand-in for the Facebook SDK's request task (a sign-in service's client): sends its requests
// off the main thread and hands each answer to its callback on the main thread.
package com.dalmeren.com.facebook;

import android.os.Handler;
import android.os.Looper;

public class RequestAsyncTask {
    private final Request[] requests;

    public RequestAsyncTask(Request... requests) {
        this.requests = requests;
    }

    public RequestAsyncTask execute() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                for (final Request request : requests) {
                    final Response response = request.executeAndWait();
                    if (request.getCallback() != null) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                request.getCallback().onCompleted(response);
                            }
                        });
                    }
                }
            }
        }.start();
        return this;
    }
}
