// Stand-in for the map SDK's search part (com.amap.api.services): the geocoder. It answers from
// the gazetteer gazetteer.txt, a class-path resource beside this class (stubs/resources/...):
// a name query lists the places whose name or address holds the text; a reverse query gives the
// nearest place within the query's radius, else the point's coordinates in words. Answers come
// on the main thread after the call returns.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeocodeSearch {
	public static final String AMAP = "autonavi";

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private static final int SUCCESS = 1000;
	private static final double EARTH_RADIUS = 6371000;
	private static List<String[]> places;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(RegeocodeQuery query) {
		double lat = query.getPoint().getLatitude();
		double lon = query.getPoint().getLongitude();
		String[] nearest = null;
		double nearestDistance = query.getRadius();
		for (String[] place : places()) {
			double d = distance(lat, lon, Double.parseDouble(place[4]), Double.parseDouble(place[5]));
			if (d <= nearestDistance) {
				nearest = place;
				nearestDistance = d;
			}
		}
		String address = nearest != null ? nearest[3] : String.format(Locale.US,
				"%s%.5f,%s%.5f附近", lat >= 0 ? "北纬" : "南纬", Math.abs(lat),
				lon >= 0 ? "东经" : "西经", Math.abs(lon));
		final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(address));
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onRegeocodeSearched(result, SUCCESS);
			}
		});
	}

	public void getFromLocationNameAsyn(GeocodeQuery query) {
		String text = query.getLocationName().trim();
		String city = query.getCity();
		List<GeocodeAddress> found = new ArrayList<GeocodeAddress>();
		for (String[] place : places()) {
			boolean inCity = city == null || city.isEmpty() || place[1].contains(city)
					|| place[2].contains(city);
			if (inCity && (place[0].contains(text) || place[3].contains(text))) {
				found.add(new GeocodeAddress(place[1], place[2], place[3], new LatLonPoint(
						Double.parseDouble(place[4]), Double.parseDouble(place[5]))));
			}
		}
		final GeocodeResult result = new GeocodeResult(found);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onGeocodeSearched(result, SUCCESS);
			}
		});
	}

	// Great-circle distance in metres.
	private static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a));
	}

	// Lines of name, province, city, address, latitude, longitude split by tabs; "#" starts a
	// comment line.
	private static synchronized List<String[]> places() {
		if (places == null) {
			List<String[]> read = new ArrayList<String[]>();
			try (InputStream in = GeocodeSearch.class.getResourceAsStream("gazetteer.txt")) {
				if (in == null)
					throw new IllegalStateException("gazetteer.txt is not on the class path");
				BufferedReader reader = new BufferedReader(new InputStreamReader(in,
						StandardCharsets.UTF_8));
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.trim().isEmpty() || line.startsWith("#"))
						continue;
					read.add(line.split("\t"));
				}
			} catch (IOException e) {
				throw new IllegalStateException("gazetteer.txt unreadable", e);
			}
			places = read;
		}
		return places;
	}
}
