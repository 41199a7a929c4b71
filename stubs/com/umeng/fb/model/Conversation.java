// Stand-in for the Umeng feedback SDK: the user's replies are kept on the device; with no
// developer on this machine, no developer reply ever arrives.
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.SyncListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Conversation {
	private static final String PENDING = "pending";
	private static final String SENT = "sent";

	private final SharedPreferences mStore;

	public Conversation(Context context) {
		mStore = context.getSharedPreferences("umeng_feedback", Context.MODE_PRIVATE);
	}

	public void addUserReply(String content) {
		JSONArray pending = load(PENDING);
		pending.put(content);
		mStore.edit().putString(PENDING, pending.toString()).commit();
	}

	/**
	 * Moves the replies not yet sent to the sent ones and hands them to the listener.
	 */
	public void sync(SyncListener listener) {
		JSONArray pending = load(PENDING);
		JSONArray sent = load(SENT);
		List<Reply> replies = new ArrayList<Reply>();
		for (int i = 0; i < pending.length(); i++) {
			String content = pending.optString(i);
			sent.put(content);
			replies.add(new Reply(content));
		}
		mStore.edit().putString(SENT, sent.toString()).remove(PENDING).commit();
		if (listener != null) {
			listener.onSendUserReply(replies);
			listener.onReceiveDevReply(new ArrayList<Reply>());
		}
	}

	private JSONArray load(String key) {
		try {
			return new JSONArray(mStore.getString(key, "[]"));
		} catch (JSONException e) {
			return new JSONArray();
		}
	}
}
