/*
 * Labels tree cells that hold configuration containers with each container's display name.
 */
package org.cymeren.rpgframework.jfx;

import de.rpgframework.ConfigContainer;

import javafx.scene.control.TreeCell;

/**
 * Shows a configuration container by its name.
 */
public class ConfigContainerTreeCell extends TreeCell<ConfigContainer> {

	//-------------------------------------------------------------------
	@Override
	protected void updateItem(ConfigContainer item, boolean empty) {
		super.updateItem(item, empty);
		// Empty cells must clear their text, or a reused cell would keep an old name.
		setText((empty || item==null)?null:item.getName());
	}

}
