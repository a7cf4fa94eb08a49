/*
 * Sets up the mod's entry point. The constructor wires listeners onto the mod bus and the NeoForge
 * game bus, and command registration is handed to TraderCommand. Each joining player gets a block
 * of formatted chat lines about the /trader commands, while setup and server start only write log
 * lines.
 */
package com.rennenor.smarttraderai;

import com.mojang.logging.LogUtils;

import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

import org.slf4j.Logger;

@Mod(SmartRenneNor.MODID)
public class SmartRenneNor {
    public static final String MODID = "smarttraderai";
    public static final Logger LOGGER = LogUtils.getLogger();

    public SmartRenneNor(IEventBus modEventBus, ModContainer modContainer) {
        // Subscribe to events in this class when events are published on this bus.
        modEventBus.addListener(this::commonSetup);
        // Registering the instance lets the game bus find the @SubscribeEvent methods
        // onPlayerLoggedIn and onServerStarting; onRegisterCommands carries no annotation, so it
        // needs the explicit addListener below.
        NeoForge.EVENT_BUS.register(this);

        // Register commands directly to NeoForge's global event bus
        NeoForge.EVENT_BUS.addListener(this::onRegisterCommands);
    }

    public void onRegisterCommands(RegisterCommandsEvent event) {
        // Called for every RegisterCommandsEvent, passing that event's dispatcher so TraderCommand
        // can add its command nodes to it.
        TraderCommand.register(event.getDispatcher());
    }

    // Send a visual welcome manual to players upon server join
    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Each line is sent as a separate system message, and the § sequences are Minecraft
        // formatting codes; the empty literal further down produces a blank chat line between the
        // two sections.
        event.getEntity().sendSystemMessage(Component.literal("§6====================================================="));
        event.getEntity().sendSystemMessage(Component.literal("§e§l[SmartTrader AI] §aWelcome, adventurer!"));
        event.getEntity().sendSystemMessage(Component.literal("§7Trade dynamically with an AI merchant using §f/trader <offer>§7."));
        event.getEntity().sendSystemMessage(Component.literal("§7Get started: Type §f/trader §7for help, or set key: §f/trader key <provider> <key>§7."));
        event.getEntity().sendSystemMessage(Component.literal(""));
        event.getEntity().sendSystemMessage(Component.literal("§e§l[PRO-TIP: Modded Items Support]"));
        event.getEntity().sendSystemMessage(Component.literal("§7You can trade items from §bANY mod§7! For maximum accuracy:"));
        event.getEntity().sendSystemMessage(Component.literal("§71. Press §fF3 + H §7in-game to view exact item IDs (e.g. §bcreate:brass_ingot§7)."));
        event.getEntity().sendSystemMessage(Component.literal("§72. Use the exact item ID in your offer when giving or requesting modded items."));
        event.getEntity().sendSystemMessage(Component.literal("§8(Note: Exact IDs give the highest success rate when trading with custom modpacks!)"));
        event.getEntity().sendSystemMessage(Component.literal("§6====================================================="));
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        LOGGER.info("SmartTrader AI Initialized successfully.");
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        LOGGER.info("SmartTrader AI Server Starting.");
    }
}
