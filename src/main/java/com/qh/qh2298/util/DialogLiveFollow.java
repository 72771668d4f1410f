/*
 * Shows an anchor's profile card in a centred, screen-wide dialog: avatar, name, years figure,
 * badges, stream title, tvLiveId text and description, plus a button to follow or unfollow.
 * Everything is filled once in the constructor from its arguments, so showing new data needs a new
 * instance. The follow button only reports the tap through OnMyListener.followLiver and then
 * closes; it never updates its own label.
 */
package com.qh.qh2298.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qh.qh2298.R;
import com.app.utils.GlideUtils;
import com.app.utils.CommonUtils;

/**
 * 弹出提示主播信息
 */
public class DialogLiveFollow extends Dialog {

    private OnMyListener mOnMyListener;
    private View view;


    public DialogLiveFollow(Context context, String headurl, String mAnchorName, int vipYears,
                            boolean isShowRedPeople, boolean showAnchorCertificat, String streamerTitle,
                            String VIP, String experience,
                            boolean isFollow, OnMyListener onMyListener) {
        super(context, R.style.my_round_dialog);

        mOnMyListener = onMyListener;

        this.view = LayoutInflater.from(context).inflate(R.layout.dialog_live_follow, null);
        setContentView(this.view);

        ImageView ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
        GlideUtils.loadCircleImage(context, headurl, R.drawable.user_icon_without_login, ivPhoto);

        TextView tvName = (TextView) findViewById(R.id.tvName);
        tvName.setText(mAnchorName);

        TextView tvAuthYear = (TextView) findViewById(R.id.tvAuthYear);
        // The number is joined to the LiveRoom_VipYesrsHint string, so 3 becomes "3" followed by
        // that text.
        tvAuthYear.setText(vipYears + context.getString(R.string.LiveRoom_VipYesrsHint));

        TextView tvAuthYou = (TextView) findViewById(R.id.tvAuthYou);
        // The two badges are hidden with GONE rather than INVISIBLE, so they take no space when
        // their flags are false.
        tvAuthYou.setVisibility(isShowRedPeople ? View.VISIBLE : View.GONE);

        TextView tvAuthZheng = (TextView) findViewById(R.id.tvAuthZheng);
        tvAuthZheng.setVisibility(showAnchorCertificat ? View.VISIBLE : View.GONE);

        TextView tvLiveName = (TextView) findViewById(R.id.tvLiveName);
        tvLiveName.setText(streamerTitle);

        TextView tvLiveId = (TextView) findViewById(R.id.tvLiveId);
        tvLiveId.setText(VIP);

        TextView tvLiveDesc = (TextView) findViewById(R.id.tvLiveDesc);
        tvLiveDesc.setText(experience);

        Button btnClose = (Button) findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        //关注按钮
        TextView btnFollow = (TextView) this.view.findViewById(R.id.btnFollow);
        // isFollow only picks the label: LiveRoom_IsFollowHint when true, LiveRoom_NoFollowHint
        // when false.
        btnFollow.setText(context.getString(isFollow ? R.string.LiveRoom_IsFollowHint : R.string.LiveRoom_NoFollowHint));
        btnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onMyListener must be non-null, because the tap calls it before dismissing.
                mOnMyListener.followLiver();
                dismiss();
            }
        });

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // Width comes from CommonUtils.getScreenWidth and is applied together with centre gravity
        // in the constructor, before the dialog is shown.
        lp.width = CommonUtils.getScreenWidth(context);
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.CENTER);
    }

    @Override
    protected void onStart() {
        Animation enterAlphaAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_in);
        this.view.startAnimation(enterAlphaAnimation);
        super.onStart();
    }

    public interface OnMyListener {
        void followLiver(); //关注或取消关注主播
    }
}
