/*
 * Builds the game the tests drive. The static block loads the mod once, posting setup,
 * server-start and command-registration events so the /trader commands end up in dispatcher. Each
 * instance adds a player whose chat lines, dropped stacks and server tasks are kept for the test
 * to read. run executes a command as that player, and runAndAnswer also runs the next queued
 * server task.
 */
package com.rennenor.smarttraderai;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

// The stand-in game's part in the tests: the mod loaded once a JVM (NeoForge's bus is global), a new player each time
class TestGame {
    static final IEventBus modBus = BusBuilder.builder().build();
    static final ModContainer container = new ModContainer(SmartRenneNor.MODID);
    static final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    static {
        // Created first, so the running client and its user, Steve, already exist when the mod
        // classes are built and client setup runs.
        new Minecraft(new User("Steve"));
        new SmartRenneNor(modBus, container);
        new SmartRenneNorClient(container);
        modBus.register(SmartRenneNorClient.class);
        // Events follow start-up order: common and then client setup on the mod bus, then server
        // start and command registration on the global bus.
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new FMLClientSetupEvent());
        NeoForge.EVENT_BUS.post(new ServerStartingEvent());
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    final List<String> chat = new ArrayList<>();
    final List<ItemStack> dropped = new ArrayList<>();
    final BlockingQueue<Runnable> serverTasks = new LinkedBlockingQueue<>();
    final ServerPlayer player = new ServerPlayer(new MinecraftServer() {
        @Override
        public void execute(Runnable task) {
            // The task is queued instead of run on a server thread, so the test thread runs the
            // provider's answer itself, in step with its checks.
            serverTasks.add(task);
        }
    }) {
        @Override
        public void sendSystemMessage(Component message) {
            chat.add(message.getString());
        }

        @Override
        public void drop(ItemStack stack, boolean throwRandomly) {
            dropped.add(stack);
        }
    };
    final CommandSourceStack source = new CommandSourceStack(player);

    // What the player sees after typing the command
    String run(String command) throws CommandSyntaxException {
        // Clearing first means the result holds only what this command produced.
        chat.clear();
        dispatcher.execute(command, source);
        return String.join("\n", chat);
    }

    // ... and after the answer's task has run on the server thread
    String runAndAnswer(String command) throws Exception {
        run(command);
        // If no task arrives within ten seconds, poll returns null and the call throws, failing
        // the test.
        serverTasks.poll(10, TimeUnit.SECONDS).run();
        return String.join("\n", chat);
    }
}
