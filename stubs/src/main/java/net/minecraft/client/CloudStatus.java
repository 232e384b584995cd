// Stand-in for Minecraft's net.minecraft.client.CloudStatus.
package net.minecraft.client;

public enum CloudStatus {
    OFF, FAST, FANCY
}
