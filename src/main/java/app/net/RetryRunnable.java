/*
 * Runs a 401 retry on its own thread, resending the handler's saved request through
 * RequestHelper.retrySend.
 */
package app.net;

public class RetryRunnable implements Runnable {
    public final ResponseHandler handler;

    public RetryRunnable(ResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        RequestHelper.retrySend(handler.config, handler.params,handler.path,handler.context,handler.logTag);
    }
}
