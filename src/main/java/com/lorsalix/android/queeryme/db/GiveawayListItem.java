/*
 * Data holder for one giveaway row: id is what getGiveawayList collects, productID keys the image
 * request, image decides whether an image shows, and status picks the light.
 */
package com.lorsalix.android.queeryme.db;

public class GiveawayListItem {
	public int id;
	public int productID;
	public String title;
	public String time;
	public String image;
	public String summary;
	public int status;
	
	public GiveawayListItem(int id, int productID, String title, String time, String summary, String image, int status){
		this.id = id;
		this.productID = productID;
		this.title = title;
		this.time = time;
		this.summary = summary;
		this.image = image;
		this.status = status;
	}
	
}
