/*
 * Holds one menu entry, built either empty or from a database Cursor with an optional translation
 * cursor that replaces name and summary. The entry carries a display order, a hub ID, an icon name
 * and file, a type string, five generic var slots and synopsis display settings. Several of these
 * can be changed later through setters.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

public class SmartMenuItem {
	private int id = 0;
	private int displayOrder = 0;
	private int hubID = 0;
	/**
	 * -1 is kept only by objects built with the empty constructor; the cursor constructor
	 * overwrites it with the stored column.
	 */
	private int synopsisCustomField = -1;
	private String name, summary, icon, type, var1, var2, var3, var4, var5, iconFile, synopsisDisplay;

	/**
	 * Leaves id, displayOrder and hubID at 0, synopsisCustomField at -1 and every String field
	 * null, so callers must set or tolerate those values.
	 */
	public SmartMenuItem() { }

	public SmartMenuItem(Cursor c, Cursor xlate) {
		id = c.getInt(c.getColumnIndex("_id"));
		name = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("name")));
		summary = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("summary")));
		type = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("type")));
		icon = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("icon")));
		iconFile = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("icon_file")));
		hubID = c.getInt(c.getColumnIndex("hub_id"));
		var1 = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("var1")));
		var2 = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("var2")));
		var3 = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("var3")));
		var4 = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("var4")));
		var5 = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("var5")));
		synopsisDisplay = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("synopsis_display")));
		synopsisCustomField = c.getInt(c.getColumnIndex("synopsis_custom_field"));
		displayOrder = c.getInt(c.getColumnIndex("displayOrder"));
		// Only name and summary are translated; type, icon, hub and the var columns always come
		// from the base row.
		if (xlate != null) {
			name = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("name")));
			summary = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("summary")));
		}
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getSummary() {
		return summary;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}

	public String getIcon() {
		return icon;
	}

	public String getType() {
		return type;
	}

	public String getVar1() {
		return var1;
	}

	public String getVar2() {
		return var2;
	}

	public String getVar3() {
		return var3;
	}

	public int getHubID() {
		return hubID;
	}

	public String getSynopsisDisplay() {
		return synopsisDisplay;
	}

	public void setSynopsisDisplay(String synopsisDisplay) {
		this.synopsisDisplay = synopsisDisplay;
	}

	public int getSynopsisCustomField() {
		return synopsisCustomField;
	}

	public void setSynopsisCustomField(int synopsisCustomField) {
		this.synopsisCustomField = synopsisCustomField;
	}

	public String getIconFile() {
		return iconFile;
	}

	public void setIconFile(String iconFile) {
		this.iconFile = iconFile;
	}

	public String getVar4() {
		return var4;
	}

	public void setVar4(String var4) {
		this.var4 = var4;
	}

	public String getVar5() {
		return var5;
	}

	public void setVar5(String var5) {
		this.var5 = var5;
	}
}
