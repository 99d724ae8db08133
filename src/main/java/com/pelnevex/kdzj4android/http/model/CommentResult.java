/*
 * Response for a comment list: the common status fields plus a list of Comment items in data.
 */
package com.pelnevex.kdzj4android.http.model;

import com.pelnevex.kdzj4android.model.Comment;

import java.util.ArrayList;

/**
 * 点评列表的结果
 */
public class CommentResult extends MainResult {
	private ArrayList<Comment> data;

	public ArrayList<Comment> getData() {
		return data;
	}

	public void setData(ArrayList<Comment> data) {
		this.data = data;
	}

}
