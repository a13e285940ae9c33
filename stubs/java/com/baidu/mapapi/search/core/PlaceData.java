/*
 * Part of the stand-in for the outside map SDK's searches (not an SDK class): the place data the
 * searches compute their results from, their distance and their delivery on the main thread.
 * The places come from a tab-separated UTF-8 file (name, address, city, district, latitude,
 * longitude; '#' starts a comment line): the path in system property "stub.places" if set, else
 * stubs/data/places.tsv under the working directory.
 */
package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public final class PlaceData {

	public static final class Place {
		public final String name, address, city, district;
		public final LatLng location;

		Place(String name, String address, String city, String district, LatLng location) {
			this.name = name;
			this.address = address;
			this.city = city;
			this.district = district;
			this.location = location;
		}

		public PoiInfo toPoiInfo() {
			PoiInfo info = new PoiInfo();
			info.name = name;
			info.city = city;
			info.address = address;
			info.location = location;
			return info;
		}
	}

	private static String loadedPath;
	private static List<Place> places;

	private PlaceData() {
	}

	/** The places of the data file, read again when the path has changed. */
	public static synchronized List<Place> places() {
		String path = System.getProperty("stub.places", "stubs/data/places.tsv");
		if (!path.equals(loadedPath)) {
			List<Place> read = new ArrayList<Place>();
			try {
				for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
					String[] cells = line.split("\t");
					if (line.startsWith("#") || cells.length < 6) {
						continue;
					}
					read.add(new Place(cells[0].trim(), cells[1].trim(), cells[2].trim(), cells[3].trim(),
							new LatLng(Double.parseDouble(cells[4].trim()), Double.parseDouble(cells[5].trim()))));
				}
			} catch (IOException e) {
				throw new IllegalStateException("place data not readable: " + path, e);
			}
			places = read;
			loadedPath = path;
		}
		return places;
	}

	/** A city name without its trailing 市, so 上海 and 上海市 match. */
	public static String cityKey(String city) {
		String key = city.trim();
		return key.endsWith("市") ? key.substring(0, key.length() - 1) : key;
	}

	/** The great-circle distance in metres. */
	public static double distance(LatLng from, LatLng to) {
		double lat1 = Math.toRadians(from.latitude), lat2 = Math.toRadians(to.latitude);
		double dLat = lat2 - lat1, dLng = Math.toRadians(to.longitude - from.longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	/** Runs the result delivery on the main thread, after the caller's call has returned. */
	public static void deliver(Runnable delivery) {
		new Handler(Looper.getMainLooper()).post(delivery);
	}
}
