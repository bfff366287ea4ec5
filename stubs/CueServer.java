package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's server, which can't be had here. Serves on 127.0.0.1 (JDK HTTP server,
 * no other dependency):
 * GET /data/KEY      the data of an API key, from data/KEY.json; an unknown key gets 403
 * GET /images/NAME   an image or sound the data names: data/images/NAME if there, else a generated PNG or WAV
 * GET /pages/NAME    a web page the data names, from data/pages/NAME
 * POST /videoboard   a photo for the video board: JSON with the JPEG in Base64 "photo-bytes"; kept in photos
 * POST /trivia/score        stores a score {"serviceId","deviceId","score",...} of a device
 * POST /trivia/leaderboard  {"rank","of"} of the posted score among the scores stored for its service
 * POST /trivia/user         stores a winner's details (kept in userDetails)
 * Port: the argument, else system property cue.port, else 8089. Data directory: system property
 * cue.stub.dir, else stubs/data. Start: java stubs/CueServer.java [port]
 */
public final class CueServer {
    public static final int DEFAULT_PORT = 8089;

    /**
     * "METHOD /path" of every request, in order.
     */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /**
     * The bodies posted to /trivia/user, in order.
     */
    public final List<String> userDetails = Collections.synchronizedList(new ArrayList<>());
    /**
     * Stored scores: service id -> device id -> score.
     */
    private final Map<Integer, Map<String, Integer>> scores = new HashMap<>();
    /**
     * The JPEGs received by the video board, in order.
     */
    public final List<byte[]> photos = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;
    private final Path dir = Paths.get(System.getProperty("cue.stub.dir", "stubs/data"));

    private CueServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/data/", this::data);
        server.createContext("/images/", this::image);
        server.createContext("/pages/", this::page);
        server.createContext("/videoboard", this::videoBoard);
        server.createContext("/trivia/", this::trivia);
    }

    public static CueServer start(int port) throws IOException {
        CueServer cueServer = new CueServer(port);
        cueServer.server.start();
        return cueServer;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("cue.port", DEFAULT_PORT);
        start(port);
        System.out.println("Stand-in server on http://127.0.0.1:" + port + "/");
    }

    private void data(HttpExchange exchange) throws IOException {
        Path file = file("data/", exchange, ".json");
        if (file == null) {
            send(exchange, 403, "application/json", "{\"error\":\"unknown API key\"}".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "application/json", Files.readAllBytes(file));
        }
    }

    private void image(HttpExchange exchange) throws IOException {
        Path file = file("images/", exchange, "");
        String name = name("images/", exchange);
        if (file != null) {
            send(exchange, 200, Files.probeContentType(file), Files.readAllBytes(file));
        } else if (name != null && name.endsWith(".png")) {
            BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
            int rgb = new Color(name.hashCode()).getRGB();
            for (int x = 0; x < 32; x++) {
                for (int y = 0; y < 32; y++) {
                    image.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            send(exchange, 200, "image/png", png.toByteArray());
        } else if (name != null && name.endsWith(".wav")) {
            // 0.1 s of silence: 8 kHz, 8-bit mono PCM.
            ByteBuffer wav = ByteBuffer.allocate(844).order(ByteOrder.LITTLE_ENDIAN);
            wav.put("RIFF".getBytes()).putInt(836).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                    .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(800);
            Arrays.fill(wav.array(), 44, 844, (byte) 128);
            send(exchange, 200, "audio/wav", wav.array());
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private void page(HttpExchange exchange) throws IOException {
        Path file = file("pages/", exchange, "");
        if (file == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "text/html; charset=utf-8", Files.readAllBytes(file));
        }
    }

    private void trivia(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(exchange.getRequestMethod() + " " + path);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String answer = "{}";
        synchronized (scores) {
            Map<String, Integer> service = scores.computeIfAbsent(intField(body, "serviceId"), id -> new HashMap<>());
            if (path.endsWith("/score")) {
                service.put(field(body, "deviceId"), intField(body, "score"));
            } else if (path.endsWith("/leaderboard")) {
                int score = intField(body, "score");
                int rank = 1;
                for (int other : service.values()) {
                    rank += other > score ? 1 : 0;
                }
                answer = "{\"rank\":" + rank + ",\"of\":" + Math.max(1, service.size()) + "}";
            } else if (path.endsWith("/user")) {
                userDetails.add(body);
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        send(exchange, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The value of a JSON field as text, without quotes, or "" when absent.
     */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"?([^\",}]*)").matcher(json);
        return m.find() ? m.group(1).trim() : "";
    }

    private static int intField(String json, String name) {
        String value = field(json, name);
        return value.matches("-?\\d+") ? Integer.parseInt(value) : 0;
    }

    private void videoBoard(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).replace("\\u003d", "=");
        Matcher photo = Pattern.compile("\"photo-bytes\"\\s*:\\s*\"([A-Za-z0-9+/=]+)\"").matcher(body);
        byte[] jpeg = photo.find() ? Base64.getDecoder().decode(photo.group(1)) : new byte[0];
        if (!exchange.getRequestMethod().equals("POST") || jpeg.length < 2 || (jpeg[0] & 0xff) != 0xff || (jpeg[1] & 0xff) != 0xd8) {
            send(exchange, 400, "text/plain", "no photo".getBytes(StandardCharsets.UTF_8));
        } else {
            photos.add(jpeg);
            send(exchange, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The last path segment after the prefix, if it is a plain file name.
     */
    private String name(String prefix, HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.indexOf(prefix) + prefix.length());
        return name.matches("[A-Za-z0-9_.-]+") && !name.startsWith(".") ? name : null;
    }

    private Path file(String prefix, HttpExchange exchange, String extension) {
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
        String name = name(prefix, exchange);
        Path file = name == null ? null : (prefix.equals("data/") ? dir : dir.resolve(prefix)).resolve(name + extension);
        return file != null && Files.isRegularFile(file) ? file : null;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
