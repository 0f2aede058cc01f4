/*
 * Adapts the Java-WebSocket client to a listener. Each of the five library callbacks is forwarded
 * unchanged, with the same arguments, to the matching SocketListener method. The listener alone
 * decides what opening, text or binary frames, closing and errors mean. It is called directly from
 * the library's callbacks and is not moved to another thread.
 */
package socket;

import java.net.URI;
import java.nio.ByteBuffer;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/** The chat connection: a WebSocket client that hands its events to a listener. */
public class ChatSocketClient extends WebSocketClient {

    /**
     * Receives every event of one connection, with the library's arguments passed through as they
     * came.
     */
    public interface SocketListener {
        void onSocketOpened(ServerHandshake handshake);

        void onTextReceived(String text);

        void onBinaryReceived(ByteBuffer buffer);

        void onSocketClosed(int code, String reason, boolean remote);

        void onSocketError(Exception ex);
    }

    /**
     * Set once in the constructor; a null listener makes every forwarded event throw
     * NullPointerException.
     */
    private final SocketListener listener;

    /**
     * The URI goes to the library, which does not connect until connect() or connectBlocking() is
     * called.
     */
    public ChatSocketClient(URI serverUri, SocketListener listener) {
        super(serverUri);
        this.listener = listener;
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
        listener.onSocketOpened(handshake);
    }

    @Override
    public void onMessage(String message) {
        listener.onTextReceived(message);
    }

    @Override
    public void onMessage(ByteBuffer bytes) {
        listener.onBinaryReceived(bytes);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        listener.onSocketClosed(code, reason, remote);
    }

    @Override
    public void onError(Exception ex) {
        listener.onSocketError(ex);
    }
}
