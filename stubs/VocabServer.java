/*
 * A stand-in for the app's server (http://vocab-builder.example/VocabBuilder/), which is not part
 * of this repo. It answers what AboutActivity's download reads, from the files beside it:
 *   GET /VocabBuilder/api.php?created=N  every category of words.txt and its words created after N,
 *                                        as {"categories":[...],"words":[...]}
 *   GET /VocabBuilder/files/NAME         picture.jpg or sound.mp3, the words' picture and sound
 * Run from the repo root: java stubs/VocabServer.java [port]   (port 80 if none; it listens on
 * 127.0.0.1), with the line of stubs/hosts in /etc/hosts, or -Djdk.net.hosts.file=stubs/hosts for
 * a JVM, so that the app's server name reaches it. The tests start it with VocabServer.start.
 */
package com.galdaza.keres;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class VocabServer {

    private static final String SERVER = "http://vocab-builder.example/VocabBuilder/";
    private static final File FOLDER = new File("stubs");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        start(port);
        System.out.println("Serving " + SERVER + " on 127.0.0.1:" + port);
    }

    static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/VocabBuilder/api.php", VocabServer::api);
        server.createContext("/VocabBuilder/files/", VocabServer::file);
        server.start();
        return server;
    }

    // category;id;name;paid and word;id;english;hidatsa;picture;sound;category;created lines
    private static void api(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        long created = query != null && query.startsWith("created=") ? Long.parseLong(query.substring(8)) : 0;
        List<String> categories = new ArrayList<>();
        List<String> words = new ArrayList<>();
        for (String line : Files.readAllLines(new File(FOLDER, "words.txt").toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.split(";");
            if (f[0].equals("category")) {
                categories.add("{\"id\":" + f[1] + ",\"name\":\"" + f[2] + "\",\"paid\":" + f[3] + "}");
            } else if (f[0].equals("word") && Long.parseLong(f[7]) > created) {
                words.add("{\"id\":" + f[1] + ",\"en\":\"" + f[2] + "\",\"la\":\"" + f[3] + "\",\"img\":" + url(f[4])
                        + ",\"sound\":" + url(f[5]) + ",\"category\":" + f[6] + ",\"created\":" + f[7] + "}");
            }
        }
        String json = "{\"categories\":[" + String.join(",", categories) + "],\"words\":[" + String.join(",", words) + "]}";
        send(exchange, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static String url(String name) {
        return "\"" + (name.equals("null") ? name : SERVER + "files/" + name) + "\"";
    }

    private static void file(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(FOLDER, path.substring(path.lastIndexOf('/') + 1));
        if (!file.isFile() || !(path.endsWith(".jpg") || path.endsWith(".mp3"))) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        send(exchange, path.endsWith(".jpg") ? "image/jpeg" : "audio/mpeg", Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
