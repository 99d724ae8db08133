/*
 * Groups a member's counters for orders, favors, comments and coupons, plus one more counter
 * documented on its field, as five ints in one Serializable object.
 */
package com.pelnevex.kdzj4android.model;

import java.io.Serializable;

/**
 * 会员统计数量
 * 
 */
public class KStatistics implements Serializable {
	/**
	 * All counts are primitive ints, so an unset count reads 0 rather than null, and a caller
	 * cannot tell a zero count from a missing one.
	 */
	private int OrderCount;

	private int FavorsCount;

	private int CommentsCount;

	private int CouponsCount;

	/**
	 * 我的E金
	 */
	private int EngCount;

	public int getOrderCount() {
		return OrderCount;
	}

	public void setOrderCount(int orderCount) {
		OrderCount = orderCount;
	}

	public int getFavorsCount() {
		return FavorsCount;
	}

	public void setFavorsCount(int favorsCount) {
		FavorsCount = favorsCount;
	}

	public int getCommentsCount() {
		return CommentsCount;
	}

	public void setCommentsCount(int commentsCount) {
		CommentsCount = commentsCount;
	}

	public int getCouponsCount() {
		return CouponsCount;
	}

	public void setCouponsCount(int couponsCount) {
		CouponsCount = couponsCount;
	}

	public int getEngCount() {
		return EngCount;
	}

	public void setEngCount(int engCount) {
		EngCount = engCount;
	}
}
