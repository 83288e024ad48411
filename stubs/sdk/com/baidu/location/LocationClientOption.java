// Stand-in for the Baidu location SDK: location request options. The stand-in has one way of
// locating, so the options change nothing.
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Device_Sensors
	}

	public void setOpenGps(boolean openGps) {
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
	}

	public void setLocationMode(LocationMode locationMode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
	}
}
