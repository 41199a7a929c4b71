/*
 * Feedback screen. onCreate builds the layout and top bar, wires the submit button and creates the
 * feedback library's agent, which is synced once and supplies the default conversation. Submitting
 * adds the typed text as a user reply and syncs the conversation. The activity closes once the
 * library reports the user replies sent.
 */
package com.brimevex.alh.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brimevex.alh.R;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import java.util.List;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    private FeedbackAgent fb;
    private Conversation mComversation;

    private Context mContext;

    private Button mSubmit;

    private EditText mFbText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback);

        initTopBar();
        setTopBarRes(0, R.string.activity_feedback, -1);

        mContext = this;

        mSubmit = (Button) findViewById(R.id.fb_ok);
        mSubmit.setOnClickListener(this);

        mFbText = (EditText) findViewById(R.id.feedback_txt);

        setUpUmengFeedback();
    }

    private void setUpUmengFeedback() {

        fb = new FeedbackAgent(this);
        fb.sync();

        mComversation = fb.getDefaultConversation();

    }

    @Override
    public void onClick(View arg0) {
        String content = mFbText.getText().toString();
        // Empty text is ignored; whitespace-only text still counts as content and is sent.
        if (!TextUtils.isEmpty(content)) {
            mComversation.addUserReply(content);
            sync();
        }
    }

    private void sync() {
        // Only the send callback finishes the activity; developer replies received during the sync
        // are ignored.
        mComversation.sync(new SyncListener() {
            @Override
            public void onSendUserReply(List<Reply> replyList) {
                finish();

            }

            @Override
            public void onReceiveDevReply(List<Reply> replyList) {

            }

        });
    }

}
