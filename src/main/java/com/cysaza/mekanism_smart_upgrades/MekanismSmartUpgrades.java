/*
 * Mod entry point: the loader builds this class from the @Mod id, and its constructor only logs
 * one line. MODID is also the id the client highlight renderer subscribes under.
 */
package com.cysaza.mekanism_smart_upgrades;

import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;

import org.slf4j.Logger;

@Mod(MekanismSmartUpgrades.MODID)
public class MekanismSmartUpgrades {
    public static final String MODID = "mekanism_smart_upgrades";
    public static final Logger LOGGER = LogUtils.getLogger();

    public MekanismSmartUpgrades(IEventBus modEventBus, ModContainer modContainer) {
        LOGGER.info("Mekanism: Smart Upgrades initialized!");
    }
}
