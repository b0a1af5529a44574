// Stand-in for the push service's client, which is not rebuilt here: it keeps the aliases that it
// was given, per alias type.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.proguard.k;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class PushAgent {
	private static PushAgent s_instance;

	public final Map<String, Set<String>> aliases = new HashMap<String, Set<String>>();

	public static synchronized PushAgent getInstance(Context context) {
		if (s_instance == null) {
			s_instance = new PushAgent();
		}
		return s_instance;
	}

	public synchronized void addAlias(String alias, String type) throws k.e, JSONException {
		if (!aliases.containsKey(type)) {
			aliases.put(type, new HashSet<String>());
		}
		aliases.get(type).add(alias);
	}

	public synchronized void removeAlias(String alias, String type) throws k.e, JSONException {
		if (aliases.containsKey(type)) {
			aliases.get(type).remove(alias);
		}
	}
}
