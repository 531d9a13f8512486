/*
 * Mutable bean for one comment: four strings, null until set and returned as set, with no checks.
 */
package cn.dalrario.weinan.travel.bean;

/**
 * 一条用户评论
 */
public class UserComment {

	private String commentContent;
	/**
	 * Held as plain text; nothing here parses or orders it.
	 */
	private String commentDate;
	private String userName;
	private String userPic;

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	public String getCommentDate() {
		return commentDate;
	}

	public void setCommentDate(String commentDate) {
		this.commentDate = commentDate;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPic() {
		return userPic;
	}

	public void setUserPic(String userPic) {
		this.userPic = userPic;
	}
}
