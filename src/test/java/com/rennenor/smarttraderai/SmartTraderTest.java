/*
 * Drives the mod through TestGame as a player would: it types /trader commands and reads the chat
 * lines, while a local HttpServer plays the AI provider. Each test sets the static code and answer
 * that the server's handler sends back. The handler also parses each request body into request, so
 * tests can check what the mod sent. start() runs once: it starts the server, records its URL and
 * creates the first TestGame while System.err is captured in log. Before each test, settings()
 * sets trader.apiUrl to that URL and makes groq the active provider, with a key and an empty
 * history.
 */
package com.rennenor.smarttraderai;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpServer;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

// The mod loaded by the game, its commands and trades and the rules they rest on, with a provider on 127.0.0.1 that answers what the test chooses
class SmartTraderTest {
    /**
     * Holds whatever was printed to System.err while the mod loaded in start(); the load-time
     * tests search it for their log lines.
     */
    static final ByteArrayOutputStream log = new ByteArrayOutputStream();
    /**
     * Set once in start(). settings() writes it back into the property before each test, because
     * one test points the property at a dead port.
     */
    static String apiUrl;
    /**
     * The status and body the fake provider returns to the next request. They carry over between
     * tests, so any test that reaches the provider sets both first, as offer() does.
     */
    static int code;
    static String answer;
    /**
     * The last request body the provider received, parsed as JSON. A test sets it to null to prove
     * that no call was made.
     */
    static JsonObject request;
    /**
     * JUnit creates a new test instance for each test method, so every test gets a fresh player,
     * chat and dropped list while the mod stays loaded.
     */
    TestGame game = new TestGame();

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the system pick a free port; the port is read back below to build apiUrl.
        HttpServer provider = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The context "/" matches every path, so the server answers whatever path the mod posts
        // to.
        provider.createContext("/", exchange -> {
            // The request is stored before the response is sent, so it is already in place by the
            // time the mod's reply task reaches the test thread.
            request = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            // sendResponseHeaders needs the UTF-8 byte count, which differs from the String length
            // for non-ASCII text.
            exchange.sendResponseHeaders(code, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        provider.start();
        apiUrl = "http://127.0.0.1:" + provider.getAddress().getPort() + "/v1/chat/completions";
        PrintStream err = System.err;
        // System.err is swapped only around the first TestGame, because TestGame's static block
        // loads the mod once per JVM; any later TestGame would log nothing into log.
        System.setErr(new PrintStream(log, true));
        new TestGame(); // loads the mod
        System.setErr(err);
    }

    @BeforeEach
    void settings() {
        System.setProperty("trader.apiUrl", apiUrl);
        TraderClient.setApiKey("groq", "test-key");
        TraderClient.setProvider("groq");
        TraderClient.resetHistory();
    }

    // The provider's answer: 200 with the decision as the message content
    String offer(String offer, String decision) throws Exception {
        code = 200;
        // JsonPrimitive's toString writes the decision as a quoted, escaped JSON string, so the
        // decision's own quotes and braces survive inside content.
        answer = "{\"choices\":[{\"message\":{\"role\":\"assistant\",\"content\":" + new JsonPrimitive(decision) + "}}]}";
        // Returns the whole chat from the echoed offer to the verdict, because the reply is
        // handled as a server task.
        return game.runAndAnswer("trader " + offer);
    }

    /**
     * Builds an ACCEPT decision with unquoted keys and single quotes. take lists what leaves the
     * player's inventory and give lists what the trader hands over; an empty string gives an empty
     * list.
     */
    String accept(String take, String give) throws Exception {
        return offer("an offer", "{status:ACCEPT,message:Deal,take_items:[" + take + "],give_items:[" + give + "]}");
    }

    int count(Item item) {
        return game.player.getInventory().countItem(item);
    }

    @Test
    void modLoadLogsAndRegistersTrader() throws Exception {
        // Both lines come from the single load captured in start(), so this passes whichever test
        // runs first.
        assertTrue(log.toString().contains("SmartTrader AI Initialized successfully."));
        assertTrue(log.toString().contains("SmartTrader AI Server Starting."));
        assertTrue(game.run("trader status").startsWith("§6=== [SmartTrader AI Status] ==="));
    }

    @Test
    void clientLoadLogsPlayerNameAndRegistersConfigScreen() {
        assertTrue(log.toString().contains("HELLO FROM CLIENT SETUP"));
        assertTrue(log.toString().contains("MINECRAFT NAME >> Steve"));
        assertTrue(TestGame.container.getCustomExtension(IConfigScreenFactory.class).isPresent());
    }

    @Test
    void configScreenIsTheModsConfigurationScreen() {
        // new Screen() acts as the parent screen; the factory must build a ConfigurationScreen
        // tied to the same container, checked by identity.
        Screen screen = TestGame.container.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(TestGame.container, new Screen());
        assertSame(TestGame.container, ((ConfigurationScreen) screen).mod);
    }

    @Test
    void welcomeManualOnLogin() {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(game.player));
        // Chat is not cleared before the event, so the count of 11 relies on this test's fresh
        // TestGame starting with an empty chat; the greeting is the second line.
        assertEquals(11, game.chat.size());
        assertEquals("§e§l[SmartTrader AI] §aWelcome, adventurer!", game.chat.get(1));
    }

    @Test
    void helpListsTheCommands() throws Exception {
        // With no arguments, trader shows the help, so changing its first or last line breaks this
        // test.
        String help = game.run("trader");
        assertTrue(help.startsWith("§6=== [SmartTrader AI Help] ===\n§e/trader <offer>"));
        assertTrue(help.endsWith("§e/trader status §7- View current AI configuration"));
    }

    @Test
    void keySavedForProviderAndProviderSwitched() throws Exception {
        // One key command saves the key, switches to that provider and picks its default model;
        // all three are then read back from the config file.
        assertEquals("§a[Trader] §fAPI key saved! §eGEMINI §fis now your active provider.\n§7Active model: §fgemini-3.6-flash",
                game.run("trader key gemini g-123"));
        JsonObject saved = JsonParser.parseString(Files.readString(Path.of("config/trader_ai_config.json"))).getAsJsonObject();
        assertEquals("gemini", saved.get("provider").getAsString());
        assertEquals("g-123", saved.get("geminiKey").getAsString());
        assertEquals("gemini-3.6-flash", saved.get("model").getAsString());
    }

    @Test
    void providerSwitchedWithItsDefaultModel() throws Exception {
        // Switching provider names it in capitals and announces that provider's own default model.
        assertEquals("§a[Trader] §fActive provider set to: §eOPENROUTER\n§7Default model: §fmeta-llama/llama-3.3-70b-instruct:free",
                game.run("trader provider openrouter"));
    }

    @Test
    void modelSetWithSurroundingQuotesStripped() throws Exception {
        // One matching pair of double or single quotes is stripped. An unmatched quote, as in
        // "half, stays part of the model name.
        assertEquals("§a[Trader] §fModel successfully set to: §egpt-4o", game.run("trader model \"gpt-4o\""));
        game.run("trader model 'nvidia/nemotron'");
        assertEquals("nvidia/nemotron", TraderClient.currentModel);
        game.run("trader model \"half");
        assertEquals("\"half", TraderClient.currentModel);
    }

    @Test
    void statusShowsProviderModelAndWhetherAKeyIsSet() throws Exception {
        // YES follows the active provider's key; emptying groqKey turns it into NO with a hint on
        // how to set one.
        assertTrue(game.run("trader status").endsWith("§eActive Provider: §fGROQ\n§eActive Model: §fqwen/qwen3.6-27b\n§eAPI Key Configured: §f§aYES"));
        TraderClient.groqKey = "";
        assertTrue(game.run("trader status").endsWith("§cNO (Use /trader key <provider> <key>)"));
    }

    @Test
    void conversationSentBackCappedAtFiftyUntilReset() throws Exception {
        for (int i = 0; i < 30; i++) offer("offer " + i, "{status:RED,message:'No " + i + "'}");
        JsonArray messages = request.getAsJsonArray("messages");
        assertEquals(52, messages.size()); // the system prompt, 50 remembered, the new offer
        // By the 30th request, 29 exchanges (58 messages) are remembered. Keeping the newest 50
        // drops exchanges 0 to 3, so the oldest kept is offer 4 and its reply, stored as the raw
        // decision text.
        assertEquals("offer 4", messages.get(1).getAsJsonObject().get("content").getAsString());
        assertEquals("{status:RED,message:'No 4'}", messages.get(2).getAsJsonObject().get("content").getAsString());
        assertEquals("offer 29", messages.get(51).getAsJsonObject().get("content").getAsString());
        assertEquals("§a[Trader] §fMemory reset! Ready for a new trade.", game.run("trader reset"));
        offer("again", "{status:RED,message:No}");
        // After reset, only the system prompt and the new offer are sent.
        assertEquals(2, request.getAsJsonArray("messages").size());
    }

    @Test
    void acceptedTradeTakesAndGivesItems() throws Exception {
        // Take items are removed and give items added: 20 - 10 iron leaves 10, all 5 gold go, and
        // 2 diamonds arrive.
        game.player.getInventory().add(new ItemStack(Items.IRON_INGOT, 20));
        game.player.getInventory().add(new ItemStack(Items.GOLD_INGOT, 5));
        String said = accept("{item:'minecraft:iron_ingot',amount:10},{item:'minecraft:gold_ingot',amount:5}", "{item:'minecraft:diamond',amount:2}");
        assertEquals("§7[You] §fan offer\n§e[Trader] §7Thinking...\n§a[Trader] §fDeal\n§b§l[!] Trade Successful! Items exchanged.", said);
        // The player's text goes to the provider word for word as the first message after the
        // system prompt.
        assertEquals("an offer", request.getAsJsonArray("messages").get(1).getAsJsonObject().get("content").getAsString());
        assertEquals(10, count(Items.IRON_INGOT));
        assertEquals(0, count(Items.GOLD_INGOT));
        assertEquals(2, count(Items.DIAMOND));
    }

    @Test
    void providerAndModelArgumentsSuggested() throws Exception {
        // Suggestions keep the order in which the mod lists its candidates, filtered by the typed
        // prefix, so g gives groq before gemini.
        assertEquals(List.of("groq", "gemini"), TestGame.dispatcher.getCompletionSuggestions("trader provider g", game.source).list());
        assertEquals(List.of("gpt-4o", "gpt-4o-mini"), TestGame.dispatcher.getCompletionSuggestions("trader model gpt", game.source).list());
    }

    @Test
    void noKeyAsksForOneAndSendsNothing() throws Exception {
        // With no key, run is enough because no reply is awaited; request stays null, which shows
        // nothing reached the provider.
        TraderClient.groqKey = "";
        request = null;
        assertEquals("§c[Trader] No API key configured for provider: §eGROQ\n§eSet your key with: §f/trader key groq <YOUR_KEY>",
                game.run("trader 1 iron for 1 diamond"));
        assertNull(request);
    }

    @Test
    void httpErrorsDiagnosedByCode() throws Exception {
        // Each code gets its own message. 400, and any code without its own case such as 418,
        // include the provider's error.message, and 404 names the active model.
        String[][] cases = {
            {"401", "Invalid or unauthorized API key for §eGROQ§c!\n§7Please re-enter your key: §f/trader key groq <KEY>"},
            {"404", "Model '§eqwen/qwen3.6-27b§c' not found on §eGROQ§c!"},
            {"429", "Rate limit or Quota exceeded on §eGROQ§c!"},
            {"400", "Bad request (400) on §eGROQ§c: §7Model is decommissioned"},
            {"503", "§eGROQ§c servers are temporarily down/overloaded."},
            {"418", "API returned HTTP 418: §7Model is decommissioned"}};
        for (String[] c : cases) {
            code = Integer.parseInt(c[0]);
            answer = "{\"error\":{\"message\":\"Model is decommissioned\"}}";
            // The code is the assertion message, so a failure names its case.
            assertTrue(game.runAndAnswer("trader x").contains(c[1]), c[0]);
        }
        // When error is a plain string instead of an object, that string is shown; code is still
        // 418 from the loop's last case.
        answer = "{\"error\":\"plain\"}";
        assertTrue(game.runAndAnswer("trader x").endsWith("HTTP 418: §7plain"));
    }

    @Test
    void unreadableAnswersAndNetworkFailureReported() throws Exception {
        code = 200;
        // A 200 body without choices cannot be read as a completion.
        answer = "{\"id\":1}";
        assertTrue(game.runAndAnswer("trader x").endsWith("§c[Trader Error] Failed to parse AI response into JSON format."));
        // Content that is not JSON, or JSON without a status such as {message:'Hi'}, counts as an
        // unreadable decision.
        assertTrue(offer("x", "no json here").endsWith("§c[Trader Error] Failed to parse trade decision from AI."));
        assertTrue(offer("x", "{message:'Hi'}").endsWith("§c[Trader Error] Failed to parse trade decision from AI."));
        // Nothing is expected to listen on port 1, so the request fails before any HTTP answer
        // arrives; settings() restores the URL for the next test.
        System.setProperty("trader.apiUrl", "http://127.0.0.1:1/v1/chat/completions");
        assertTrue(game.runAndAnswer("trader x").contains("§c[Trader Error] Network connection failed: "));
    }

    @Test
    void refusedUnknownInvalidOrUnpaidTradesMoveNothing() throws Exception {
        game.player.getInventory().add(new ItemStack(Items.IRON_INGOT, 5));
        // A status other than ACCEPT, such as KARSI_TEKLIF, only relays the trader's message.
        assertTrue(offer("x", "{status:KARSI_TEKLIF,message:'Try 10 iron'}").endsWith("\n§e[Trader] §fTry 10 iron"));
        String iron = "{item:'minecraft:iron_ingot',amount:5}";
        assertTrue(accept(iron, "{item:'minecraft:netherite_ingot',amount:1}").endsWith("§4[Error] Item 'minecraft:netherite_ingot' not found in game!"));
        assertTrue(accept(iron, "{item:'minecraft:air',amount:1}").endsWith("§4[Error] Item 'minecraft:air' not found in game!"));
        // An id with capitals or a space is invalid, and the whole trade is refused even though
        // the first take entry is fine.
        assertTrue(accept(iron + ",{item:'Iron Ingot',amount:1}", "").endsWith("§4[Error] Invalid item: 'Iron Ingot'"));
        // A negative amount makes the item invalid as well.
        assertTrue(accept("{item:'minecraft:iron_ingot',amount:-5}", "{item:'minecraft:diamond',amount:1}").endsWith("§4[Error] Invalid item: 'minecraft:iron_ingot'"));
        // Asking for six iron when the player holds five gives a warning instead of a partial
        // trade.
        assertTrue(accept("{item:'minecraft:iron_ingot',amount:6}", "").endsWith("§4[Warning] Insufficient items: minecraft:iron_ingot (6 required)"));
        // After every attempt, the five iron are still there and no air or diamond arrived, so
        // each refusal happened before any item moved.
        assertEquals(5, count(Items.IRON_INGOT));
        assertEquals(0, count(Items.AIR) + count(Items.DIAMOND));
    }

    @Test
    void bigGiveSplitByMaxStackAndWhatDoesNotFitDropped() throws Exception {
        game.player.getInventory().add(new ItemStack(Items.COBBLESTONE, 35 * 64));
        // 40 pearls with a max stack of 16 become 16 + 16 + 8. The cobblestone leaves room for
        // only the first 16, so the other two stacks are dropped.
        accept("", "{item:'minecraft:ender_pearl',amount:40}");
        assertEquals(16, count(Items.ENDER_PEARL));
        assertEquals("[16 minecraft:ender_pearl, 8 minecraft:ender_pearl]", game.dropped.toString());
    }
}
