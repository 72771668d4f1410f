/*
 * Gson target for address.json: each AddressData is a province holding cities (ChildListBean), and
 * each city holds districts (District). Every level carries a RegionName and a RegionId. Gson
 * matches JSON keys to these field names exactly as written, so the keys must be "RegionName",
 * "RegionId" and "childList" with that casing.
 */
package com.qh.qh2298.util.bean;

import java.util.List;

public class AddressData {

	private String RegionName;
	private String RegionId;
	private List<ChildListBean> childList;

	public String getRegionName() {
		return RegionName;
	}

	public void setRegionName(String RegionName) {
		this.RegionName = RegionName;
	}

	public String getRegionId() {
		return RegionId;
	}

	public void setRegionId(String RegionId) {
		this.RegionId = RegionId;
	}

	public List<ChildListBean> getChildList() {
		return childList;
	}

	public void setChildList(List<ChildListBean> childList) {
		this.childList = childList;
	}

	public static class ChildListBean {

		private String RegionId;
		private String RegionName;
		/**
		 * May be null or empty; GetAddressUtil.getAddressList handles both cases.
		 */
		private List<District> childList;

		public List<District> getChildList() {
			return childList;
		}

		public void setChildList(List<District> childList) {
			this.childList = childList;
		}

		public String getRegionId() {
			return RegionId;
		}

		public void setRegionId(String RegionId) {
			this.RegionId = RegionId;
		}

		public String getRegionName() {
			return RegionName;
		}

		public void setRegionName(String RegionName) {
			this.RegionName = RegionName;
		}

		/**
		 * Leaf level: District has no childList field, so the tree has at most three levels.
		 */
		public static class District {

			private String RegionId;
			private String RegionName;

			public String getRegionId() {
				return RegionId;
			}

			public void setRegionId(String RegionId) {
				this.RegionId = RegionId;
			}

			public String getRegionName() {
				return RegionName;
			}

			public void setRegionName(String RegionName) {
				this.RegionName = RegionName;
			}
		}

	}


}
