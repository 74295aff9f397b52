// Stand-in for the app's backend (not to be had here): answers GET /app/ads/config?platform=P with
// {"code":200,"data":{...}} from its data folder, one P.json a platform, and with code 404 for a
// platform it has no file for. Start: java stubs/backend/AdConfigServer.java [port] [dataDir]
package backend;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class AdConfigServer {
    private AdConfigServer() {
    }

    public static HttpServer start(int port, Path dataDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/app/ads/config", exchange -> {
            String platform = "";
            String query = exchange.getRequestURI().getQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("platform=")) {
                    platform = pair.substring("platform=".length());
                }
            }
            Path file = dataDir.resolve(platform + ".json");
            String body = platform.matches("[a-z0-9_]+") && Files.isRegularFile(file)
                    ? "{\"code\":200,\"data\":" + Files.readString(file) + "}"
                    : "{\"code\":404,\"message\":\"unknown platform\"}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        Path dataDir = Paths.get(args.length > 1 ? args[1] : "stubs/backend/ads");
        start(port, dataDir);
        System.out.println("Ad config backend on http://127.0.0.1:" + port + " serving " + dataDir);
    }
}
