/*
 * Member data that is both Serializable and a row in an xUtils database table keyed by ID through
 * @Id. Most fields have getters and setters. ID and MobileNumber only have getters, so only code
 * that writes fields directly, such as the database layer, can fill them.
 */
package com.pelnevex.kdzj4android.model;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

/**
 * 会员信息（登录返回的 Member，也保存在本地数据库）
 */
public class KMember implements Serializable {

	/**
	 * Kept fixed so serialized members stay readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 会员编号，本地表的主键
	 */
	@Id
	private String ID;
	private String NickName;
	private String MobileNumber;
	/**
	 * 头像的相对路径，显示时加 BASE_IMG_URL 前缀
	 */
	private String HeadPortrait;
	private String RealName;
	private String Email;
	private String Sex;
	/**
	 * Age and AreaID stay 0 when the source does not set them.
	 */
	private int Age;
	private int AreaID;
	private String PersonalitySignature;
	/**
	 * 只保存在本地，不来自服务器
	 */
	private String Pwd;

	public String getID() {
		return ID;
	}

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public String getMobileNumber() {
		return MobileNumber;
	}

	public String getHeadPortrait() {
		return HeadPortrait;
	}

	public void setHeadPortrait(String headPortrait) {
		HeadPortrait = headPortrait;
	}

	public String getRealName() {
		return RealName;
	}

	public void setRealName(String realName) {
		RealName = realName;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail(String email) {
		Email = email;
	}

	public String getSex() {
		return Sex;
	}

	public void setSex(String sex) {
		Sex = sex;
	}

	public int getAge() {
		return Age;
	}

	public void setAge(int age) {
		Age = age;
	}

	public int getAreaID() {
		return AreaID;
	}

	public void setAreaID(int areaID) {
		AreaID = areaID;
	}

	public String getPersonalitySignature() {
		return PersonalitySignature;
	}

	public void setPersonalitySignature(String personalitySignature) {
		PersonalitySignature = personalitySignature;
	}

	public String getPwd() {
		return Pwd;
	}

	public void setPwd(String pwd) {
		Pwd = pwd;
	}

}
