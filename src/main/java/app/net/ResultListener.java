/*
 * Receives a request's outcome from RequestHelper: result text and finish.
 */
package app.net;

public interface ResultListener {

    void onFinish();

    void onResult(String str,String msg);
}
