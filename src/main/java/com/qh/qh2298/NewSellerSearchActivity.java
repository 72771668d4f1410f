/*
 * Search box limited to one seller. It takes the seller "id" from the launching intent. When the
 * trimmed input is non-empty, Enter, the keyboard send action or the search button opens
 * SellerSearchActivity with that keyword, category "0" and sort 0, then closes this screen.
 */
package com.qh.qh2298;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.qh.widget.EditTextWithDel;
import com.qh.widget.MyActivity;

import java.util.Objects;

public class NewSellerSearchActivity extends MyActivity {
    private String sellerId;
    /**
     * The keyword is passed both as the results title and as the search key.
     */
    private void UpdateAndSaveThenSearch(String newKey) {
        Intent intent = new Intent(this, SellerSearchActivity.class);
        intent.putExtra("title", newKey);
        intent.putExtra("id", sellerId);
        intent.putExtra("categoryId", "0");
        intent.putExtra("inputKey", newKey);
        intent.putExtra("sort", 0);
        this.startActivity(intent);
        // Finishing means going back from the results skips this input screen.
        this.finish();
    }

    private EditTextWithDel edtInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_search);

        TextView btnSearch = findViewById(R.id.search_button);
        // The launching intent must carry extras, otherwise requireNonNull throws
        // NullPointerException.
        Bundle extras = Objects.requireNonNull(this.getIntent().getExtras());
        sellerId = extras.getString("id");

        edtInput = findViewById(R.id.edtSearch);
        edtInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Triggered by a hardware Enter key event or the keyboard's send action; blank
                // input only requests focus again.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_SEND) {
                    String newKey = edtInput.getText().toString().trim();
                    if (newKey.length() > 0) {
                        UpdateAndSaveThenSearch(newKey);
                    } else {
                        edtInput.setFocusable(true);
                    }
                }
                // Returning false leaves the event to the default editor handling.
                return false;
            }
        });

        TextView tvSearchBtn = findViewById(R.id.search_button);
        tvSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newKey = edtInput.getText().toString().trim();
                if (newKey.length() > 0) {
                    UpdateAndSaveThenSearch(newKey);
                }
            }
        });

        TextView tvBack = findViewById(R.id.btnTitleLabel1);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
