/*
 * Serializable record of one person's id, mark, name, reserve id and title, all held as strings
 * and exposed through plain getters and setters. No value is checked or defaulted, so each one
 * stays null until its setter runs.
 */
package com.zennotec.meet.model;

import java.io.Serializable;

/**
 * 
 * @Title: 书记员类
 *
 * 
 */
public class Clerk implements Serializable{
	/**
	 * Held as a string, so nothing here parses or validates it as a number.
	 */
	private String juryId;// 与会人员ID
	private String juryMark;// 标志
	private String juryName;// 姓名
	private String juryReserveId;// 如与会人员是服务器上数据库中的用户，则有该ID
	private String juryTitle;// 身份头衔

	public String getJuryId() {
		return juryId;
	}

	public void setJuryId(String juryId) {
		this.juryId = juryId;
	}

	public String getJuryMark() {
		return juryMark;
	}

	public void setJuryMark(String juryMark) {
		this.juryMark = juryMark;
	}

	public String getJuryName() {
		return juryName;
	}

	public void setJuryName(String juryName) {
		this.juryName = juryName;
	}

	public String getJuryReserveId() {
		return juryReserveId;
	}

	public void setJuryReserveId(String juryReserveId) {
		this.juryReserveId = juryReserveId;
	}

	public String getJuryTitle() {
		return juryTitle;
	}

	public void setJuryTitle(String juryTitle) {
		this.juryTitle = juryTitle;
	}

}
