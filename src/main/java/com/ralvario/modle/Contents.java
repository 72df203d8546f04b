/*
 * Holds one comment record (id, star value, text, user name, time and owner id, all as strings),
 * filled either from a JSON object or by copying another instance.
 */
package com.ralvario.modle;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Contents {

	private String commentId;
	private String commentStar;
	private String commentContent;
	private String userName;

	public Contents() {
	}

	public String getCommentId() {
		return commentId;
	}

	public String getCommentStar() {
		return commentStar;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public String getUserName() {
		return userName;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public String getTime() {
		return time;
	}

	private String time;
	private String ownerId;

	/**
	 * Logs the whole JSON at verbose level, then reads the six keys in order; a missing key
	 * throws, the error is printed, and that field and every later one stay null.
	 */
	public Contents(JSONObject json) {
		Log.v("thew",json.toString());
		try {
			this.commentId = json.getString("CommentId");
			this.commentStar = json.getString("CommentStar");
			this.commentContent = json.getString("CommentContent");
			this.userName = json.getString("UserName");
			this.time = json.getString("Time");
			this.ownerId = json.getString("OwnerId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public Contents(Contents copy) {
		this.commentId = copy.commentId;
		this.commentStar = copy.commentStar;
		this.commentContent = copy.commentContent;
		this.userName = copy.userName;
		this.time = copy.time;
		this.ownerId = copy.ownerId;
	}

}
