package android.app;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Anhui set-top box's DevInfoManager (system service "devinfo_data"): answers
 * the values a test puts in.
 */
public class DevInfoManager {
	private final Map<String, String> values = new HashMap<String, String>();

	public DevInfoManager put(String name, String value) {
		values.put(name, value);
		return this;
	}

	public String getValue(String name) {
		return values.get(name);
	}
}
