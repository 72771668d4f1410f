/*
 * Builds a report for one live room: the user picks a report type, adds up to MAX_NUMS_IMAGE
 * photos from the camera or the gallery, and writes a description. Each picked image is scaled
 * down and re-saved as a JPEG cache file, then added to listUploadImage with status "0". It is
 * queued through handlerUpLoad, which uploads it and sets status "1" when the request ends.
 * GridAdapter draws that shared list, plus an "add" cell while there is room. setCommit only sends
 * the report once every entry has status "1", and it sends just the server ids that the uploads
 * returned.
 */
package com.qh.qh2298;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.qh.qh2298.util.DialogReportType;
import com.app.utils.HandlerThread;
import com.app.utils.CommonUtils;
import com.qh.widget.MyActivity;
import com.qh.widget.NoScrollGridView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveReportActivity extends MyActivity {
    /**
     * Caps both how many images the grid offers to add and how many cells getCount reports.
     */
    private static final int MAX_NUMS_IMAGE = 10;   //最多10张
    private static final int REQUEST_CODE_TAKE_PHTOT = 100;
    private static final int REQUEST_CODE_LOCAL_ALBUM = 101;
    private static final int IMAGE_QUALITY = 75;            //图片质量
    private static final int IMAGE_MAX_SIZE = 1280;            //最大尺寸
    private Context context;
    /**
     * Stays -1 until the type dialog reports a choice, and setCommit refuses to send while it is
     * -1; the value sent to the server is this plus one.
     */
    private int mSelectType = -1;               //类型
    private String mRoomId;                     //房间ID

    private TextView tvType;
    private EditText edtContext;

    /**
     * Each entry has the keys imgLocal (cache file path), imgServer (URL from the server),
     * idServer ("" until an upload succeeds, then an Integer) and status ("0" while uploading, "1"
     * once the request ended).
     */
    private List<Map<String, Object>> listUploadImage;
    private GridAdapter simpleAdapter;//适配器

    /**
     * Index used in the camera's temp file name: setAddImage formats the path with the current
     * value, and onActivityResult formats it again and then increments it, so both sides name the
     * same file and the next capture gets a new one.
     */
    private int takePhotoNum = 0;
    private String sTmpImage = Environment.getExternalStorageDirectory() + "/2298/cache/tmp%d.jpg";

    /**
     * Decodes the image at path, scales it down, writes it as a JPEG into the cache folder,
     * appends a new entry to listUploadImage and queues that entry for upload. It needs onCreate
     * to have set listUploadImage and simpleAdapter first.
     */
    private void saveIamgeToCache(String path) {
        // 保存缓存文件
        String imgPath = Environment.getExternalStorageDirectory() + "/2298/cache/Report" + CommonUtils.md5Hex(path) + ".jpg";
        File file = new File(imgPath);
        // The capture flow also creates this folder, but a gallery pick may reach here first, so
        // the folder is made here too.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        try {
            //压缩
            BitmapFactory.Options options = new BitmapFactory.Options();
            // First pass reads only the width and height, so calculateInSampleSize can pick a
            // step-down factor against a budget of 1280 × 1280 = 1,638,400 pixels before any
            // pixels are loaded.
            options.inJustDecodeBounds = true; //只返回图片高宽
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = CommonUtils.calculateInSampleSize(options, -1, IMAGE_MAX_SIZE * IMAGE_MAX_SIZE);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            // If decoding fails and gives null, nothing is added to the list and no upload is
            // queued.
            if (bitmap != null) {
                //保存
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, IMAGE_QUALITY, bos);
                    bos.flush();
                } finally {
                    bos.close();
                }
                // The entry starts with no server data and status "0", so its grid cell shows a
                // spinner and setCommit blocks until the upload callback replaces these values.
                Map<String, Object> map = new HashMap<>();
                map.put("imgLocal", imgPath);
                map.put("imgServer", "");
                map.put("idServer", "");
                map.put("status", "0");
                listUploadImage.add(map);
                // The list is refreshed before the upload is queued, so the new cell and its
                // spinner show at once.
                simpleAdapter.notifyDataSetChanged();
                //上传
                Map<String, Object> data = new HashMap<>();
                data.put("keymap", map);
                // The same map object travels inside the message, so the upload callback updates
                // the entry that is already in the list rather than a copy.
                Message msg = handlerUpLoad.obtainMessage(1, data);
                handlerUpLoad.sendMessage(msg);
            }
        } catch (Exception e) {
            // Any failure while decoding or writing the file is only printed, and the list stays
            // as it was.
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or gallery screen returns a code other than RESULT_OK, and nothing is
        // added.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_TAKE_PHTOT:
                    //准备图片
                    String imgPath = String.format(sTmpImage, takePhotoNum++);
                    saveIamgeToCache(imgPath);
                    break;
                case REQUEST_CODE_LOCAL_ALBUM:
                    Uri uri = data.getData();
                    // Looks up the MediaStore DATA column to turn the picked content URI into a
                    // file path, because saveIamgeToCache decodes from a path.
                    String img_path = CommonUtils.queryImagePath(this, uri);
                    // A URI that gives no file path is ignored.
                    if (img_path != null) saveIamgeToCache(img_path);
                    break;
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_live_report);
        context = this;

        initTitle(getString(R.string.Tilte_LiveReport));
        setTitleMenu(null, null);

        // The room id passed by the caller is sent unchanged as "roomid" in setCommit.
        mRoomId = getIntent().getStringExtra("roomId");

        // The list must exist before the adapter is built, because the adapter keeps this same
        // reference.
        listUploadImage = new ArrayList<>();

        //类型
        tvType = findViewById(R.id.tvType);
        //举报内容
        edtContext = findViewById(R.id.edtContext);
        //图片
        NoScrollGridView simGridView = findViewById(R.id.gridView); //GridView

        // The adapter and the activity share one list, so changes made through either of them show
        // in both.
        simGridView.setAdapter(simpleAdapter = new GridAdapter(this, listUploadImage));

        //选择类型
        RelativeLayout laySelType = findViewById(R.id.laySelType);
        laySelType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets the current choice so it can mark it; its callback stores both
                // the label shown and the index that setCommit sends.
                DialogReportType dialogReportType = new DialogReportType(context, mSelectType, new DialogReportType.OnMyListener() {
                    @Override
                    public void selectTypeAction(int iType, String type) {
                        tvType.setText(type);
                        mSelectType = iType;
                    }
                });
                dialogReportType.show();
            }
        });

        //提交
        TextView btnCommit = findViewById(R.id.btnCommit);
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCommit();
            }
        });
    }

    // 上传图片队列
    private Handler handlerUpLoad = new Handler() {
        // Handles upload messages in order on the thread that created the activity, and sends one
        // upload request per queued image entry.
        @Override
        public void handleMessage(Message msg) {
            Map<String, Object> data = (Map<String, Object>) msg.obj;
            final Map<String, Object> tempMap = (Map<String, Object>) data.get("keymap");
            // A message without the "keymap" entry is dropped.
            if (tempMap != null) {
                String imgfile = tempMap.get("imgLocal").toString();
                HandlerThread his = new HandlerThread(context, true);
                his.setCallback(new HandlerThread.StatusCallback() {
                    @Override
                    public void ProcessStatusSuccess(JSONObject jsonResultObject) throws Exception {
                        // Only the first element of "data" is read. Its id becomes an Integer
                        // idServer, which setCommit needs before it will include the image.
                        JSONArray jsonArray = jsonResultObject.getJSONArray("data");
                        if (jsonArray.length() > 0) {
                            JSONObject jsonObj = (JSONObject) jsonArray.opt(0);
                            int id = jsonObj.getInt("id"); //服关器返回imgServerID
                            String url = jsonObj.getString("url");
                            if (tempMap != null) {
                                // The map is changed in place, so the grid cell and setCommit both
                                // see the new id, URL and status.
                                tempMap.put("idServer", id);
                                tempMap.put("imgServer", url);
                                tempMap.put("status", "1");
                            }
                            simpleAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void ProcessStatusError(int iStatus, int iSeq, String sErrText) {
                        // An empty error text shows no toast.
                        if (sErrText.length() > 0) {
                            CommonUtils.showShortToast(getBaseContext(), sErrText);
                        }
                        // On failure the status also becomes "1", so the spinner stops and
                        // setCommit is not held up. idServer stays "", so setCommit leaves this
                        // image out.
                        tempMap.put("status", "1");
                        simpleAdapter.notifyDataSetChanged();
                    }
                });
                // Sends the cache file path from imgLocal to the upload endpoint; the meaning of
                // the false flag and the type 4 depends on HandlerThread.
                his.requestWithType(false, "/api/user/upload", 4, imgfile);
            }
        }
    };

    /**
     * Shows one cell per list entry, followed by a trailing "add" cell while the list has fewer
     * than MAX_NUMS_IMAGE entries.
     */
    public class GridAdapter extends BaseAdapter {

        private Context mContext;
        private List mData;

        GridAdapter(Context context, List data) {
            mContext = context;
            mData = data;
        }

        @Override
        public int getCount() {
            // Example: 3 images give 4 cells, the last one for adding; 10 images give exactly 10
            // cells and no add cell.
            return mData.size() < MAX_NUMS_IMAGE ? mData.size() + 1 : MAX_NUMS_IMAGE;
        }

        @Override
        public Object getItem(int position) {
            // Returns no item and id 0; getView reads the list directly by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ItemViewTag viewTag;
            // Reused cells keep their ItemViewTag in the view's tag, so the child views are looked
            // up only once per inflated cell.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_report_upload, null);

                viewTag = new ItemViewTag(convertView, (ImageView) convertView.findViewById(R.id.image), (ImageView) convertView.findViewById(R.id.vPick),
                        (ImageView) convertView.findViewById(R.id.iv_camera), (TextView) convertView.findViewById(R.id.tv_cameraNum),
                        (ProgressBar) convertView.findViewById(R.id.pbWaitting));

                convertView.setTag(viewTag);
            } else {
                viewTag = (ItemViewTag) convertView.getTag();
            }
            // Positions inside the list show an image. The one position past its end is the add
            // cell, which only exists when getCount allowed it.
            if (position < mData.size()) {
                Map<String, Object> data = (Map<String, Object>) mData.get(position);
                String status = (String) data.get("status");
                // Loads the local cache file, not the server URL, without disk caching.
                Glide.with(mContext)
                        .load((String) data.get("imgLocal"))
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.NONE).
                        placeholder(R.drawable.product_default).
                        into(viewTag.mIcon);

                // The position is stored on the view, because the cell may be reused for another
                // position before it is clicked.
                viewTag.vPick.setTag(position);
                viewTag.vPick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = (Integer) v.getTag();
                        // Removing the entry makes every later entry one position lower, and the
                        // notify redraws their cells with the new positions.
                        mData.remove(pos);
                        GridAdapter.this.notifyDataSetChanged();
                    }
                });

                // The clicked position is read back from this tag, not from the captured variable,
                // because a recycled view is re-tagged on every bind.
                viewTag.mContentView.setTag(R.id.tag_glide_image_postion, position);
                viewTag.mContentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the server URL of every entry ("" for any without one), together
                        // with the tapped position, to the album viewer.
                        List<Map<String, String>> listData = new ArrayList<>();
                        for (int i = 0; i < listUploadImage.size(); i++) {
                            Map<String, String> mapData = new HashMap<>();
                            mapData.put("image", (String) (listUploadImage.get(i)).get("imgServer"));
                            listData.add(mapData);
                        }
                        Intent intent = new Intent(context, DisplayAlbumActivity.class);
                        intent.putExtra("pos", Integer.parseInt(v.getTag(R.id.tag_glide_image_postion).toString()));
                        intent.putExtra("AlbumData", (Serializable) listData);
                        startActivity(intent);
                    }
                });

                viewTag.tv_cameraNum.setVisibility(View.GONE);
                viewTag.iv_camera.setVisibility(View.GONE);
                viewTag.vPick.setVisibility(View.VISIBLE);
                viewTag.mIcon.setVisibility(View.VISIBLE);
                // The spinner shows only while the entry's status is still "0".
                viewTag.pbWaitting.setVisibility(status.equals("0") ? View.VISIBLE : View.GONE);
            } else {
                // The add cell opens the camera or gallery chooser. Its click listener replaces
                // any preview listener left over from a recycled image cell.
                viewTag.mContentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setAddImage();
                    }
                });

                viewTag.vPick.setTag(position);
                // Shows the number the next image would have. Example: with 3 images the text is
                // "(4/10)".
                viewTag.tv_cameraNum.setText("(" + (mData.size() + 1) + "/" + MAX_NUMS_IMAGE + ")");
                viewTag.tv_cameraNum.setVisibility(View.VISIBLE);
                viewTag.iv_camera.setVisibility(View.VISIBLE);
                viewTag.vPick.setVisibility(View.GONE);
                viewTag.mIcon.setVisibility(View.GONE);
                viewTag.pbWaitting.setVisibility(View.GONE);

            }

            return convertView;
        }

        /**
         * Holds the child views of a cell, so a recycled cell does not search its layout again.
         */
        class ItemViewTag {

            private View mContentView;
            private ImageView vPick;//选择框
            private ImageView mIcon;//图片
            private ImageView iv_camera;
            private TextView tv_cameraNum;
            private ProgressBar pbWaitting;

            /**
             * The parameter order is image, then pick icon; the call in getView passes R.id.image
             * and then R.id.vPick to match.
             */
            ItemViewTag(View mContentView, ImageView mIcon, ImageView vPick, ImageView iv_camera, TextView tv_cameraNum, ProgressBar pbWaitting) {
                this.mContentView = mContentView;
                this.vPick = vPick;
                this.mIcon = mIcon;
                this.iv_camera = iv_camera;
                this.tv_cameraNum = tv_cameraNum;
                this.pbWaitting = pbWaitting;
            }
        }
    }

    /**
     * Offers two choices from R.array.strUploadImage. Index 0 starts the camera and index 1 starts
     * the gallery picker, and both results come back through onActivityResult.
     */
    void setAddImage() {
        String[] imageType = getResources().getStringArray(R.array.strUploadImage);
        new AlertDialog.Builder(LiveReportActivity.this).setTitle(getString(R.string.IdCardAuth_LoadPicTitle)).setItems(imageType,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // 拍照
                            String imgPath = String.format(sTmpImage, takePhotoNum);
                            File tmpImage = new File(imgPath);
                            File pathCache = new File(tmpImage.getParent());
                            if (!pathCache.exists()) {
                                pathCache.mkdirs();
                            }
                            // Deletes any old file at this path, so a capture that writes nothing
                            // cannot reuse a stale image.
                            if (tmpImage.exists()) {
                                tmpImage.delete();
                            }
                            Intent intentTakePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The camera app writes the full-size photo to this file URI, and
                            // onActivityResult then reads it from the same path.
                            intentTakePhoto.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpImage));
                            startActivityForResult(intentTakePhoto, REQUEST_CODE_TAKE_PHTOT);
                        } else if (which == 1) {
                            // 相册
                            Intent intentAlbum = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intentAlbum, REQUEST_CODE_LOCAL_ALBUM);
                        }
                    }
                }).show();
    }

    /**
     * Checks, in this order, that a type was chosen, that at least one image was added and that no
     * upload is still running. Only then does it post the report, and it closes the screen on
     * success.
     */
    void setCommit() {
        // 判断选择类型
        if (mSelectType == -1) {
            CommonUtils.showShortToast(context, getString(R.string.LiveReport_NoTypeErrHint));
            return;
        }

        if (listUploadImage.size() <= 0) {
            CommonUtils.showShortToast(context, getString(R.string.LiveReport_NoImageErrHint));
            return;
        }
        // Any entry still at status "0" means an upload is running, so the report is not sent.
        boolean bIsEnd = true;
        for (int i = 0; i < listUploadImage.size(); i++) {
            if (!listUploadImage.get(i).get("status").equals("1")) {
                bIsEnd = false;
                break;
            }
        }
        if (!bIsEnd) {
            CommonUtils.showShortToast(context, getString(R.string.LiveReport_UploadErrHint));
            return;
        }

        // The error callback is empty, so on failure the screen stays open with everything the
        // user entered.
        HandlerThread his = new HandlerThread(this); //new一个对象
        his.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusSuccess(JSONObject jsonResultObject) {
                CommonUtils.showShortToast(LiveReportActivity.this, getString(R.string.LiveReport_CommitOkHint));
                //关闭界面
                finish();
            }

            @Override
            public void ProcessStatusError(int iStatus, int iErrCode, String sErrText) {
            }
        });

        JSONObject params = new JSONObject();
        try {
            params.put("roomid", mRoomId);
            // Example: a type chosen at index 0 is sent as 1.
            params.put("type", mSelectType + 1);
            params.put("description", edtContext.getText().toString().trim());

            JSONArray jsonArray1 = new JSONArray();
            for (int i = 0; i < listUploadImage.size(); i++) {
                Map<String, Object> lstData = listUploadImage.get(i);
                JSONObject jsonImgID = new JSONObject();
                // Entries whose upload failed still hold the empty string, so they are skipped and
                // only ids the server returned are sent.
                if (!(lstData.get("idServer") instanceof Integer)) {
                    continue;
                }
                jsonImgID.put("id", ((Integer) lstData.get("idServer")).intValue());
                jsonArray1.put(jsonImgID);
            }
            params.put("imageurls", jsonArray1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If building the parameters throws, the exception is only printed and the request still
        // goes out with whatever fields were already set.
        his.requestWithType(true, "/api/live/livereport", 1, params.toString());
    }
}
