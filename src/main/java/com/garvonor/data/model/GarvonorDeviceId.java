/*
 * Carries one device id, which is written to JSON under the device_id key.
 */
package com.garvonor.data.model;

import com.google.gson.annotations.SerializedName;

public class GarvonorDeviceId {

	@SerializedName("device_id")
	private String deviceId;
	
		
	public GarvonorDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceId() {
		return deviceId;
	}
}
