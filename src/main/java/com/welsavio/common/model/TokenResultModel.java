/*
 * Wraps a result whose data holds two strings, a user token and an access token. Each is set and
 * read through plain accessors with no validation.
 */
package com.welsavio.common.model;

import java.io.Serializable;

public class TokenResultModel extends BaseModel {
	private static final long serialVersionUID = -267883695822742833L;
	private InnerModel data;

	public InnerModel getData() {
		return data;
	}

	public void setData(InnerModel theData) {
		data = theData;
	}

	/**
	 * This is a non-static inner class, so it is created through an enclosing TokenResultModel
	 * instance, and both tokens stay null until they are set.
	 */
	public class InnerModel implements Serializable {
		private static final long serialVersionUID = -6279010937944126583L;
		private String userToken;

		public String getUserToken() {
			return userToken;
		}

		public void setUserToken(String theUserToken) {
			userToken = theUserToken;
		}

		private String accessToken;

		public String getAccessToken() {
			return accessToken;
		}

		public void setAccessToken(String theAccessToken) {
			accessToken = theAccessToken;
		}
	}
}
