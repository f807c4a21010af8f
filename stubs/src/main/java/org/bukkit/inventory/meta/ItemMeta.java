// Stands in for the server's API.
package org.bukkit.inventory.meta;

import java.io.Serializable;

public class ItemMeta implements Serializable {

	private String displayName;

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
}
