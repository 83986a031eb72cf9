// Stand-in for the app's site server, which can't be had here. It serves the site cities listed in
// stubs/server/cities.txt (a line each: Chinese name, English name) and verifies a located city
// against them. Start it from the project folder with
//     java stubs/server/cn/calsaza/stub/SiteServer.java [port]
// and point the app at it with -Dcn.calsaza.server=http://localhost:PORT.
package cn.calsaza.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SiteServer {

    public static final String MSG_NOT_SERVED = "当前城市暂未开通";

    /** Starts the server on the loopback address; port 0 takes a free one. */
    public static HttpServer start(int port) throws IOException {
        List<String> cities = Files.readAllLines(Paths.get("stubs/server/cities.txt"), StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/city/all", exchange -> {
            StringJoiner all = new StringJoiner(",", "[", "]");
            cities.forEach(city -> all.add(toJson(city)));
            reply(exchange, 100, all.toString());
        });
        // A located city matches a site city by its name, with or without the suffix 市.
        server.createContext("/city/verify", exchange -> {
            Matcher located = Pattern.compile("(?:^|&)city=([^&]*)").matcher(exchange.getRequestURI().getRawQuery());
            String name = located.find() ? URLDecoder.decode(located.group(1), StandardCharsets.UTF_8) : "";
            String siteName = name.replaceFirst("市$", "") + ",";
            for (String city : cities) {
                if (city.startsWith(siteName)) {
                    reply(exchange, 100, toJson(city));
                    return;
                }
            }
            reply(exchange, 101, "\"" + MSG_NOT_SERVED + "\"");
        });
        server.start();
        return server;
    }

    private static String toJson(String city) {
        String[] names = city.split(",");
        return "{\"chineseName\":\"" + names[0] + "\",\"englishName\":\"" + names[1] + "\"}";
    }

    private static void reply(HttpExchange exchange, int state, String info) throws IOException {
        byte[] body = ("{\"state\":" + state + ",\"info\":" + info + "}").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    }
}
