/*
 * Mutable bean for one listed item, with one private field and one getter/setter pair per value
 * and no checks, so whatever a setter gets is returned as is. Strings start as null and the
 * numeric fields at 0 until set. LineFragment.WalkTask fills only id, title, description and
 * litpic from the walk response, so the other fields keep those defaults in its rows.
 */
package cn.dalrario.weinan.travel.bean;

/**
 * 通用条目：列表、轮播图、图片与收藏共用
 */
public class Travel {

	private String description;
	private String down;
	private long headid;
	/**
	 * Kept as the server's string; LineFragment hands it to LineActivity and also saves it under
	 * pref key "id".
	 */
	private String id;
	private String images;
	private int item_key;
	private String litpic;
	private double map_x;
	private double map_y;
	private String see;
	private String senddate;
	private String title;
	private String totalId;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDown() {
		return down;
	}

	public void setDown(String down) {
		this.down = down;
	}

	public long getHeadid() {
		return headid;
	}

	public void setHeadid(long headid) {
		this.headid = headid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public int getItem_key() {
		return item_key;
	}

	public void setItem_key(int item_key) {
		this.item_key = item_key;
	}

	public String getLitpic() {
		return litpic;
	}

	public void setLitpic(String litpic) {
		this.litpic = litpic;
	}

	public double getMap_x() {
		return map_x;
	}

	public void setMap_x(double map_x) {
		this.map_x = map_x;
	}

	public double getMap_y() {
		return map_y;
	}

	public void setMap_y(double map_y) {
		this.map_y = map_y;
	}

	public String getSee() {
		return see;
	}

	public void setSee(String see) {
		this.see = see;
	}

	public String getSenddate() {
		return senddate;
	}

	public void setSenddate(String senddate) {
		this.senddate = senddate;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTotalId() {
		return totalId;
	}

	public void setTotalId(String totalId) {
		this.totalId = totalId;
	}
}
