/*
 * Holds six parallel lists for a cascading picker, filled through setters and read through getters
 * that store or return the list itself, with no copy. Index i in options1Items and provinceId is
 * one province; options2Items.get(i) and cityId.get(i) are its cities.
 */
package com.qh.qh2298.util;

import java.util.ArrayList;

/**
 * Region lists built by GetAddressUtil.getAddressList for a three-level picker: names of
 * provinces, their cities and the cities' districts, and the matching ids at each level.
 */
public class AddressListResult {
	private ArrayList<String> options1Items;
	private ArrayList<ArrayList<String>> options2Items;
	private ArrayList<ArrayList<ArrayList<String>>> options3Items;
	/**
	 * A pick of (i, j, k) maps to provinceId.get(i), cityId.get(i).get(j) and
	 * areaId.get(i).get(j).get(k), so each id list must keep the shape of its name list.
	 */
	private ArrayList<String> provinceId;
	private ArrayList<ArrayList<String>> cityId;
	private ArrayList<ArrayList<ArrayList<String>>> areaId;

	public void setOptions1Items(ArrayList<String> options1Items) {
		this.options1Items = options1Items;
	}

	public void setOptions2Items(ArrayList<ArrayList<String>> options2Items) {
		this.options2Items = options2Items;
	}

	public void setOptions3Items(ArrayList<ArrayList<ArrayList<String>>> options3Items) {
		this.options3Items = options3Items;
	}

	public void setProvinceId(ArrayList<String> provinceId) {
		this.provinceId = provinceId;
	}

	public void setCityId(ArrayList<ArrayList<String>> cityId) {
		this.cityId = cityId;
	}

	public void setAreaId(ArrayList<ArrayList<ArrayList<String>>> areaId) {
		this.areaId = areaId;
	}

	public ArrayList<String> getOptions1Items() {
		return options1Items;
	}

	public ArrayList<ArrayList<String>> getOptions2Items() {
		return options2Items;
	}

	public ArrayList<ArrayList<ArrayList<String>>> getOptions3Items() {
		return options3Items;
	}

	public ArrayList<String> getProvinceId() {
		return provinceId;
	}

	public ArrayList<ArrayList<String>> getCityId() {
		return cityId;
	}

	public ArrayList<ArrayList<ArrayList<String>>> getAreaId() {
		return areaId;
	}
}
