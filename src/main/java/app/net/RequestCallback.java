package app.net;

import c5.d_2;

/**
 * Empty defaults, so subclasses override only the hooks they need.
 */
public abstract class RequestCallback implements ResultListener {
    public void onStart(e5.c_2 request) {

    }
    public void onResponse(d_2 e) {

    }
}
