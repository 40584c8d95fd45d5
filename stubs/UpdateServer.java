// Stand-in for the program update server, not the real one: answers the program's update.php
// request with the file it is given to offer, and serves that file. The program reaches it through
// the JVM's HTTP proxy setting (-Dhttp.proxyHost=localhost -Dhttp.proxyPort=<port>).
// Run: java stubs/UpdateServer.java <port> <file to offer>
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class UpdateServer
{
    public static void main(String[] args) throws IOException
    {
        int port = Integer.parseInt(args[0]);
        File offered = new File(args[1]);
        String name = offered.getName();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        // Through a proxy the request line holds the whole address; the contexts match its path.
        server.createContext("/SUPPORT/update/WARIATOR/update.php", ex -> {
            String url = "http://" + ex.getRequestHeaders().getFirst("Host") + "/download/" + name.replace(" ", "%20");
            Reply(ex, ("{\"Ver\":\"" + name + "\",\"URL\":\"" + url + "\"}").getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/download/", ex -> Reply(ex, Files.readAllBytes(offered.toPath())));
        server.start();
        System.out.println("Update server stand-in on port " + port + " offering " + name);
    }

    static void Reply(HttpExchange ex, byte[] body) throws IOException
    {
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody())
        {
            out.write(body);
        }
    }
}
