/*
 * Orders CityModel by group name: equal names give 0, "@" sorts before every other name, "#" after
 * every other name, and the rest use String.compareTo. For example, "A" against "#" gives -1, and
 * "@" against "A" gives -1.
 */
package com.welsavio.common.ui.citypicker;

import com.welsavio.common.model.CityModel;

import java.util.Comparator;

public class IndexComparator implements Comparator<CityModel> {

	@Override
	public int compare(CityModel lhs, CityModel rhs) {
		if(lhs.getGroupName().equals(rhs.getGroupName())){
			return 0;
		}else if(lhs.getGroupName().equals("@") || rhs.getGroupName().equals("#")){
			return -1;
		}else if (lhs.getGroupName().equals("#") || rhs.getGroupName().equals("@") ) {
			return 1;
		} else {
			return lhs.getGroupName().compareTo(rhs.getGroupName());
		}
	}

}
