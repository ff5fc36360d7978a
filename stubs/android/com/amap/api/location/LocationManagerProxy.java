/*
 * Stand-in for the AMap location SDK's LocationManagerProxy: the location device. It replays a
 * track (the data file track.txt beside this class, or one a run gives it) instead of locating.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The location device. The device stands on one point of a track at a time; it starts on the
 * first point of the track in {@code track.txt} (a classpath resource beside this class).
 * <p>
 * {@link #requestLocationData} posts the device's current fix to the listener on the main thread
 * at once; then every {@code minTime} ms, while the listener stays registered, the device moves to
 * the next track point and delivers it to that listener. At the end of the track the device stands
 * still and no more fixes come. Every delivered fix is a new {@link AMapLocation}. The device is
 * shared by all proxies: a later request starts where the device is. Each {@link #getInstance}
 * call gives a new handle; {@link #destroy()} drops the requests made through that handle.
 * <p>
 * A run (a test or a start program) steers the device with {@link #setTrack(String)},
 * {@link #moveTo(double, double)}, {@link #moveTo(double, double, String, String, String, String, String)}
 * and {@link #reset()}; {@link #getLastFix()} tells where it is. These hooks may be called from
 * any thread; the work is done on the main thread.
 * <p>
 * Track format, one point a line, fields split by '|', blank lines and lines starting with '#'
 * skipped: {@code latitude|longitude|city|district|road|street|address}. Missing trailing fields
 * are "".
 */
public class LocationManagerProxy {
	private static final String TRACK_RESOURCE = "track.txt";

	private static final List<Registration> sRegistrations = new ArrayList<Registration>();
	/** The track; null until first needed, then loaded from the data file. */
	private static List<AMapLocation> sTrack;
	private static int sCursor;
	/** Where the device is; null while it has no fix. */
	private static AMapLocation sLastFix;

