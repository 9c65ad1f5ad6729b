/*
 * Stand-in for the feedback receiver server that the app's Feedback screen posts to
 * (R.string.feedback_receiver_url). It is not the real server: it listens on localhost:8765,
 * decodes each form-urlencoded POST, prints its fields and answers 200 with a short text.
 *
 * Start: java stubs/FeedbackReceiver.java [port]
 */

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class FeedbackReceiver {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/feedback", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println("Feedback received:");
            for (String pair : body.split("&")) {
                String[] nameValue = pair.split("=", 2);
                System.out.println("  " + URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8) + " = "
                        + (nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : ""));
            }
            byte[] answer = "Feedback received, thank you.".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        System.out.println("Feedback receiver listening on http://localhost:" + port + "/feedback");
    }
}
