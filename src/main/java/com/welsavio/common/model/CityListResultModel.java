/*
 * Server reply holding a list of cities, with index and name lookups that return null instead of
 * throwing when nothing matches.
 */
package com.welsavio.common.model;

import com.welsavio.common.util.CollectionUtil;

import java.util.List;

public class CityListResultModel extends BaseModel {
	private static final long serialVersionUID = -7220927915443711569L;

	private List<CityModel> data;

	public List<CityModel> getData() {
		return data;
	}

	public void setData(List<CityModel> data) {
		this.data = data;
	}

	public int size() {
		return CollectionUtil.size(this.data);
	}

	public String getCityName(int theIndex) {
		CityModel city = get(theIndex);
		return city == null ? null : city.getAreaName();
	}

	public CityModel get(int theIndex) {

		// An index rejected by CollectionUtil.isAvailable yields null, and getCityName then also
		// returns null.
		if (CollectionUtil.isAvailable(this.data, theIndex)) {
			return this.data.get(theIndex);
		}
		
		return null;
	}

	public CityModel getCityByName(String theCityName) {

		// Returns the first city in list order whose name matches ignoring case, or null when none
		// does.
		if (!CollectionUtil.isEmpty(this.data)) {
			for (CityModel cityModel : this.data) {
				if(cityModel.equalsByName(theCityName)) {
					return cityModel;
				}
			}
		}

		return null;
	}
}
