// Stand-in for NeoForge's net.neoforged.fml.config.IConfigSpec.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.UnmodifiableConfig;

public interface IConfigSpec {
    /** Takes the values of a loaded config file. */
    void acceptConfig(UnmodifiableConfig config);
}
