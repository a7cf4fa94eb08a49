// Stand-in for the Minecraft client with its integrated server: loads the mod as NeoForge does, then reads chat from standard input
package net.minecraft.client.main;

import com.mojang.brigadier.CommandDispatcher;
import com.rennenor.smarttraderai.SmartRenneNor;
import com.rennenor.smarttraderai.SmartRenneNorClient;
import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Runs in one process what the game and NeoForge would do: it builds the mod bus, constructs both
 * entry points and posts the setup events, then starts the server, registers commands and logs a
 * player in. After that it hands each line from standard input to the server as chat until "stop"
 * or end of input, unlike Minecraft's Main, which opens the game window.
 */
public class Main {
    public static void main(String[] args) throws Exception {
        // --username counts only when it comes first, with its value second; Minecraft parses its
        // options in any order, and its default name is not a fixed "Player".
        new Minecraft(new User(args.length > 1 && args[0].equals("--username") ? args[1] : "Player"));

        // FML: construct the mod's entry points and register its @EventBusSubscriber listeners
        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = new ModContainer(SmartRenneNor.MODID);
        System.out.println("[FML] Loading mod " + container.getModId());
        new SmartRenneNor(modBus, container);
        new SmartRenneNorClient(container);
        registerStatic(SmartRenneNorClient.class, modBus);
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new FMLClientSetupEvent());

        // Integrated server: commands, then the player joins
        MinecraftServer server = new MinecraftServer();
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new ServerStartingEvent());
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        ServerPlayer player = new ServerPlayer(server);
        CommandSourceStack source = new CommandSourceStack(player);
        server.execute(() -> NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player)));

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            String typed = line;
            server.execute(() -> type(typed, dispatcher, source, player));
        }
        server.stop();
    }

    // Each static @SubscribeEvent method goes on the bus its event belongs to
    @SuppressWarnings("unchecked")
    private static void registerStatic(Class<?> subscriber, IEventBus modBus) {
        for (Method method : subscriber.getDeclaredMethods()) {
            if (!method.isAnnotationPresent(SubscribeEvent.class) || !Modifier.isStatic(method.getModifiers())) continue;
            Class<Event> type = (Class<Event>) method.getParameterTypes()[0];
            method.setAccessible(true);
            (IModBusEvent.class.isAssignableFrom(type) ? modBus : NeoForge.EVENT_BUS).addListener(type, event -> {
                try {
                    method.invoke(null, event);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            });
        }
    }

    // A chat line: a command (a Tab at the end asks for suggestions), or the console words give and inventory
    private static void type(String line, CommandDispatcher<CommandSourceStack> dispatcher, CommandSourceStack source, ServerPlayer player) {
        String[] words = line.trim().split(" ");
        String command = line.stripLeading().replaceFirst("^/", ""); // the leading / is optional
        try {
            // give and inventory are read here ahead of the dispatcher, and give takes no target,
            // unlike Minecraft's /give, which names the target players before the item.
            if (words[0].equals("give") && words.length == 3) {
                ResourceLocation loc = ResourceLocation.tryParse(words[1]);
                if (loc == null || !BuiltInRegistries.ITEM.containsKey(loc)) throw new IllegalArgumentException("Unknown item '" + words[1] + "'");
                Item item = BuiltInRegistries.ITEM.get(loc);
                ItemStack stack = new ItemStack(item, Integer.parseInt(words[2]));
                if (!player.getInventory().add(stack)) player.drop(stack, false);
                System.out.println("Gave " + words[2] + " [" + item + "] to " + Minecraft.getInstance().getUser().getName());
            } else if (words[0].equals("inventory")) {
                for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                    if (player.getInventory().getItem(i).getCount() > 0) System.out.println("slot " + i + ": " + player.getInventory().getItem(i));
                }
            } else if (line.endsWith("\t")) {
                System.out.println("[SUGGEST] " + dispatcher.getCompletionSuggestions(command.substring(0, command.length() - 1), source).list());
            } else {
                dispatcher.execute(command.stripTrailing(), source);
            }
        } catch (Exception e) {
            player.sendSystemMessage(Component.literal("§c" + e.getMessage()));
        }
    }
}
