/*
 * Entry screen that decides whether to show a five-page swipe guide or go straight to
 * SplashActivity. onCreate reads an optional live-room id from the launch URI and ends early when
 * the activity was only brought to the front. It then requires the storage write permission, and
 * gotoNextStep runs only once that permission is granted or the result comes back empty.
 * gotoNextStep checks a saved flag in the "data" preferences. When the flag is set, it forwards
 * the message flag, room id and launch-ad type to SplashActivity; otherwise it builds the pager,
 * whose last page sets that flag and moves on.
 */
package com.qh.qh2298;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.qh.widget.MyActivity;
import com.qh.widget.MyAlertDialog;

import java.util.ArrayList;

public class GuideActivity extends MyActivity implements ViewPager.OnPageChangeListener,  ActivityCompat.OnRequestPermissionsResultCallback{ 


    /**
     * Id of the notification that is cancelled on each normal start of this screen.
     */
    private static final int Notification_ID_LOGOUT = 110;
    /**
     * Pager adapter over a fixed list of prebuilt pages. instantiateItem attaches the stored view
     * and returns that same view as the page key, so isViewFromObject is a plain identity check
     * and destroyItem just detaches the view without recreating anything.
     */
    class PreviewAdapter extends PagerAdapter {
        private ArrayList<View> views;

        PreviewAdapter(ArrayList<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(@NonNull View container, int position,
                                @NonNull Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public int getCount() {
            return views.size();
        }
        @NonNull
        @Override
        public Object instantiateItem(@NonNull View container, int position) {
            ((ViewPager) container).addView(views.get(position));
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(@NonNull View arg0, @NonNull Object arg1) {
            return arg0 == arg1;
        }
    }

    private LayoutInflater inflater;
    private SharedPreferences sp;

    /**
     * Passed on to SplashActivity as the "msgSystem" extra; it stays false unless the starting
     * intent carried it.
     */
    private boolean bMsgSystemEnter = false;

    /**
     * An empty string means no room id, so callers test its length rather than null.
     */
    private String sRoomId = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri uri = getIntent().getData();

        // Only a URI whose type parameter equals "liveroom" in any letter case and which has an id
        // sets sRoomId; for example, a query of type=LiveRoom&id=42 gives "42".
        if(uri != null){
            String type = uri.getQueryParameter("type");
            if(type != null && type.equalsIgnoreCase("liveroom")){
                String id = uri.getQueryParameter("id");
                if(id != null){
                    sRoomId = id;
                }
            }
        }

        // When the existing task was only brought forward, this instance shows nothing. A room id,
        // if any, is handed to a new SplashActivity, and the activity finishes either way,
        // skipping the permission check below.
        if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0){
            if(sRoomId.length() > 0){

                Intent intent = new Intent(this, SplashActivity.class);
                intent.putExtra("roomId", sRoomId);
                startActivity(intent);
            }
            finish();
            return;
        }

        bMsgSystemEnter = getIntent().getBooleanExtra("msgSystem", false);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(Notification_ID_LOGOUT);

        sp = getSharedPreferences("data", MODE_PRIVATE);
        boolean bPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                ;
        // Nothing proceeds without the storage write permission until onRequestPermissionsResult
        // runs; request code 100 links this request to that callback.
        if(!bPermission){
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        }else{
            gotoNextStep();
        }
    }

    private void gotoNextStep(){
        // This key is written true only by the start button on the last guide page, so the guide
        // appears until the user taps that button once.
        if(sp.getBoolean("edit_guide_2_3_1", false)){
            Intent intent = new Intent(this, SplashActivity.class);
            intent.putExtra("msgSystem", bMsgSystemEnter);
            intent.putExtra("roomId", sRoomId);
            // adType becomes 1 when SplashActivity.hasLaunchAd reports true for this context,
            // otherwise 0.
            intent.putExtra("adType", SplashActivity.hasLaunchAd(this)?1:0);
            startActivity(intent);
            finish();
        }else{
            // inflater must be set before initUi runs, because initUi inflates every page with it.
            setContentView(R.layout.activity_guide);
            inflater = LayoutInflater.from(this);
            initUi();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 100为刚才传入的 requestCode
        if (requestCode == 100) {
            // This is read before the grant check so the branch below knows whether the system
            // would still show its own permission prompt again.
            boolean bShowPermission = permissions.length > 0 && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]);
            // An empty result array is treated like a grant and the flow continues.
            if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                gotoNextStep();
            } else {
                // While a rationale is allowed, the dialog just asks again with the same request
                // code, so this callback runs again. The dialog is not cancelable, so its button
                // is the only way out.
                if(bShowPermission){
                    new MyAlertDialog.Builder(this).setTitle(getString(R.string.Alert_Question)).setMessage("检测到APP权限不够，请前往开启手机读取存储功能（缓存功能）！").setPositiveButton("开启权限", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            ActivityCompat.requestPermissions(GuideActivity.this,
                                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                        }
                    }).setCancelable(false).show();
                }else {
                    // Otherwise, the positive button opens this app's details page in system
                    // settings and then ends the process, and the negative button ends the process
                    // without opening settings.
                    new MyAlertDialog.Builder(this).setTitle(getString(R.string.Alert_Question)).setMessage("检测到APP权限不够，请前往开启手机读取存储功能（缓存功能）！").setPositiveButton("开启权限", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivity(intent);
                            System.exit(0);
                        }
                    }).setNegativeButton("退出程序", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            System.exit(0);
                        }
                    }).setCancelable(false).show();

                }
            }
        }
    }


    /**
     * Builds the five guide pages from one item layout that differ only in background; only the
     * fifth page shows the start image.
     */
    private void initUi() {

        ArrayList<View> views = new ArrayList<View>();

        View view1 = inflater.inflate(R.layout.item_guide, null);
        view1.setBackgroundResource(R.drawable.bg_new_guide_01);
        views.add(view1);

        View view2 = inflater.inflate(R.layout.item_guide, null);
        view2.setBackgroundResource(R.drawable.bg_new_guide_02);
        views.add(view2);

        View view3 = inflater.inflate(R.layout.item_guide, null);
        view3.setBackgroundResource(R.drawable.bg_new_guide_03);
        views.add(view3);

        View view4 = inflater.inflate(R.layout.item_guide, null);
        view4.setBackgroundResource(R.drawable.bg_new_guide_04);
        views.add(view4);

        View view5 = inflater.inflate(R.layout.item_guide, null);
        ImageView ivStart = (ImageView)view5.findViewById(R.id.ivStart);
        ivStart.setVisibility(View.VISIBLE);
        ivStart.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                // Marks the guide as seen so gotoNextStep skips it next time; unlike gotoNextStep,
                // this path sends no adType extra.
                sp.edit().putBoolean("edit_guide_2_3_1", true).apply();
                Intent intent = new Intent(GuideActivity.this, SplashActivity.class);
                intent.putExtra("msgSystem", bMsgSystemEnter);
                intent.putExtra("roomId", sRoomId);
                startActivity(intent);
                finish();
            }
        });
        view5.setBackgroundResource(R.drawable.bg_new_guide_05);
        views.add(view5);


        // 填充ViewPager的数据适配器
        PreviewAdapter mAdapter = new PreviewAdapter(views);
        ViewPager viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
        viewPager.setAdapter(mAdapter);
        viewPager.setOnPageChangeListener(this);
        // Asks parent views not to intercept touch events, so swipes reach the pager.
        viewPager.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
    }

}