	private LocationManagerProxy() {
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	/**
	 * Registers the listener (a second request with the same listener replaces the first). The
	 * current fix is posted at once, then the next track point every minTime ms. minDistance is
	 * not applied: track points are meant to be far enough apart.
	 */
	public void requestLocationData(final String provider, final long minTime, float minDistance,
			final AMapLocationListener listener) {
		if (listener == null) {
			return;
		}
		onMain(() -> {
			unregister(listener);
			Registration r = new Registration(this, listener, provider, Math.max(0L, minTime));
			sRegistrations.add(r);
			r.handler.post(r.first);
		});
	}

	public void removeUpdates(final AMapLocationListener listener) {
		onMain(() -> unregister(listener));
	}

	/** Drops every request made through this handle. */
	public void destroy() {
		onMain(() -> {
			for (Registration r : new ArrayList<Registration>(sRegistrations)) {
				if (r.owner == this) {
					r.stop();
					sRegistrations.remove(r);
				}
			}
		});
	}

	/** Has no effect: the fixes come from the track with or without GPS. */
	public void setGpsEnable(boolean enable) {
	}

	// ---- hooks for a run (test or start program) ----

	/**
	 * Gives the device a new track (same format as track.txt). The device jumps to its first point,
	 * which goes at once to every registered listener; then each listener's updates walk on along
	 * the new track. An empty text leaves the device without a fix.
	 */
	public static void setTrack(String text) {
		final List<AMapLocation> track;
		try {
			track = parseTrack(new StringReader(text == null ? "" : text));
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
		onMain(() -> jumpTo(track));
	}

	/**
	 * Moves the device to one point, keeping the place names of where it was, and delivers that
	 * fix at once to every registered listener. The device then stands there.
	 */
	public static void moveTo(final double latitude, final double longitude) {
		onMain(() -> {
			AMapLocation here = currentFix();
			AMapLocation fix = here == null
					? new AMapLocation(latitude, longitude, "", "", "", "", "")
					: new AMapLocation(latitude, longitude, here.getCity(), here.getDistrict(),
							here.getRoad(), here.getStreet(), here.getAddress());
			jumpTo(Collections.singletonList(fix));
		});
	}

	/** Like {@link #moveTo(double, double)}, with the place names of the new spot. */
	public static void moveTo(final double latitude, final double longitude, final String city,
			final String district, final String road, final String street, final String address) {
		onMain(() -> jumpTo(Collections.singletonList(
				new AMapLocation(latitude, longitude, city, district, road, street, address))));
	}

	/** A copy of the device's current fix, or null while it has none. */
	public static AMapLocation getLastFix() {
		AMapLocation fix = sLastFix;
		return fix == null ? null : new AMapLocation(fix);
	}

	/**
	 * Drops every registration and puts the device back on the start of the track in track.txt
	 * (for a run that starts afresh, e.g. each test).
	 */
	public static void reset() {
		onMain(() -> {
			for (Registration r : sRegistrations) {
				r.stop();
			}
			sRegistrations.clear();
			sTrack = null;
			sCursor = 0;
			sLastFix = null;
		});
	}

	// ---- the device ----

	private static void onMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}

	private static void unregister(AMapLocationListener listener) {
		for (Registration r : new ArrayList<Registration>(sRegistrations)) {
			if (r.listener == listener) {
				r.stop();
				sRegistrations.remove(r);
			}
		}
	}

	private static List<AMapLocation> track() {
		if (sTrack == null) {
			sTrack = loadDefaultTrack();
			sCursor = 0;
		}
		return sTrack;
	}

	/** Where the device is now; on first use, the start of the track. */
	private static AMapLocation currentFix() {
		if (sLastFix == null) {
			List<AMapLocation> track = track();
			if (sCursor < track.size()) {
				sLastFix = track.get(sCursor);
			}
		}
		return sLastFix;
	}

	/** Moves the device to the next track point; false at the end of the track. */
	private static boolean advance() {
		List<AMapLocation> track = track();
		if (sCursor + 1 >= track.size()) {
			return false;
		}
		sCursor++;
		sLastFix = track.get(sCursor);
		return true;
	}

	private static void jumpTo(List<AMapLocation> track) {
		sTrack = new ArrayList<AMapLocation>(track);
		sCursor = 0;
		sLastFix = sTrack.isEmpty() ? null : sTrack.get(0);
		for (Registration r : new ArrayList<Registration>(sRegistrations)) {
			if (r.active) {
				r.restart(sLastFix);
			}
		}
	}

	private static List<AMapLocation> loadDefaultTrack() {
		InputStream in = LocationManagerProxy.class.getResourceAsStream(TRACK_RESOURCE);
		if (in == null) {
			return new ArrayList<AMapLocation>();
		}
		try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			return parseTrack(reader);
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + TRACK_RESOURCE, e);
		}
	}

	private static List<AMapLocation> parseTrack(Reader reader) throws IOException {
		List<AMapLocation> points = new ArrayList<AMapLocation>();
		BufferedReader in = new BufferedReader(reader);
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			if (f.length < 2) {
				throw new IllegalArgumentException("bad track line: " + line);
			}
			points.add(new AMapLocation(Double.parseDouble(f[0].trim()),
					Double.parseDouble(f[1].trim()), field(f, 2), field(f, 3), field(f, 4),
					field(f, 5), field(f, 6)));
		}
		return points;
	}

	private static String field(String[] f, int i) {
		return i < f.length ? f[i].trim() : "";
	}

	/** One listener's request: its own handler on the main thread and its own interval. */
	private static final class Registration {
		final LocationManagerProxy owner;
		final AMapLocationListener listener;
		final String provider;
		final long interval;
		final Handler handler = new Handler(Looper.getMainLooper());
		final Runnable first = this::deliverFirst;
		final Runnable tick = this::step;
		boolean active = true;

		Registration(LocationManagerProxy owner, AMapLocationListener listener, String provider,
				long interval) {
			this.owner = owner;
			this.listener = listener;
			this.provider = provider;
			this.interval = interval;
		}

		void deliverFirst() {
			if (!active) {
				return;
			}
			AMapLocation fix = currentFix();
			if (fix != null) {
				deliver(fix);
			}
			if (active) {
				handler.postDelayed(tick, interval);
			}
		}

		void step() {
			if (active && advance()) {
				deliver(sLastFix);
				if (active) {
					handler.postDelayed(tick, interval);
				}
			}
		}

		/** The device jumped: deliver the new fix now and walk on from there. */
		void restart(AMapLocation fix) {
			handler.removeCallbacks(first);
			handler.removeCallbacks(tick);
			if (fix == null) {
				return;
			}
			deliver(fix);
			if (active) {
				handler.postDelayed(tick, interval);
			}
		}

		void stop() {
			active = false;
			handler.removeCallbacks(first);
			handler.removeCallbacks(tick);
		}

		private void deliver(AMapLocation fix) {
			AMapLocation copy = new AMapLocation(fix);
			if (provider != null) {
				copy.setProvider(provider);
			}
			copy.setTime(System.currentTimeMillis());
			copy.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			listener.onLocationChanged(copy);
		}
	}
}
