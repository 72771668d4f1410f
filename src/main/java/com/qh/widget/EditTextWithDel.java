/*
 * EditText that shows a clear icon at its right end while it holds text, and empties the field
 * when that end is tapped. The darkIcon attribute, read by the attribute constructors, picks one
 * of two icon drawables in init. A TextWatcher calls updateClearIcon after each edit to add or
 * remove the right compound drawable while keeping the other three. disableClear and enableClear
 * toggle clearDisabled, which both the icon display and the touch handling check.
 */
package com.qh.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.qh.qh2298.R;

@SuppressLint("AppCompatCustomView")
public class EditTextWithDel extends EditText {

    private Drawable clearIcon;
    private boolean clearDisabled = false;
    private boolean darkIcon = false; // 深浅两套icon切换, default false
    private Context context;

    public EditTextWithDel(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public EditTextWithDel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EditWithDel);
        // Index 0 is the first attribute of the EditWithDel styleable, and false is used when it
        // is not set.
        darkIcon = typedArray.getBoolean(0, false);
        typedArray.recycle();
        init();
    }

    public EditTextWithDel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EditWithDel);
        darkIcon = typedArray.getBoolean(0, false);
        typedArray.recycle();
        init();
    }

    private void init() {
        // In the layout editor no icon is loaded and no watcher is added, so clearIcon stays null
        // and onTouchEvent never clears the text.
        if (isInEditMode()) {
            return;
        }

        if (darkIcon) {
            clearIcon = context.getResources().getDrawable(R.drawable.icon_edit_clear);
        } else {
            clearIcon = context.getResources().getDrawable(R.drawable.icon_edit_clear_gray);
        }

        this.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            public void afterTextChanged(Editable s) {
                updateClearIcon();
            }
        });
        updateClearIcon();

    }

    private void updateClearIcon() {
        Drawable[] drawables = getCompoundDrawables();
        // Only the right drawable, index 2, changes; the left, top and bottom drawables are reused
        // from the current set.
        if ((length() >= 1) && !clearDisabled) {
            setCompoundDrawablesWithIntrinsicBounds(
                    drawables[0],
                    drawables[1],
                    clearIcon,
                    drawables[3]);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(
                    drawables[0],
                    drawables[1],
                    null,
                    drawables[3]);
        }
    }

    /**
     * The icon is only refreshed at the next text change, since updateClearIcon is not called
     * here.
     */
    public void disableClear() {
        clearDisabled = true;
    }

    public void enableClear() {
        clearDisabled = false;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clearIcon != null && !clearDisabled &&
                (event.getAction() == MotionEvent.ACTION_UP)) {
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();

            Rect bounds = new Rect();
            EditTextWithDel.this.getGlobalVisibleRect(bounds);
            // The tap zone is the rightmost 50 pixels of the view's global visible rect, over its
            // full visible height.
            bounds.left = bounds.right - 50;

            // The event is still passed to normal EditText handling afterwards, so the tap also
            // moves focus and the cursor.
            if (bounds.contains(x, y)) {
                setText("");
            }
        }

        return super.onTouchEvent(event);
    }

}
