/*
 * Writes an OpenAI configuration to config/trader_ai_config.json, then starts the game and runs
 * the status command to check that the provider, model and key come from that file.
 */
package com.rennenor.smarttraderai;

import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;

// Its own JVM: the settings saved before start-up are there when TraderClient loads
class SavedSettingsTest {
    @Test
    void settingsSavedBeforeAreLoadedAtStart() throws Exception {
        // createDirectories does nothing when the folder already exists, so a config folder left
        // over from another run does not fail the test.
        Files.createDirectories(Path.of("config"));
        Files.writeString(Path.of("config/trader_ai_config.json"), "{\"provider\":\"openai\",\"groqKey\":\"\",\"geminiKey\":\"\","
                + "\"openrouterKey\":\"\",\"openaiKey\":\"sk-1\",\"model\":\"gpt-4o-mini\"}");
        assertEquals("§6=== [SmartTrader AI Status] ===\n§eActive Provider: §fOPENAI\n§eActive Model: §fgpt-4o-mini\n§eAPI Key Configured: §f§aYES",
                new TestGame().run("trader status"));
    }
}
