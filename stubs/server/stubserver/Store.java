/*
 * Stand-in for the app's backend: the in-memory store of the replacement server.
 * What the watches report (PINs, numbers, battery, online state, steps, trace, last position)
 * is read from the seed file stubs/server/watches.json; accounts, bindings, phone books,
 * SOS numbers, step targets and fences live here while the server runs.
 */
package stubserver;

import com.google.gson.Gson;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class Store {
	/** A verification code is good for this long after it was issued. */
	static final long CODE_LIFETIME_MS = 10 * 60 * 1000L;

	public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	/** The last code issued per number; an older one no longer counts. */
	public final Map<String, Code> codes = new LinkedHashMap<String, Code>();
	public final Map<String, Watch> watches = new LinkedHashMap<String, Watch>();
	/** Served under download/: the voice files of pushed messages and the apk of the update. */
	public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	/** Pushed messages (JSON of com.bean.ReceiveMsgBean) waiting to be delivered. */
	public final List<String> pushes = new ArrayList<String>();
	public Version newestVersion;
	int nextFenceId = 1;

	public static class Account {
		public String loginName;
		public String password;
		public boolean online;
	}

	public static class Code {
		public String code;
		/** "register" or "resetPwd". */
		public String purpose;
		public long issuedAt;
		/** Set once the code has registered or reset; it can't be used again. */
		public boolean used;
	}

	public static class Version {
		public int versionCode;
		public String versionName;
		/** File name of the apk under download/. */
		public String file;
	}

	public static class TracePoint {
		/** Time of day "HH:mm"; the watch walks the same way every day. */
		public String time;
		public double latitude;
		public double longitude;
	}

	public static class Fence {
		public int fenceId;
		public String resId;
		public String fenceName;
		public int state;
		public int is_inout_fence_alarm;
		public double latitude;
		public double longitude;
		public int radius;
	}

	public static class Contact {
		public String name;
		public String phoneNum;
		public int identity;
	}

	public static class Watch {
		// from the seed file
		public String resId;
		public String subsNumber;
		public String name;
		public String birthday;
		public int sex;
		public int grade;
		public int locateInterval;
		public int battery;
		public int isOnline;
		public int todaySteps;
		/** Monday to Sunday of the current week; today and later days are not taken from here. */
		public int[] weekSteps = new int[7];
		public int targetFootStep;
		public double latitude;
		public double longitude;
		/** Time of day "HH:mm" of the last position when the watch is off. */
		public String lastTime;
		public String addressInfo;
		public List<TracePoint> trace = new ArrayList<TracePoint>();
		// set through the app
		public String SOSPhoneNum = "";
		public int blueTooth;
		/** Bound accounts in binding order; the first is the guardian. */
		public LinkedHashSet<String> bound = new LinkedHashSet<String>();
		public List<Contact> phoneBook = new ArrayList<Contact>();
		public List<Fence> fences = new ArrayList<Fence>();

		public String guardian() {
			return bound.isEmpty() ? null : bound.iterator().next();
		}
	}

	static class Seed {
		Version newestVersion;
		List<Watch> watches;
	}

	/** Reads the seed from the file at path. */
	static Store load(String path) throws Exception {
		Reader reader = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8);
		Seed seed;
		try {
			seed = new Gson().fromJson(reader, Seed.class);
		} finally {
			reader.close();
		}
		Store store = new Store();
		for (Watch w : seed.watches) {
			store.watches.put(w.resId, w);
		}
		store.setNewestVersion(seed.newestVersion);
		return store;
	}

	/** Makes v the newest version and serves a stand-in apk for it. */
	public void setNewestVersion(Version v) {
		newestVersion = v;
		files.put(v.file, ("stand-in apk, version " + v.versionName + "\n").getBytes(StandardCharsets.UTF_8));
	}

	public Watch watch(String resId) {
		return resId == null ? null : watches.get(resId);
	}
}
