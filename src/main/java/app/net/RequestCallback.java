/*
 * Base listener with do-nothing start and raw-response hooks; ResponseHandler calls onResponse for
 * error responses and for bodies that are not JSON.
 */
package app.net;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public abstract class RequestCallback implements ResultListener {
    public void onStart(Request<String, ? extends Request> request) {

    }
    public void onResponse(Response<String> e) {

    }
}
