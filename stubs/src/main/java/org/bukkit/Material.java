// Stands in for the server's API.
package org.bukkit;

public enum Material {
	AIR, STONE, DIRT, DIAMOND, ENDER_CHEST, STAINED_GLASS_PANE, EYE_OF_ENDER, SLIME_BALL
}
