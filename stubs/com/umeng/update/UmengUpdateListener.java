// Stand-in for the Umeng update SDK: the callback of UmengUpdateAgent.update.
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int status, UpdateResponse resp);
}
