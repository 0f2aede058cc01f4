package config;

/**
 * The server's address, host and port. The request base address (also the upload storage's
 * endpoint) and the chat address are built from it; it points at this machine unless the splash
 * popup sets another.
 */
public class IpConfig {
    public static String ip = "127.0.0.1:8090";

    public static String baseApi() {
        return "http://" + ip;
    }

    /** The chat server listens on the port after the request port. */
    public static String chatApi() {
        int colon = ip.lastIndexOf(':');
        return "ws://" + ip.substring(0, colon + 1) + (Integer.parseInt(ip.substring(colon + 1)) + 1);
    }
}
