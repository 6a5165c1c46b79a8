/*
 * Holds one server-defined menu button: its link, its image and an id; the menu reads only the
 * link and the image, since the id has no getter.
 */
package com.ralnevan.android.cn.menu;

import android.graphics.Bitmap;

public final class MenuButtonItem {

	/**
	 * url opened when the button is clicked
	 */
	private String linkUrl;
	
	/**
	 * image shown on the button
	 */
	private Bitmap image;
	private String id;

	public final String getLinkUrl() {
		return linkUrl;
	}

	public final void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public final Bitmap getImage() {
		return image;
	}

	public final void setImage(Bitmap image) {
		this.image = image;
	}

	public final void setId(String id) {
		this.id = id;
	}

}
