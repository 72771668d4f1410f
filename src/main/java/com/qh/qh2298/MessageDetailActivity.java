/*
 * Shows a single message whose title, time and content arrive as intent extras, each copied into
 * its own TextView in onCreate; nothing is fetched, and the title bar gets no menu.
 */
package com.qh.qh2298;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qh.widget.MyActivity;

public class MessageDetailActivity extends MyActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);

        setTitleMenu(null, null);
        initTitle("消息");

        Intent intent = getIntent();

        // The extras are read without checks, so a missing one passes null to setText.
        String title = intent.getStringExtra("title");
        TextView text = (TextView) findViewById(R.id.message_title);
        text.setText(title);

        String time = intent.getStringExtra("time");
        text = (TextView) findViewById(R.id.message_time);
        text.setText(time);

        String content = intent.getStringExtra("content");
        text = (TextView) findViewById(R.id.message_content);
        text.setText(content);
    }
}
