/*
 * Holds one answer to a form element: the element id and a single value. Each constructor fills
 * the field for its kind and sets type to name it: "int", "rating" or "image". For text, the
 * caller supplies the type. All other value fields keep their defaults.
 */
package com.lorsalix.android.queeryme.fragments;

import android.graphics.Bitmap;

public class FormValue
{
	public int elementID = -1;
	public int responseInteger;
	public String responseText;
	public float responseFloat;
	public String type = "int";
	public Bitmap responseImage;
	public String profileName;
	
	public FormValue(int elementID, int responseInteger)
	{
		this.elementID = elementID;
		this.responseInteger = responseInteger;
		this.type = "int";
	}
	
	public FormValue(int elementID, float responseFloat)
	{
		this.elementID = elementID;
		this.responseFloat = responseFloat;
		this.type = "rating";
	}
	
	/**
	 * The type string comes from the caller, so text answers can carry kinds other than the fixed
	 * three.
	 */
	public FormValue(int elementID, String responseText, String type)
	{
		this.elementID = elementID;
		this.responseText = responseText;
		this.type = type;
	}
	
	public FormValue(int elementID, Bitmap responseImage)
	{
		this.elementID = elementID;
		this.responseImage = responseImage;
		this.type = "image";
	}
}
