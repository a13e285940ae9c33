/*
 * Stand-in for the outside location SDK's options (package com.baidu.location), written from the
 * app's callers (MapHelper). The stand-in device always answers one bd09ll fix per request, so
 * LocationClient keeps the options without acting on them.
 */
package com.baidu.location;

public class LocationClientOption {

	private int scanSpan;
	private boolean openGps;
	private String coorType;
	private boolean needAddress;
	private boolean needDeviceDirect;

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
		this.needDeviceDirect = needDeviceDirect;
	}
}
