// Stand-in for the AI providers' OpenAI-compatible chat-completions endpoint: a merchant that reads "<n> <item> [and ...] for <m> <item> [and ...]"
package provider;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Answers every request, on any path, with a chat-completions body whose content is the JSON
 * decision that decide builds. Unlike the real endpoint, the reply holds only choices, with no id,
 * model or usage, and a wrong key gets a bare 401 error object.
 */
public class ChatCompletionsServer {
    // Arguments: <port> <accepted key>
    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> answer(exchange, args[1]));
        server.start();
        System.out.println("Chat completions on http://127.0.0.1:" + args[0] + "/v1/chat/completions");
    }

    private static void answer(HttpExchange exchange, String acceptedKey) throws IOException {
        JsonObject body = new JsonObject();
        int code = 200;
        if (!("Bearer " + acceptedKey).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            code = 401;
            body.add("error", JsonParser.parseString("{\"message\":\"Invalid API Key\"}"));
        } else {
            JsonArray messages = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("messages");
            JsonObject message = new JsonObject();
            message.addProperty("role", "assistant");
            // Only the last message is read, so earlier messages, any system prompt and the
            // requested model have no effect on the answer.
            message.addProperty("content", decide(messages.get(messages.size() - 1).getAsJsonObject().get("content").getAsString()).toString());
            JsonObject choice = new JsonObject();
            choice.add("message", message);
            JsonArray choices = new JsonArray();
            choices.add(choice);
            body.add("choices", choices);
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    // The player's side is what the merchant takes, the other side what it gives
    static JsonObject decide(String offer) {
        JsonObject decision = new JsonObject();
        String[] sides = offer.trim().split(" for ");
        try {
            if (sides.length != 2) throw new IllegalArgumentException();
            decision.add("take_items", items(sides[0]));
            decision.add("give_items", items(sides[1]));
            decision.addProperty("status", "ACCEPT");
            decision.addProperty("message", "Deal! Your " + sides[0].trim() + " for my " + sides[1].trim() + ".");
        } catch (IllegalArgumentException e) {
            decision = new JsonObject();
            decision.addProperty("status", "RED");
            decision.addProperty("message", "I only understand offers like: 10 minecraft:iron_ingot for 1 minecraft:diamond");
        }
        return decision;
    }

    private static JsonArray items(String side) {
        JsonArray items = new JsonArray();
        for (String part : side.trim().split(" and ")) {
            String[] words = part.trim().split(" ");
            if (words.length != 2) throw new IllegalArgumentException();
            JsonObject item = new JsonObject();
            item.addProperty("item", words[1].contains(":") ? words[1] : "minecraft:" + words[1]);
            item.addProperty("amount", Integer.parseInt(words[0]));
            items.add(item);
        }
        return items;
    }
}
