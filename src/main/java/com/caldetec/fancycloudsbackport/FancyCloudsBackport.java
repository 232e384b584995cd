package com.caldetec.fancycloudsbackport;

import com.caldetec.fancycloudsbackport.client.CloudRenderer;
import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;

import org.slf4j.Logger;

/**
 * Mod entry point; registers the client configuration, and the cloud renderer as a client reload
 * listener so that the cloud texture is read on every resource load.
 */
@Mod(FancyCloudsBackport.MOD_ID)
public final class FancyCloudsBackport {
    public static final String MOD_ID = "fancycloudsbackport";

    public static final Logger LOGGER = LogUtils.getLogger();

    public FancyCloudsBackport(IEventBus modEventBus, ModContainer modContainer) {
        // CLIENT type means the file is kept per client and is not synced from a server.
        modContainer.registerConfig(ModConfig.Type.CLIENT, Config.SPEC);
        modEventBus.addListener(RegisterClientReloadListenersEvent.class,
                event -> event.registerReloadListener(CloudRenderer.INSTANCE));
    }
}
