/*
 * Registers the /trader command tree, which lets a player configure an AI trading partner and
 * submit free-text trade offers. The key, provider, model, status and reset subcommands read and
 * write static state held on TraderClient. A bare offer goes to executeTrade, which checks that
 * the active provider has a key, sends the offer asynchronously, then moves back onto the server
 * thread to parse the JSON reply. An ACCEPT reply is fully validated (item ids, amounts, inventory
 * counts) before any item is removed or added, so a failed check leaves the inventory untouched;
 * any other status only relays the trader's message.
 */
package com.rennenor.smarttraderai;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class TraderCommand {

    /**
     * Resolved item and amount from the AI reply; the raw id string is kept so warnings can echo
     * exactly what the reply named.
     */
    private record TradeItem(Item item, int amount, String id) {}

    /**
     * Tab-completion hints for the key and provider arguments only; the argument is a plain word,
     * so any name typed reaches TraderClient unchanged.
     */
    private static final String[] PROVIDERS = {"groq", "gemini", "openrouter", "openai"};
    /**
     * Suggestions for /trader model only; the argument is greedy, so any text, including names not
     * listed here, is accepted.
     */
    private static final String[] POPULAR_MODELS = {
        "qwen/qwen3.6-27b",
        "openai/gpt-oss-120b",
        "gemini-3.6-flash",
        "meta-llama/llama-3.3-70b-instruct:free",
        "deepseek/deepseek-r1:free",
        "liquid/lfm-2.5-2.6b:free",
        "gpt-4o",
        "gpt-4o-mini"
    };

    /**
     * Brigadier prefers a matching literal child over the greedy offer argument, so an offer whose
     * first word is key, provider, model, status or reset is parsed as that subcommand and never
     * reaches executeTrade.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
            Commands.literal("trader")
                // /trader
                .executes(context -> {
                    // getPlayerOrException throws a CommandSyntaxException for a non-player source
                    // such as the console, so every subcommand here works only for players.
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    player.sendSystemMessage(Component.literal("§6=== [SmartTrader AI Help] ==="));
                    player.sendSystemMessage(Component.literal("§e/trader <offer> §7- Make a trade offer (e.g. /trader 10 iron for 1 diamond)"));
                    player.sendSystemMessage(Component.literal("§e/trader key <provider> <key> §7- Save API key (groq/gemini/openrouter/openai)"));
                    player.sendSystemMessage(Component.literal("§e/trader provider <name> §7- Switch AI provider"));
                    player.sendSystemMessage(Component.literal("§e/trader model <name> §7- Change AI model (e.g. gpt-4o, gemini-3.6-flash)"));
                    player.sendSystemMessage(Component.literal("§e/trader reset §7- Reset conversation memory"));
                    player.sendSystemMessage(Component.literal("§e/trader status §7- View current AI configuration"));
                    // Returning 1 reports success to Brigadier as the command's result count.
                    return 1;
                })
                // /trader key <provider> <key>
                .then(Commands.literal("key")
                    .then(Commands.argument("provider", StringArgumentType.word())
                        .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(PROVIDERS, builder))
                        .then(Commands.argument("apikey", StringArgumentType.greedyString())
                            .executes(context -> {
                                ServerPlayer player = context.getSource().getPlayerOrException();
                                String provider = StringArgumentType.getString(context, "provider");
                                String key = StringArgumentType.getString(context, "apikey");

                                // The key is stored under the provider name as typed, and that
                                // provider is then made active, so saving a key also switches
                                // providers; the model line below is read after the switch.
                                TraderClient.setApiKey(provider, key);
                                TraderClient.setProvider(provider);

                                player.sendSystemMessage(Component.literal("§a[Trader] §fAPI key saved! §e" + provider.toUpperCase() + " §fis now your active provider."));
                                player.sendSystemMessage(Component.literal("§7Active model: §f" + TraderClient.currentModel));
                                player.playNotifySound(SoundEvents.VILLAGER_YES, SoundSource.PLAYERS, 1.0F, 1.0F);
                                return 1;
                            })
                        )
                    )
                )
                // /trader provider <name>
                .then(Commands.literal("provider")
                    .then(Commands.argument("name", StringArgumentType.word())
                        .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(PROVIDERS, builder))
                        .executes(context -> {
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            String name = StringArgumentType.getString(context, "name");

                            // The name is not checked against PROVIDERS here; the confirmation
                            // below reads currentModel after the switch, so it shows whatever
                            // setProvider left there.
                            TraderClient.setProvider(name);

                            player.sendSystemMessage(Component.literal("§a[Trader] §fActive provider set to: §e" + name.toUpperCase()));
                            player.sendSystemMessage(Component.literal("§7Default model: §f" + TraderClient.currentModel));
                            player.playNotifySound(SoundEvents.VILLAGER_YES, SoundSource.PLAYERS, 1.0F, 1.0F);
                            return 1;
                        })
                    )
                )
                // /trader model <model_name>
                .then(Commands.literal("model")
                    .then(Commands.argument("model_name", StringArgumentType.greedyString())
                        .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(POPULAR_MODELS, builder))
                        .executes(context -> {
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            String rawModel = StringArgumentType.getString(context, "model_name");

                            // The confirmation reads currentModel back instead of echoing
                            // rawModel, so it shows the value as TraderClient stored it.
                            TraderClient.setModel(rawModel);

                            player.sendSystemMessage(Component.literal("§a[Trader] §fModel successfully set to: §e" + TraderClient.currentModel));
                            player.playNotifySound(SoundEvents.VILLAGER_YES, SoundSource.PLAYERS, 1.0F, 1.0F);
                            return 1;
                        })
                    )
                )
                // /trader status
                .then(Commands.literal("status")
                    .executes(context -> {
                        ServerPlayer player = context.getSource().getPlayerOrException();
                        player.sendSystemMessage(Component.literal("§6=== [SmartTrader AI Status] ==="));
                        player.sendSystemMessage(Component.literal("§eActive Provider: §f" + TraderClient.currentProvider.toUpperCase()));
                        player.sendSystemMessage(Component.literal("§eActive Model: §f" + TraderClient.currentModel));
                        // A blank key counts as not configured; executeTrade applies the same
                        // isBlank test before sending anything.
                        player.sendSystemMessage(Component.literal("§eAPI Key Configured: §f" + (TraderClient.getActiveKey().isBlank() ? "§cNO (Use /trader key <provider> <key>)" : "§aYES")));
                        return 1;
                    })
                )
                // /trader reset
                .then(Commands.literal("reset")
                    .executes(context -> {
                        ServerPlayer player = context.getSource().getPlayerOrException();
                        TraderClient.resetHistory();
                        player.playNotifySound(SoundEvents.VILLAGER_WORK_CLERIC, SoundSource.PLAYERS, 1.0F, 1.0F);
                        player.sendSystemMessage(Component.literal("§a[Trader] §fMemory reset! Ready for a new trade."));
                        return 1;
                    })
                )
                // /trader <offer>
                .then(Commands.argument("offer", StringArgumentType.greedyString())
                    .executes(context -> {
                        // greedyString takes the rest of the line, so "10 iron for 1 diamond"
                        // arrives as one string.
                        return executeTrade(context.getSource(), StringArgumentType.getString(context, "offer"));
                    })
                )
        );
    }

    /**
     * The return value reports only whether the request was dispatched: 1 once it is sent, 0 when
     * no key is set or an exception occurs first. The trade's outcome is reported later through
     * chat messages.
     */
    private static int executeTrade(CommandSourceStack source, String offerText) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            
            // Checked before the offer is echoed, so a missing key sends no request and prints
            // only setup instructions.
            if (TraderClient.getActiveKey().isBlank()) {
                player.sendSystemMessage(Component.literal("§c[Trader] No API key configured for provider: §e" + TraderClient.currentProvider.toUpperCase()));
                player.sendSystemMessage(Component.literal("§eSet your key with: §f/trader key " + TraderClient.currentProvider + " <YOUR_KEY>"));
                player.playNotifySound(SoundEvents.VILLAGER_NO, SoundSource.PLAYERS, 1.0F, 1.0F);
                return 0;
            }

            player.sendSystemMessage(Component.literal("§7[You] §f" + offerText));
            player.sendSystemMessage(Component.literal("§e[Trader] §7Thinking..."));

            // makeTradeOffer returns a future whose callback may complete on another thread, so
            // all chat and inventory work is posted to the server thread through
            // player.server.execute.
            TraderClient.makeTradeOffer(offerText).thenAccept(result -> player.server.execute(() -> {
                // On failure the error text supplied by TraderClient is shown verbatim, with no
                // trader prefix.
                if (!result.success()) {
                    player.sendSystemMessage(Component.literal(result.errorMessage()));
                    player.playNotifySound(SoundEvents.VILLAGER_NO, SoundSource.PLAYERS, 1.0F, 1.0F);
                    return;
                }

                try {
                    // The reply must be a JSON object with "status" and "message"; if either is
                    // missing, get returns null and the resulting exception lands in the catch
                    // below as a parse failure.
                    JsonObject json = JsonParser.parseString(result.data()).getAsJsonObject();
                    String status = json.get("status").getAsString();
                    String message = json.get("message").getAsString();

                    // The comparison is case-sensitive: any other status, including "accept",
                    // takes the decline branch.
                    if (status.equals("ACCEPT")) {
                        // getAsJsonArray returns null when the key is absent, hence the null
                        // checks below; a present non-array value throws and is caught as a parse
                        // failure.
                        JsonArray takeItems = json.getAsJsonArray("take_items");
                        JsonArray giveItems = json.getAsJsonArray("give_items");

                        List<TradeItem> takeList = new ArrayList<>();
                        List<TradeItem> giveList = new ArrayList<>();

                        // Parse 'give_items' (what the trader gives to the player)
                        if (giveItems != null) {
                            // Give items are validated first; one bad id aborts the whole trade
                            // before take items are read or the inventory is touched.
                            for (JsonElement elem : giveItems) {
                                JsonObject obj = elem.getAsJsonObject();
                                String id = obj.get("item").getAsString();
                                int amount = obj.get("amount").getAsInt();
                                ResourceLocation loc = ResourceLocation.tryParse(id);
                                // tryParse returns null for malformed ids, and containsKey rejects
                                // unregistered ones; "minecraft:air" parses and is registered but
                                // is refused by the AIR check. An id without a namespace, such as
                                // "diamond", resolves to minecraft:diamond.
                                if (loc == null || !BuiltInRegistries.ITEM.containsKey(loc) || BuiltInRegistries.ITEM.get(loc) == Items.AIR) {
                                    player.sendSystemMessage(Component.literal("§e[Trader] §f" + message));
                                    player.sendSystemMessage(Component.literal("§4[Error] Item '" + id + "' not found in game!"));
                                    player.playNotifySound(SoundEvents.VILLAGER_NO, SoundSource.PLAYERS, 1.0F, 1.0F);
                                    return;
                                }
                                giveList.add(new TradeItem(BuiltInRegistries.ITEM.get(loc), amount, id));
                            }
                        }

                        // Parse 'take_items' (what the trader takes from the player)
                        if (takeItems != null) {
                            for (JsonElement elem : takeItems) {
                                JsonObject obj = elem.getAsJsonObject();
                                String id = obj.get("item").getAsString();
                                int amount = obj.get("amount").getAsInt();
                                ResourceLocation loc = ResourceLocation.tryParse(id);
                                // Unlike give items, take items are not checked against AIR here
                                // but must have a non-negative amount; a failure prints only this
                                // error, without the trader's message or a sound.
                                if (loc == null || !BuiltInRegistries.ITEM.containsKey(loc) || amount < 0) {
                                    player.sendSystemMessage(Component.literal("§4[Error] Invalid item: '" + id + "'"));
                                    return;
                                }
                                takeList.add(new TradeItem(BuiltInRegistries.ITEM.get(loc), amount, id));
                            }
                        }

                        // Check that the player has all the take_items
                        for (TradeItem take : takeList) {
                            // countItem totals the item across the whole inventory; the first
                            // shortfall stops the trade before anything is removed.
                            if (player.getInventory().countItem(take.item) < take.amount) {
                                player.sendSystemMessage(Component.literal("§c[Trader] §f" + message));
                                player.sendSystemMessage(Component.literal("§4[Warning] Insufficient items: " + take.id + " (" + take.amount + " required)"));
                                player.playNotifySound(SoundEvents.VILLAGER_NO, SoundSource.PLAYERS, 1.0F, 1.0F);
                                return;
                            }
                        }

                        // =========================================================
                        // Trade accepted; exchange items
                        // =========================================================

                        // 1. Remove 'take_items' from the player's inventory
                        for (TradeItem take : takeList) {
                            // removed accumulates across slots. Example: taking 10 iron from slots
                            // holding 6 and 8 shrinks the first by min(10,6)=6, then the second by
                            // min(4,8)=4, leaving removed at 10, which breaks the loop.
                            int removed = 0;
                            for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                                ItemStack stack = player.getInventory().getItem(i);
                                if (stack.getItem() == take.item) {
                                    int toTake = Math.min(take.amount - removed, stack.getCount());
                                    stack.shrink(toTake);
                                    removed += toTake;
                                    if (removed >= take.amount) break;
                                }
                            }
                        }

                        // 2. Add 'give_items' to the player's inventory, dropping what doesn't fit
                        for (TradeItem give : giveList) {
                            int remaining = give.amount;
                            // Gifts are split into chunks no larger than the item's default stack
                            // size. Example: 100 ender pearls with a stack size of 16 become six
                            // stacks of 16 and one of 4; an amount of 0 or less gives nothing.
                            int maxStack = give.item.getDefaultMaxStackSize();
                            while (remaining > 0) {
                                int piece = Math.min(remaining, maxStack);
                                ItemStack giveStack = new ItemStack(give.item, piece);
                                // add places what fits by shrinking the stack and returns false if
                                // some is left, so the drop carries only the remainder, placed at
                                // the player's position.
                                if (!player.getInventory().add(giveStack)) {
                                    player.drop(giveStack, false);
                                }
                                remaining -= piece;
                            }
                        }

                        // Success feedback is sent only after both exchange loops finish.
                        player.playNotifySound(SoundEvents.VILLAGER_YES, SoundSource.PLAYERS, 1.0F, 1.0F);
                        player.sendSystemMessage(Component.literal("§a[Trader] §f" + message));
                        player.sendSystemMessage(Component.literal("§b§l[!] Trade Successful! Items exchanged."));

                    } else {
                        // Trade not accepted
                        player.playNotifySound(SoundEvents.VILLAGER_TRADE, SoundSource.PLAYERS, 1.0F, 1.0F);
                        // The decline path leaves the inventory unchanged and only relays the
                        // trader's message.
                        player.sendSystemMessage(Component.literal("§e[Trader] §f" + message));
                    }

                } catch (Exception e) {
                    player.sendSystemMessage(Component.literal("§c[Trader Error] Failed to parse trade decision from AI."));
                    // The player sees a generic line while the full stack trace goes to standard
                    // error.
                    e.printStackTrace();
                }
            }));
            // This runs as soon as the request is dispatched, before the future completes.
            return 1;
        } catch (Exception e) {
            // Exceptions raised before dispatch, such as a non-player source, are swallowed here
            // with no message to the sender.
            return 0;
        }
    }
}
