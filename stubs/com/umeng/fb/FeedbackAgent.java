// Stand-in for the Umeng feedback SDK: the agent of the device's one conversation.
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

public class FeedbackAgent {
	private final Conversation mConversation;

	public FeedbackAgent(Context context) {
		mConversation = new Conversation(context);
	}

	public void sync() {
		mConversation.sync(null);
	}

	public Conversation getDefaultConversation() {
		return mConversation;
	}
}
