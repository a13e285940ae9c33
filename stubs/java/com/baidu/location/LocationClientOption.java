/*
 * Stand-in for the outside location SDK's options (package com.baidu.location), written from the
 * app's callers (MapHelper). The stand-in device always answers one bd09ll fix per request, so
 * the options are taken and not kept.
 */
package com.baidu.location;

public class LocationClientOption {

	public void setScanSpan(int scanSpan) {
	}

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setIsNeedAddress(boolean needAddress) {
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
	}
}
