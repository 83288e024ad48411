// Stand-in for the Baidu location SDK: the address parts of one location.
package com.baidu.location;

public class BDLocation {
	private final String province;
	private final String city;
	private final String district;
	private final String street;
	private final String streetNumber;

	/**
	 * Package-private here, unlike the Baidu SDK's public constructor.
	 */
	BDLocation(String province, String city, String district, String street, String streetNumber) {
		this.province = province;
		this.city = city;
		this.district = district;
		this.street = street;
		this.streetNumber = streetNumber;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	public String getStreetNumber() {
		return streetNumber;
	}
}
