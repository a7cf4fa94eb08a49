/*
 * Sends a player's trade offer to the selected provider's chat-completions endpoint and turns the
 * reply into an AIResult. All state is static and shared: the provider, the per-provider keys and
 * the model are loaded from a JSON file when the class first loads, and every setter rewrites that
 * file. makeTradeOffer sends the system prompt, the rolling chat history and the new offer
 * together. On HTTP 200 it stores the reply content in the history; other status codes become
 * player-facing messages through diagnoseHttpError.
 */
package com.rennenor.smarttraderai;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class TraderClient {
    private static final HttpClient client = HttpClient.newHttpClient();
    
    /**
     * Holds user and assistant messages in send order; the system prompt is not stored here but is
     * prepended to every request.
     */
    private static final List<JsonObject> chatHistory = new ArrayList<>();
    /**
     * After each add, the oldest entry is removed once the size exceeds this, so the list never
     * holds more than 50 entries.
     */
    private static final int MAX_HISTORY_SIZE = 50;
    /**
     * On success, data holds the trimmed reply content and errorMessage is null; on failure, data
     * is null and errorMessage is a formatted chat line for the player.
     */
    public record AIResult(boolean success, String data, String errorMessage) {}
    
    public static String currentProvider = "groq"; // can be groq, gemini, openai, openrouter
    
    public static String groqKey = "";
    public static String geminiKey = "";
    public static String openrouterKey = "";
    public static String openaiKey = "";
    
    public static String currentModel = "qwen/qwen3.6-27b";
    
    static {
        // Static initialisers run in source order, so this runs after the field defaults above are
        // set, and any values found in the file replace them.
        loadConfig();
    }
    
    public static void setApiKey(String provider, String key) {
        // Matching is case-insensitive; an unrecognised provider changes no key, but the file is
        // still rewritten with the current values.
        provider = provider.toLowerCase();
        if (provider.equals("groq")) groqKey = key.trim();
        else if (provider.equals("gemini")) geminiKey = key.trim();
        else if (provider.equals("openrouter")) openrouterKey = key.trim();
        else if (provider.equals("openai")) openaiKey = key.trim();
        saveConfig();
    }
    
    public static void setProvider(String provider) {
        currentProvider = provider.toLowerCase();
        // Choosing a provider also resets the model to that provider's default; an unrecognised
        // name keeps the previous model, and getActiveKey and getApiUrl then fall back to their
        // default branches.
        if (currentProvider.equals("groq")) currentModel = "qwen/qwen3.6-27b";
        else if (currentProvider.equals("gemini")) currentModel = "gemini-3.6-flash";
        else if (currentProvider.equals("openrouter")) currentModel = "meta-llama/llama-3.3-70b-instruct:free";
        else if (currentProvider.equals("openai")) currentModel = "gpt-4o";
        saveConfig();
    }
    
    public static void setModel(String model) {
        String cleanModel = model.trim();
        // Remove quotes if user typed them: e.g. "nvidia/nemotron-3-super-120b-a12b" -> nvidia/nemotron-3-super-120b-a12b
        if ((cleanModel.startsWith("\"") && cleanModel.endsWith("\"")) || (cleanModel.startsWith("'") && cleanModel.endsWith("'"))) {
            // Covers the lone-quote case: an input of just one quote character both starts and
            // ends with a quote but has length 1, so it is kept unchanged.
            if (cleanModel.length() >= 2) {
                cleanModel = cleanModel.substring(1, cleanModel.length() - 1).trim();
            }
        }
        currentModel = cleanModel;
        saveConfig();
    }
    
    public static String getActiveKey() {
        // Any provider value other than the three named cases selects groqKey.
        return switch (currentProvider) {
            case "gemini" -> geminiKey;
            case "openrouter" -> openrouterKey;
            case "openai" -> openaiKey;
            default -> groqKey;
        };
    }
    
    public static String getApiUrl() {
        if (System.getProperty("trader.apiUrl") != null) return System.getProperty("trader.apiUrl"); // one URL for every provider, e.g. a local server
        return switch (currentProvider) {
            case "gemini" -> "https://generativelanguage.googleapis.com/v1beta/openai/chat/completions";
            case "openrouter" -> "https://openrouter.ai/api/v1/chat/completions";
            case "openai" -> "https://api.openai.com/v1/chat/completions";
            default -> "https://api.groq.com/openai/v1/chat/completions";
        };
    }

    public static void resetHistory() {
        chatHistory.clear();
    }

    /**
     * The returned future completes with an AIResult for both HTTP and network outcomes;
     * URI.create runs before the future exists, so a malformed trader.apiUrl makes this method
     * throw instead.
     */
    public static CompletableFuture<AIResult> makeTradeOffer(String playerOffer) {
        JsonObject root = new JsonObject();
        root.addProperty("model", currentModel);
        
        JsonObject responseFormat = new JsonObject();
        responseFormat.addProperty("type", "json_object");
        root.add("response_format", responseFormat);

        JsonArray messages = new JsonArray();

        // Fixes the reply shape the model is told to produce: a status, a short message, and
        // take_items and give_items lists of item id and amount.
        String systemPrompt = """
                You are a polite, fair, and professional wandering merchant in Minecraft.
                You REMEMBER past messages in this trade conversation.
                
                CORE RULES:
                1. LANGUAGE: Always respond in the exact language the player uses (Default to English if unsure).
                2. CONCISE: Keep your response STRICTLY within 1 or 2 short sentences! No long explanations.
                3. FAIR TRADING: Respect Minecraft item tiers (Wood/Stone < Iron < Gold < Diamond < Netherite). Never give higher tier items for single lower tier items.
                4. SHOPPING CART: Support multiple distinct items in taking and giving.
                5. COUNTER-OFFER: If an offer is disadvantageous, politely reject and suggest a reasonable counter-offer.
                6. UNIVERSAL MOD SUPPORT: Always use exact 'mod_id:item_name' ResourceLocation identifiers.
                
                STRICT JSON OUTPUT ONLY:
                {
                  "status": "ACCEPT or RED or KARSI_TEKLIF",
                  "message": "1-2 short sentences response to the player",
                  "take_items": [
                    {"item": "mod_id:item_name", "amount": number}
                  ],
                  "give_items": [
                    {"item": "mod_id:item_name", "amount": number}
                  ]
                }
                """;
               
        JsonObject systemMsg = new JsonObject();
        systemMsg.addProperty("role", "system");
        systemMsg.addProperty("content", systemPrompt);
        messages.add(systemMsg);

        // Inject previous conversation history
        for (JsonObject historyMsg : chatHistory) {
            // Earlier turns go between the system prompt and the new offer, so a request carries
            // up to 52 messages: the prompt, 50 stored turns and this offer.
            messages.add(historyMsg);
        }

        JsonObject userMsg = new JsonObject();
        userMsg.addProperty("role", "user");
        userMsg.addProperty("content", playerOffer);
        messages.add(userMsg);
        
        // Add to dynamic chat memory
        chatHistory.add(userMsg);
        // The offer is stored before the reply arrives, so if the request fails, the history keeps
        // this user message with no assistant reply after it.
        if (chatHistory.size() > MAX_HISTORY_SIZE) {
            chatHistory.remove(0);
        }

        root.add("messages", messages);

        // The key is sent as a Bearer token even when it is empty, and the two extra headers go to
        // every provider.
        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(getApiUrl()))
                .header("Content-Type", "application/json")
                .header("Authorization", "Bearer " + getActiveKey())
                .header("HTTP-Referer", "https://modrinth.com")
                .header("X-Title", "Minecraft AI Trader")
                .POST(HttpRequest.BodyPublishers.ofString(root.toString()))
                .build();

        // exceptionally turns a network failure, or anything thrown inside this lambda, into a
        // failed AIResult, so the returned future always completes normally.
        return client.sendAsync(request, HttpResponse.BodyHandlers.ofString()).thenApply(response -> {
            int code = response.statusCode();
            String body = response.body();
            
            if (code == 200) {
                String parsedContent = parseResponse(body);
                if (parsedContent != null) {
                    // Cache assistant's response in history for dialogue memory!
                    JsonObject astMsg = new JsonObject();
                    astMsg.addProperty("role", "assistant");
                    astMsg.addProperty("content", parsedContent);
                    // Only a successfully parsed reply enters the history, and it is trimmed the
                    // same way as the user message above.
                    chatHistory.add(astMsg);
                    if (chatHistory.size() > MAX_HISTORY_SIZE) {
                        chatHistory.remove(0);
                    }
                    return new AIResult(true, parsedContent, null);
                }
                return new AIResult(false, null, "§c[Trader Error] Failed to parse AI response into JSON format.");
            } else {
                // Analyze and provide clear diagnostics to the player
                String diagMessage = diagnoseHttpError(code, body);
                // The raw body goes to standard output, while the player sees only the shorter
                // diagnosed message.
                System.out.println("AI API ERROR (" + currentProvider.toUpperCase() + " " + code + "): " + body);
                return new AIResult(false, null, diagMessage);
            }
        }).exceptionally(ex -> new AIResult(false, null, "§c[Trader Error] Network connection failed: " + ex.getMessage()));
    }

    private static String diagnoseHttpError(int statusCode, String responseBody) {
        String providerName = currentProvider.toUpperCase();
        // Parsed up front, but only the 400 and default branches use it.
        String apiErrorMessage = extractApiMessage(responseBody);
        
        return switch (statusCode) {
            // Example: a 403 yields the same invalid-key text as a 401, naming the provider in
            // upper case along with the key command for the current provider.
            case 401, 403 -> "§c[Trader Error] Invalid or unauthorized API key for §e" + providerName + "§c!\n§7Please re-enter your key: §f/trader key " + currentProvider + " <KEY>";
            case 404 -> "§c[Trader Error] Model '§e" + currentModel + "§c' not found on §e" + providerName + "§c!\n§7Change model: §f/trader model <model_name>";
            case 429 -> "§c[Trader Error] Rate limit or Quota exceeded on §e" + providerName + "§c!\n§7Please wait a moment or switch models/providers.";
            case 400 -> "§c[Trader Error] Bad request (400) on §e" + providerName + "§c: §7" + apiErrorMessage;
            case 500, 502, 503 -> "§c[Trader Error] §e" + providerName + "§c servers are temporarily down/overloaded. Please try again shortly.";
            // Any code not listed, such as 504, falls through to here and shows the provider's own
            // error text.
            default -> "§c[Trader Error] API returned HTTP " + statusCode + ": §7" + apiErrorMessage;
        };
    }

    private static String extractApiMessage(String jsonBody) {
        try {
            // Accepts two error shapes: an object with a message field, or a plain string. A
            // non-JSON body, a JSON array, or an error object without a message all end in
            // "Unknown error".
            JsonObject json = JsonParser.parseString(jsonBody).getAsJsonObject();
            if (json.has("error")) {
                if (json.get("error").isJsonObject()) {
                    JsonObject err = json.getAsJsonObject("error");
                    if (err.has("message")) {
                        return err.get("message").getAsString();
                    }
                } else if (json.get("error").isJsonPrimitive()) {
                    return json.get("error").getAsString();
                }
            }
        } catch (Exception e) {
            // ignore
        }
        return "Unknown error";
    }

    private static String parseResponse(String responseBody) {
        try {
            JsonObject jsonResponse = JsonParser.parseString(responseBody).getAsJsonObject();
            // Reads choices[0].message.content. A missing key, an empty array or a non-string
            // value throws, and the catch turns that into null, which makeTradeOffer reports as a
            // parse failure.
            return jsonResponse.getAsJsonArray("choices")
                    .get(0)
                    .getAsJsonObject()
                    .getAsJsonObject("message")
                    .get("content")
                    .getAsString()
                    .trim();
        } catch (Exception e) {
            return null;
        }
    }

    // File Persistence & Configuration Management

    private static void loadConfig() {
        try {
            // The path is relative to the process's working directory, the same place saveConfig
            // writes.
            File file = new File("config/trader_ai_config.json");
            if (file.exists()) {
                JsonObject json = JsonParser.parseReader(new FileReader(file)).getAsJsonObject();
                // Each key is applied only if present, so a partial file overrides just those
                // fields; any read or parse error is swallowed and leaves the defaults in place.
                if (json.has("provider")) currentProvider = json.get("provider").getAsString();
                if (json.has("groqKey")) groqKey = json.get("groqKey").getAsString();
                if (json.has("geminiKey")) geminiKey = json.get("geminiKey").getAsString();
                if (json.has("openrouterKey")) openrouterKey = json.get("openrouterKey").getAsString();
                if (json.has("openaiKey")) openaiKey = json.get("openaiKey").getAsString();
                if (json.has("model")) currentModel = json.get("model").getAsString();
            }
        } catch (Exception ignored) {}
    }

    private static void saveConfig() {
        try {
            File dir = new File("config");
            if (!dir.exists()) dir.mkdirs();
            JsonObject json = new JsonObject();
            json.addProperty("provider", currentProvider);
            json.addProperty("groqKey", groqKey);
            json.addProperty("geminiKey", geminiKey);
            json.addProperty("openrouterKey", openrouterKey);
            json.addProperty("openaiKey", openaiKey);
            json.addProperty("model", currentModel);
            // Every save writes all six values and replaces the whole file; if writing fails, the
            // stack trace is printed and the in-memory values stay changed.
            FileWriter writer = new FileWriter("config/trader_ai_config.json");
            writer.write(json.toString());
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
