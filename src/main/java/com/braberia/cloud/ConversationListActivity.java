/*
 * Shows the conversation-list layout under the talk-list title; nothing else is configured here.
 */
package com.braberia.cloud;

import android.os.Bundle;

import com.qh.qh2298.R;
import com.qh.widget.MyFragmentActivity;

public class ConversationListActivity extends MyFragmentActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.conversation_list);
    initTitle(R.string.Title_TalkList);
  }
}
