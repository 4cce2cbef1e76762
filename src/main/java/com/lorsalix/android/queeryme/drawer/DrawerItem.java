package com.lorsalix.android.queeryme.drawer;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the navigation drawer: a menu item, or a sub-item that names its parent. Setting a
 * parent also lists the item among the parent's children.
 */
public class DrawerItem {

	private String itemName;
	private String icon;
	private String iconFile;
	private int id;
	private int displayOrder;
	private DrawerItem parent;
	private List<DrawerItem> children = new ArrayList<DrawerItem>();

	public DrawerItem(String itemName, String icon, String iconFile, int id, int displayOrder) {
		this.itemName = itemName;
		this.icon = icon;
		this.iconFile = iconFile;
		this.id = id;
		this.displayOrder = displayOrder;
	}

	public String getItemName() {
		return itemName;
	}

	public String getIconFile() {
		return iconFile;
	}

	public int getId() {
		return id;
	}

	public DrawerItem getParent() {
		return parent;
	}

	/**
	 * parent must not be null. Each call appends to the parent's children, so setting the same
	 * parent twice lists the item twice. A new parent does not remove the item from the old one's
	 * children.
	 */
	public void setParent(DrawerItem parent) {
		this.parent = parent;
		parent.children.add(this);
	}

	/**
	 * True once any item has named this one as its parent.
	 */
	public boolean hasChildren() {
		return !children.isEmpty();
	}
}
