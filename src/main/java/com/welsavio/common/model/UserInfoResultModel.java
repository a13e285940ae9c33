/*
 * Wraps a result holding a user's profile: nickname, photo, pid, level number, level name, level
 * icon and two URLs. The inner type has getters only, so nothing in this code fills its fields.
 * They keep their defaults unless written some other way, such as by reflection.
 */
package com.welsavio.common.model;

import java.io.Serializable;

public class UserInfoResultModel extends BaseModel {
	private static final long serialVersionUID = 2777930877055674445L;
	private InnerModel data;

	public InnerModel getData() {
		return data;
	}

	public void setData(InnerModel theData) {
		data = theData;
	}

	public class InnerModel implements Serializable {
		private static final long serialVersionUID = -5303426298385773167L;

		private String nickname;

		public String getNickname() {
			return nickname;
		}

		private String photo;

		public String getPhoto() {
			return photo;
		}

		private String levelurl;

		/**
		 * The getter is getLevelUrl while the field is levelurl, so the bean property levelUrl
		 * differs in case from the field name. getWalletUrl and walleturl do the same.
		 */
		public String getLevelUrl() {
			return levelurl;
		}

		private String pid;

		public String getPid() {
			return pid;
		}

		/**
		 * level starts at -1 instead of 0, so a level that was never written can be told apart
		 * from level 0.
		 */
		private int level=-1;
		
		public int getLevel() {
			return level;
		}
		
		private String levelicon;

		public String getLevelicon() {
			return levelicon;
		}
		
		private String walleturl;

		public String getWalletUrl() {
			return walleturl;
		}
		
		private String levelname;

		public String getLevelname() {
			return levelname;
		}
	}
}
