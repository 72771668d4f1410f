/*
 * Lets the user pick a notification sound from the device's notification ringtones, with a leading
 * entry for the system default, and returns the chosen title to the caller. onCreate reads the
 * previous choice from the "sound" extra and then builds the adapter, which lists the titles and
 * marks the row that matches that choice. Tapping a row stores its title in sSelSound, moves the
 * single mark to that row and plays a preview. The title button returns sSelSound as the result.
 * The playing Ringtone is kept so that the next preview and onDestroy can stop it.
 */
package com.qh.qh2298;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qh.widget.MyActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设置-消息通知-通知铃声
 */
@SuppressWarnings("ALL")
public class SetAlarmSoundActivity extends MyActivity {

    private MyAlarmAdapter myAdapter = null;
    /**
     * Title returned under the "sound" extra on confirm; it starts equal to sPreSelSound, so
     * confirming without tapping a row returns the old choice.
     */
    private String sSelSound = "";          //选中的铃声名称
    private String sPreSelSound = "";       //初始铃声
    /**
     * Held so that a new preview or onDestroy can stop a sound that is still playing.
     */
    private Ringtone mPlayRingtone = null;  //正在播放的铃声

    @SuppressLint("UseSparseArrays")
    private class MyAlarmAdapter extends BaseAdapter {

        Cursor cursor;
        RingtoneManager rm;
        List<String> ringList;
        Context mContext;
        ViewHolder holder;
        /**
         * Positions of marked rows; a position missing from the map shows the unselected icon, so
         * clearing the map and putting one key keeps exactly one row marked.
         */
        Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();

        /**
         * Row of the previous choice; it stays 0, the system-default entry, when no title matches
         * sPreSelSound.
         */
        int index = 0;
        boolean firstItemState = true;

        @Override
        public int getCount() {
            return ringList.size();
        }

        @Override
        public Object getItem(int position) {
            return ringList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reads sPreSelSound, so that field must be set before this constructor runs. Example: if
         * the stored title is the fourth entry in ringList, index becomes 3 and map holds {3:
         * true}, so row 3 draws the selected icon.
         */
        MyAlarmAdapter(Context c) {
            mContext = c;

            getRing();
            // 判断之前选择了那首音乐
            for (int i = 0; i < ringList.size(); i++) {
                if (ringList.get(i).equals(sPreSelSound)) {
                    index = i;
                    break;
                }
            }
            if (firstItemState) {
                firstItemState = false;
                map.put(index, true);
            }
        }

        /**
         * Builds ringList with the system-default label at position 0 and then each notification
         * ringtone title, so list position p matches cursor row p - 1.
         */
        void getRing() {
            ringList = new ArrayList<String>();
            ringList.add(getString(R.string.SetPush_AlarmSystem));
            // 通过RingtoneManager管理器实例化所有铃声
            rm = new RingtoneManager(mContext);
            rm.setType(RingtoneManager.TYPE_NOTIFICATION);
            cursor = rm.getCursor();
            if (cursor.moveToFirst()) {
                do {
                    // Column 1 of the RingtoneManager cursor holds the ringtone title.
                    ringList.add(cursor.getString(1));
                } while (cursor.moveToNext());
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_alarm_sound_adapter, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // 设置单选按钮
            holder.iv.setBackgroundResource(
                    map.get(position) == null ? R.drawable.icon_alarm_sound_no : R.drawable.icon_alarm_sound_yes);

            // 设置按钮上显示的铃声名字
            holder.tv.setText(ringList.get(position));
            return convertView;
        }
    }

    public static class ViewHolder {
        TextView tv;
        ImageView iv;

        public ViewHolder(View view) {
            tv = (TextView) view.findViewById(R.id.select_imagebtn_ring_tv);
            iv = (ImageView) view.findViewById(R.id.select_imagebtn_btn);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_alarm_sound);

        Intent it = getIntent();
        // A missing or empty extra falls back to the system-default label, which the adapter then
        // matches at position 0.
        sPreSelSound = it.getStringExtra("sound");
        if (sPreSelSound == null || sPreSelSound.length() <= 0)
            sPreSelSound = getString(R.string.SetPush_AlarmSystem);
        sSelSound = sPreSelSound;

        initTitle(R.string.Title_SetAlarmSound);

        TextView btn = (TextView) findViewById(R.id.btnTitleText);
        btn.setText(R.string.Alert_Ok);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("sound", sSelSound);
                // Returns the chosen title to the caller by reusing the launching intent with the
                // "sound" extra set.
                setResult(RESULT_OK, getIntent().putExtras(bundle));
                finish();
            }
        });

        ListView lvRing = (ListView) findViewById(R.id.ring_lv);
        // Created only after sPreSelSound is set, so the constructor can find and mark the
        // previous choice.
        myAdapter = new MyAlarmAdapter(this);
        lvRing.setAdapter(myAdapter);
        lvRing.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lvRing.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sSelSound = myAdapter.getItem(position).toString();

                ViewHolder viewDraw = new ViewHolder(parent);
                viewDraw.iv.setClickable(false);
                // The map is cleared before the put so only one row stays marked;
                // notifyDataSetChanged redraws every icon from the map.
                myAdapter.map.clear();
                myAdapter.map.put(position, true);
                myAdapter.notifyDataSetChanged();
                // Stops the earlier preview so that two sounds never play at once.
                if (mPlayRingtone != null)
                    mPlayRingtone.stop();

                if (position != 0) {
                    try {
                        // 实例化响铃管理器
                        RingtoneManager rm = new RingtoneManager(SetAlarmSoundActivity.this);
                        rm.setType(RingtoneManager.TYPE_NOTIFICATION);
                        // 获取铃声在响铃列表的指针
                        Cursor c = rm.getCursor();
                        // Shifted by one because position 0 is the system-default row and has no
                        // cursor row.
                        Ringtone r = rm.getRingtone(position - 1);
                        mPlayRingtone = r;
                        r.play();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                if (position == 0) {
                    // The system-default row previews whichever notification sound the device
                    // currently uses.
                    Uri notification = RingtoneManager.getActualDefaultRingtoneUri(SetAlarmSoundActivity.this, RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(SetAlarmSoundActivity.this, notification);
                    mPlayRingtone = r;
                    r.play();

                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops any preview that is still playing when the screen is destroyed.
        if (mPlayRingtone != null)
            mPlayRingtone.stop();
        super.onDestroy();
    }

}
