package v2ray.core;

import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Stand-in for the V2Ray core, a native library that is not served here: only the members the
 * library calls. It checks that the config is JSON and keeps it while running; it carries no
 * traffic. The delay is measured for real: a TCP connect to the config's first outbound server.
 */
public class V2rayCore {
    private volatile JSONObject config;

    public void start(String config) throws Exception {
        this.config = new JSONObject(config);
    }

    public void stop() {
        config = null;
    }

    /** The connect time in ms, -1 when not running or the server did not answer. */
    public long measureDelay() {
        try {
            JSONObject settings = config.getJSONArray("outbounds").getJSONObject(0).getJSONObject("settings");
            JSONObject server = (settings.has("vnext") ? settings.getJSONArray("vnext") : settings.getJSONArray("servers")).getJSONObject(0);
            long start = System.currentTimeMillis();
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(server.getString("address"), server.getInt("port")), 3000);
            }
            return System.currentTimeMillis() - start;
        } catch (Exception e) {
            return -1;
        }
    }
}
