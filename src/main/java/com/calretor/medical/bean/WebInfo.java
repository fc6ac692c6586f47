/*
 * Web page content with a title, plus the description, picture and URL strings used for sharing
 * it. All five fields are plain strings with getters and setters, and none are checked or given
 * defaults.
 */
package com.calretor.medical.bean;

public class WebInfo {

	private String Content;
	private String ShareDes;
	private String SharePic;
	private String ShareUrl;
	private String Title;

	public String getContent() {
		return Content;
	}

	public String getShareDes() {
		return ShareDes;
	}

	public String getSharePic() {
		return SharePic;
	}

	public String getShareUrl() {
		return ShareUrl;
	}

	public String getTitle() {
		return Title;
	}

	public void setContent(String content) {
		Content = content;
	}

	public void setShareDes(String shareDes) {
		ShareDes = shareDes;
	}

	public void setSharePic(String sharePic) {
		SharePic = sharePic;
	}

	public void setShareUrl(String shareUrl) {
		ShareUrl = shareUrl;
	}

	public void setTitle(String title) {
		Title = title;
	}

}
