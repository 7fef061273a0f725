/*
 * Serializable holder for a number and a password string pair; both are private and can be read or
 * written only through their getter and setter.
 */
package com.zennotec.meet.model;

import java.io.Serializable;

/**
 * 
 * 阿尼墨元数据类
 *
 */
public class AinemoMeta implements Serializable{
	// 阿尼墨用户名
	private String AinemoNumber;
	// 阿尼墨密码
	private String AinemoPassword;
	public String getAinemoNumber() {
		return AinemoNumber;
	}
	public void setAinemoNumber(String ainemoNumber) {
		AinemoNumber = ainemoNumber;
	}
	public String getAinemoPassword() {
		return AinemoPassword;
	}
	public void setAinemoPassword(String ainemoPassword) {
		AinemoPassword = ainemoPassword;
	}

}
