/*
 * Serializable record of one device taking part in a call: its type, number, display name,
 * external user id, participant id and device id, plus its mute, connection and video states. Each
 * field is set and read only through a plain getter and setter, with no checks or conversions.
 */
package com.zennotec.meet.model;

import java.io.Serializable;

/**
 * 
 * @Title:与会人员类
 *
 */
public class ParticipantMeta implements Serializable {
	private String deviceType;// 设备类型
	private String deviceParticipantNumber;// 设备号码
	private String displayName;// 设备名称
	private String deviceExternalUserId;// 外部用户ID
	private String deviceParticipantId;// participant ID
	/**
	 * Held as a string instead of a boolean, so comparisons on it have to be made on text.
	 */
	private String muteStatus; // mute状态
	private String deviceId;// 设备ID
	/**
	 * The only numeric field, so it reads 0 until set, while every other field starts as null.
	 */
	private int connectStatus;// 0连接,1未连接
	/**
	 * A string, while connectStatus is an int, so the two states have to be compared in different
	 * ways.
	 */
	private String screenStatus;// 视频连接状态0连接,1未连接

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getDeviceParticipantNumber() {
		return deviceParticipantNumber;
	}

	public void setDeviceParticipantNumber(String deviceParticipantNumber) {
		this.deviceParticipantNumber = deviceParticipantNumber;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDeviceExternalUserId() {
		return deviceExternalUserId;
	}

	public void setDeviceExternalUserId(String deviceExternalUserId) {
		this.deviceExternalUserId = deviceExternalUserId;
	}

	public String getDeviceParticipantId() {
		return deviceParticipantId;
	}

	public void setDeviceParticipantId(String deviceParticipantId) {
		this.deviceParticipantId = deviceParticipantId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getMuteStatus() {
		return muteStatus;
	}

	public void setMuteStatus(String muteStatus) {
		this.muteStatus = muteStatus;
	}

	public int getConnectStatus() {
		return connectStatus;
	}

	public void setConnectStatus(int connectStatus) {
		this.connectStatus = connectStatus;
	}

	public String getScreenStatus() {
		return screenStatus;
	}

	public void setScreenStatus(String screenStatus) {
		this.screenStatus = screenStatus;
	}
}
