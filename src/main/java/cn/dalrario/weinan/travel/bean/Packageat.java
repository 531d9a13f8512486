/*
 * Carries the same six package strings as Package, plus tcid and type_id; type_id is a field
 * separate from typeid, and the two are never linked.
 */
package cn.dalrario.weinan.travel.bean;

public class Packageat {
	private String tcid;
	private String type_id;
	private String id;
	private String title;
	private String xprice;
	private String yprice;
	private String typeid;
	private String tyname;

	public String getTcid() {
		return tcid;
	}

	public void setTcid(String tcid) {
		this.tcid = tcid;
	}

	public String getType_id() {
		return type_id;
	}

	public void setType_id(String type_id) {
		this.type_id = type_id;
	}

	public Packageat() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getXprice() {
		return xprice;
	}

	public void setXprice(String xprice) {
		this.xprice = xprice;
	}

	public String getYprice() {
		return yprice;
	}

	public void setYprice(String yprice) {
		this.yprice = yprice;
	}

	public String getTypeid() {
		return typeid;
	}

	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}

	public String getTyname() {
		return tyname;
	}

	public void setTyname(String tyname) {
		this.tyname = tyname;
	}

	/**
	 * Sets only the six package fields; tcid and type_id stay null until their own setters are
	 * called.
	 */
	public Packageat(String id, String title, String xprice, String yprice,
			String typeid, String tyname) {
		this.id = id;
		this.title = title;
		this.xprice = xprice;
		this.yprice = yprice;
		this.typeid = typeid;
		this.tyname = tyname;
	}
}
