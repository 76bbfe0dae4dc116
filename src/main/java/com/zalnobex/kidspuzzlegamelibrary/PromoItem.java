/*
 * Holds one promoted app's name, image resource id and package name, with a month used to order
 * the items.
 */
package com.zalnobex.kidspuzzlegamelibrary;

import java.io.Serializable;

public class PromoItem implements Comparable<PromoItem>, Serializable {
	public String name;
	public String packageName;
	public int imageId;
	public int month = 0;

	public PromoItem(String name, int imageId, String packageName, int dateToShow) {
		this.name = name;
		this.imageId = imageId;
		this.packageName = packageName;
		this.month = dateToShow;
	}
    public PromoItem(String name, int imageId, String packageName) {
    	this(name, imageId, packageName, 0);
	}
    /**
     * Used to keep the items sorted by month.
     */
	@Override
	public int compareTo(PromoItem other) {
	    // Sorts ascending by month, so month 3 against month 5 gives -2; items built without a
	    // month get 0 and sort before any positive month.
	    return this.month - other.month;
	}
}
