/*
 * Holds one coupon's id, escaped name and redemption code from the current cursor row, plus two
 * flags read from integer columns.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

public class Coupon {
	@SuppressWarnings("unused")
	private final String TAG = "Coupon";
	private int id;
	private String name;
	private String redemptionCode;
	private boolean requireLogin;
	private boolean redeemed;
	
	public Coupon(Cursor c) {
		id = c.getInt(c.getColumnIndex("id"));
		name = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("name")));
		redemptionCode = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("redemption_code")));
		// Only the value 1 counts as true for require_login and for redeemed; 0 or any other
		// integer gives false.
		requireLogin = c.getInt(c.getColumnIndex("require_login")) == 1 ? true : false;
		redeemed = c.getInt(c.getColumnIndex("redeemed")) == 1 ? true : false;
	}
	
	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean requiresLogin() {
		return requireLogin;
	}
	
	public String getRedemptionCode() {
		return redemptionCode;
	}

	public boolean isRedeemed() {
		return redeemed;
	}
}
