/*
 * Loads a province, city and district region tree from the app's bundled assets and reshapes it
 * into nested lists. getAddressData reads address.json into one string. getData or getAddressList
 * then parses that string with Gson into AddressData trees. getAddressList also flattens the tree
 * into parallel name and id lists indexed [province][city][district] and stores them in an
 * AddressListResult.
 */
package com.qh.qh2298.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qh.qh2298.util.bean.AddressData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class GetAddressUtil {
	/**
	 * Reads address.json line by line and rejoins the lines with "\n". A non-empty file therefore
	 * comes back with a trailing newline, and any CRLF line endings become LF. Read errors are
	 * only printed, and whatever was read before the error is returned.
	 */
	public static String getAddressData(Context context){
		//解析省市数据
		AssetManager assetManager = context.getAssets();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(assetManager.open("address.json")));
		} catch (IOException e) {
			e.printStackTrace();
		}
		StringBuilder sb = new StringBuilder("");
		String line;
		try {
			assert reader != null;
			while((line=reader.readLine()) != null){
				sb.append(line);
				sb.append("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Parses the JSON array string into AddressData trees. The anonymous TypeToken subclass keeps
	 * the List<AddressData> element type, which a plain class literal would lose to erasure.
	 */
	public static List<AddressData> getData(String rt){
		Gson gson = new Gson();
		java.lang.reflect.Type type = new TypeToken<List<AddressData>>(){}.getType();
		return gson.fromJson(rt, type);
	}

	/**
	 * Example: province P with city X (districts d1, d2) and city Y (no districts) gives options1
	 * [P], options2 [[X, Y]] and options3 [[[d1, d2], [""]]]. The matching area ids are [[[id1,
	 * id2], []]].
	 */
	public static AddressListResult getAddressList(String rt){
		Gson gson = new Gson();
		java.lang.reflect.Type type = new TypeToken<List<AddressData>>(){}.getType();
		ArrayList<AddressData> addressData = gson.fromJson(rt, type);
		AddressListResult result = new AddressListResult();
		//存放省名称
		ArrayList<String> option1 = new ArrayList<>();
		//存放市名称
		ArrayList<ArrayList<String>> option2 = new ArrayList<>();
		//存放区名称
		ArrayList<ArrayList<ArrayList<String>>> option3 = new ArrayList<>();
		//存放省id
		ArrayList<String> option4 = new ArrayList<>();
		//存放市id
		ArrayList<ArrayList<String>> option5 = new ArrayList<>();
		//存放区id
		ArrayList<ArrayList<ArrayList<String>>> option6 = new ArrayList<>();
		for(int i = 0; i < addressData.size(); i++){//遍历所有省份
			//存放每个省份名称
			option1.add(addressData.get(i).getRegionName());
			option4.add(addressData.get(i).getRegionId());
			// Each setter receives the same list objects on every pass, so after the loop the
			// result holds the complete lists. With an empty JSON array no setter runs, and the
			// result keeps its initial field values.
			result.setProvinceId(option4);
			//存放每个省份所有的城市名称
			ArrayList<String> city = new ArrayList<>();
			//存放每个省份所有城市区
			ArrayList<ArrayList<String>> cityDistrict = new ArrayList<>();
			//存放每个省份所有城市的Id
			ArrayList<String> cityId = new ArrayList<>();
			//存放每个省份所有城市区Id
			ArrayList<ArrayList<String>> cityDistrictId = new ArrayList<>();

			// Every province must have a non-null childList here. Only the district level below is
			// checked for null.
			for(int j = 0; j < addressData.get(i).getChildList().size(); j++){//遍历每个城市
				//存放每个城市名称
				city.add(addressData.get(i).getChildList().get(j).getRegionName());
				//存放该城市Id
				cityId.add(addressData.get(i).getChildList().get(j).getRegionId());

				//存放该城市所有区
				ArrayList<String> cityDistrictName = new ArrayList<>();
				//存放该城市所有区Id
				ArrayList<String> cityDistrictNameId = new ArrayList<>();
				// A city with no districts gets one empty-string name, so options3 still has one
				// entry per city. Its id list stays empty, so in that case the name and id lists
				// differ in size.
				if(addressData.get(i).getChildList().get(j).getChildList() == null || addressData.get(i).getChildList().get(j).getChildList().size() == 0){
					//城市下无区时，显示为空
					cityDistrictName.add("");
				}else{
					for(int k = 0; k < addressData.get(i).getChildList().get(j).getChildList().size(); k++){//遍历每一个区
						cityDistrictName.add(addressData.get(i).getChildList().get(j).getChildList().get(k).getRegionName());
						cityDistrictNameId.add(addressData.get(i).getChildList().get(j).getChildList().get(k).getRegionId());
					}
				}
				cityDistrict.add(cityDistrictName);
				cityDistrictId.add(cityDistrictNameId);

			}
			//添加该省所有城市
			option2.add(city);
			option5.add(cityId);
			result.setCityId(option5);
			//添加该省城市所有区
			option3.add(cityDistrict);
			option6.add(cityDistrictId);
			result.setAreaId(option6);

			result.setOptions1Items(option1);
			result.setOptions2Items(option2);
			result.setOptions3Items(option3);
		}
		return result;
	}
}
