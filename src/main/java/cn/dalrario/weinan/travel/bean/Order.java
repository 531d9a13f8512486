/*
 * A plain data holder. Every field is a String with a matching getter and setter, with no
 * validation or conversion, so prices, counts and dates stay text and any parsing is left to the
 * caller. One class serves several order kinds, so a given order may leave many fields null.
 */
package cn.dalrario.weinan.travel.bean;

import java.io.Serializable;

/**
 * 订单：预订、抢购与优惠券订单共用，经 Bundle 传给支付页面，故可序列化
 */
public class Order implements Serializable {

	/**
	 * A fixed UID lets serialized orders still be read after compatible field changes; fields
	 * missing from an older stream come back null.
	 */
	private static final long serialVersionUID = 1L;

	private String description;
	private String dname;
	/**
	 * Dates are plain text; nothing here fixes their format or compares them.
	 */
	private String goDate;
	private String hotelDate;
	/**
	 * id and oid are separate fields, and nothing here links them.
	 */
	private String id;
	private String idcard;
	private String lastDate;
	/**
	 * A count held as text; parsing it, and handling a failed parse, is left to the caller.
	 */
	private String num;
	private String oid;
	private String orderDate;
	private String orderday;
	private String orderperson;
	private String phonenumber;
	private String pic;
	private String roomsort;
	private String state;
	private String tcname;
	/**
	 * Stored as given; nothing here checks it against num or the other price fields.
	 */
	private String totalprice;
	private String typeid;
	private String xprice;
	private String yprice;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDname() {
		return dname;
	}

	public void setDname(String dname) {
		this.dname = dname;
	}

	public String getGoDate() {
		return goDate;
	}

	public void setGoDate(String goDate) {
		this.goDate = goDate;
	}

	public String getHotelDate() {
		return hotelDate;
	}

	public void setHotelDate(String hotelDate) {
		this.hotelDate = hotelDate;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIdcard() {
		return idcard;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public String getLastDate() {
		return lastDate;
	}

	public void setLastDate(String lastDate) {
		this.lastDate = lastDate;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	public String getOrderday() {
		return orderday;
	}

	public void setOrderday(String orderday) {
		this.orderday = orderday;
	}

	public String getOrderperson() {
		return orderperson;
	}

	public void setOrderperson(String orderperson) {
		this.orderperson = orderperson;
	}

	public String getPhonenumber() {
		return phonenumber;
	}

	public void setPhonenumber(String phonenumber) {
		this.phonenumber = phonenumber;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getRoomsort() {
		return roomsort;
	}

	public void setRoomsort(String roomsort) {
		this.roomsort = roomsort;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getTcname() {
		return tcname;
	}

	public void setTcname(String tcname) {
		this.tcname = tcname;
	}

	public String getTotalprice() {
		return totalprice;
	}

	public void setTotalprice(String totalprice) {
		this.totalprice = totalprice;
	}

	public String getTypeid() {
		return typeid;
	}

	public void setTypeid(String typeid) {
		this.typeid = typeid;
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
}
