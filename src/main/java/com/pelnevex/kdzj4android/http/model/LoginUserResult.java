/*
 * Pairs a KMember with its KStatistics counts in one Serializable object; serializing it succeeds
 * only if the KMember held is serializable too.
 */
package com.pelnevex.kdzj4android.http.model;

import com.pelnevex.kdzj4android.model.KMember;
import com.pelnevex.kdzj4android.model.KStatistics;

import java.io.Serializable;

public class LoginUserResult implements Serializable {
	private KMember Member;
	private KStatistics Statistics;

	/**
	 * The accessors are named KMember and KStatistics while the fields are Member and Statistics,
	 * so the bean property names differ from the field names.
	 */
	public KMember getKMember() {
		return Member;
	}

	public void setKMember(KMember member) {
		Member = member;
	}

	public KStatistics getKStatistics() {
		return Statistics;
	}

	public void setKStatistics(KStatistics statistics) {
		Statistics = statistics;
	}

}
