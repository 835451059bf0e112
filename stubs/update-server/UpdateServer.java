// Stand-in for the TimiFX update service, which can't be had: a small HTTP server that answers
// GET /{program} with the latest version on record for that program, read from its data file
// (program=version lines), and 404 otherwise. TimiVersionLabel asks it when the examples are
// started with -Dtimifx.update.server=http://localhost:{port}.
//
// Run from the project root: java stubs/update-server/UpdateServer.java [port] [datafile]
// (defaults: 8077, stubs/update-server/versions.properties; port 0 picks a free one).

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public class UpdateServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8077;
        Path data = Path.of(args.length > 1 ? args[1] : "stubs/update-server/versions.properties");

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            // The data file is read on each request, so edits apply without a restart.
            Properties versions = new Properties();
            try (Reader reader = Files.newBufferedReader(data, StandardCharsets.UTF_8)) {
                versions.load(reader);
            }
            String program = exchange.getRequestURI().getPath().substring(1);
            String version = versions.getProperty(program);
            byte[] body = (version != null ? version : "not found: " + program).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
            exchange.sendResponseHeaders(version != null ? 200 : 404, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        System.out.println("update server on http://localhost:" + server.getAddress().getPort() + " with " + data.toAbsolutePath());
    }
}
