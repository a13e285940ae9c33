/*
 * Null-tolerant checks for collections, maps, arrays and Bundles, where a null reference counts as
 * empty with size 0, so callers need no separate null test.
 */
package com.welsavio.common.util;

import android.os.Bundle;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class CollectionUtil {

	/**
	 * True only for a valid index: with a collection of size 3, positions 0 to 2 pass while 3 or
	 * -1 fail, and a null or empty collection always fails.
	 */
	public static boolean isAvailable(Collection<?> collection, int position) {
		return !isEmpty(collection) && position >= 0
				&& position < collection.size();
	}

	public static boolean isEmpty(Collection<?> collection) {
		if (collection == null || collection.isEmpty()) {
			return true;
		}
		return false;
	}

	public static int size(Collection<?> collection) {
		if (isEmpty(collection)) {
			return 0;
		}
		return collection.size();
	}

	public static boolean isEmpty(Map<?, ?> map) {
		if (map == null || map.isEmpty()) {
			return true;
		}
		return false;
	}

	public static boolean isEmpty(Object[] array) {
		if (array == null || array.length == 0) {
			return true;
		}
		return false;
	}

	public static int size(Object[] array) {
		if (array == null) {
			return 0;
		}
		return array.length;
	}

	public static boolean isEmpty(Bundle bundle) {
		if (bundle == null || bundle.isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * Unlike the other helpers this has no null guard, so a null set throws NullPointerException.
	 */
	public static boolean inCollection(Object target,
			Set<? extends Object> collection) {
		return collection.contains(target);
	}

	public static boolean isEmpty(int[] arr) {
		if (arr == null || arr.length < 1) {
			return true;
		}
		return false;
	}

}
