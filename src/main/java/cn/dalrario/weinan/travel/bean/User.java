/*
 * Mutable bean of four strings for a logged-in user, each null until its setter runs; each getter
 * returns exactly what was last set, with no checks.
 */
package cn.dalrario.weinan.travel.bean;

/**
 * 第三方（QQ、微博）登录返回的用户信息
 */
public class User {

	private String imagepath;
	private String mid;
	private String name;
	private String telphone;

	public String getImagepath() {
		return imagepath;
	}

	public void setImagepath(String imagepath) {
		this.imagepath = imagepath;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTelphone() {
		return telphone;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}
}
