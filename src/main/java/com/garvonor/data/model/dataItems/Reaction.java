/*
 * Gson-mapped reaction holding an id, a text and three image URLs for the idle, pressed and
 * disabled states; only the image fields need explicit JSON names.
 */
package com.garvonor.data.model.dataItems;

import com.google.gson.annotations.SerializedName;

public class Reaction {
	private String id;
	private String text;
	@SerializedName("image_idle_url")
	private String imageIdleUrl;
	@SerializedName("image_pressed_url")
	private String imagePressedUrl;
	/**
	 * The JSON key says "disable" while the field name says Disabled.
	 */
	@SerializedName("image_disable_url")
	private String imageDisabledUrl;
	
	public String getId() {
		return id;
	}
	public String getText() {
		return text;
	}
	public String getImageIdleUrl() {
		return imageIdleUrl;
	}
	public String getImagePressedUrl() {
		return imagePressedUrl;
	}
	public String getImageDisabledUrl() {
		return imageDisabledUrl;
	}
}
