/*
 * Wraps a result that describes an app version: whether the update is forced, the version number,
 * an app URL and a remark. The fields are declared after their accessors, which Java allows.
 */
package com.welsavio.common.model;

import java.io.Serializable;

public class VersionResultModel extends BaseModel {
	private static final long serialVersionUID = -3271523600127919351L;
	private InnerModel data;

	public InnerModel getData() {
		return data;
	}

	public void setData(InnerModel theData) {
		data = theData;
	}

	public class InnerModel implements Serializable {
		private static final long serialVersionUID = -5723651723897988224L;

		/**
		 * isForce is a Boolean wrapper and is null when unset. Unboxing it, as in if
		 * (getIsForce()), then throws NullPointerException, so Boolean.TRUE.equals(getIsForce())
		 * treats null as not forced.
		 */
		public Boolean getIsForce() {
			return isForce;
		}

		public void setIsForce(Boolean theIsForce) {
			isForce = theIsForce;
		}

		private Boolean isForce;

		public String getVersionNo() {
			return versionNo;
		}

		public void setVersionNo(String theVersionNo) {
			versionNo = theVersionNo;
		}

		/**
		 * versionNo is kept as a String, and no comparison between versions is done here.
		 */
		private String versionNo;

		public String getAppUrl() {
			return appUrl;
		}

		public void setAppUrl(String theAppUrl) {
			appUrl = theAppUrl;
		}

		private String appUrl;
		
		public String getRemark() {
			return remark;
		}
		public void setRemark(String theRemark) {
			remark = theRemark;
		}
		
		private String remark;
	}
}
