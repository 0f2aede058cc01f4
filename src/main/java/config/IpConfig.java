package config;

/**
 * The server's address. The request base address and the chat address are built from it; it
 * points at this machine unless the splash popup sets another.
 */
public class IpConfig {
    public static String ip = "127.0.0.1:8090";

    public static String baseApi() {
        return "http://" + ip;
    }
}
