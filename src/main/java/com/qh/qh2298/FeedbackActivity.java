/*
 * Collects feedback made of free text, picked images and an optional crash log, and posts it to
 * the server as "setUserComment". Each image taken with the camera or picked from the gallery is
 * added as a map to mapList, which GridAdapter shows directly, and is uploaded straight away
 * through handlerUpLoad; the URL the server returns is written back into that same map under
 * "url". setCommit reads only those URLs, so an image whose upload has not succeeded by then is
 * left out. Removing a cell deletes its map from the shared list, so its URL is never sent.
 */
package com.qh.qh2298;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.qh.common.AppConstants;
import com.app.utils.CommonUtils;
import com.app.utils.CrashHandler;
import com.app.utils.GlideUtils;
import com.app.utils.HandlerThread;
import com.qh.widget.MyActivity;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedbackActivity extends MyActivity {

    private GridView gridView;
    private CheckBox chkSelCompany;
    private boolean isSubmit = false;
    /**
     * Number of the next camera temp file; it only advances after a capture returns RESULT_OK.
     */
    private int takePhotoNum = 0;

    /**
     * Each entry holds "image" (file path or content URI string, used for display), and later
     * "url" and "updatefinish" once its upload ends.
     */
    private List<Map<String, String>> mapList;
    private GridAdapter simpleAdapter;//适配器
    private EditText et_content;

    private static final int REQUEST_CODE_TAKE_PHTOT = 0x0065;
    private static final int REQUEST_CODE_TAKE_PHTOT1 = 0x0066;
    private static final int IMAGE_MAX_SIZE = 1280;
    private static final int IMAGE_QUALITY = 75;
    /**
     * Format pattern filled with takePhotoNum, e.g. 2 gives <external
     * storage>/2298/cache/tmp2.jpg.
     */
    private String sTmpImage = Environment.getExternalStorageDirectory() + "/2298/cache/tmp%d.jpg";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback);

        gridView = (GridView) findViewById(R.id.gridView);
        chkSelCompany = (CheckBox) findViewById(R.id.chkSelCompany);

        TextView tvCommit = (TextView) findViewById(R.id.commit);
        tvCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCommit();
            }
        });

        initTitle("意见反馈");
        setTitleMenu(null, null);

        // The adapter keeps this same list reference, so adding to mapList and calling
        // notifyDataSetChanged is enough to refresh the grid.
        mapList = new ArrayList<Map<String, String>>();
        et_content = (EditText) findViewById(R.id.et_content);
        simpleAdapter =new GridAdapter(this,mapList);
        gridView.setAdapter(simpleAdapter);
    }


    /**
     * Reached from the grid's add cell; the result comes back through onActivityResult with one of
     * the two request codes.
     */
    void setAddImage() {
        new AlertDialog.Builder(FeedbackActivity.this).setTitle(getString(R.string.IdCardAuth_LoadPicTitle)).setItems(R.array.strUploadImage,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {// 拍照
                            // Uses takePhotoNum without incrementing it; onActivityResult formats
                            // the same number before incrementing, so both refer to the same file.
                            // After a cancelled capture the number stays, and the next attempt
                            // deletes and reuses that file.
                            String sFileName = String.format(sTmpImage, takePhotoNum);
                            File file = new File(sFileName);
                            // The camera app writes into this directory, so it must exist before
                            // the intent is sent.
                            File parentDirectory = new File(file.getParent());
                            if (!parentDirectory.exists())
                                parentDirectory.mkdirs();
                            if (file.exists()) {
                                file.delete();
                            }
                            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                            // With EXTRA_OUTPUT the photo is written to the file, which is why the
                            // result intent's data is not read for camera results.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                            startActivityForResult(intent, REQUEST_CODE_TAKE_PHTOT);

                        } else if (which == 1) {// 图库
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, REQUEST_CODE_TAKE_PHTOT1);
                        }
                    }
                }).show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_TAKE_PHTOT) {
                // Reads the file of the capture just finished, then advances the counter: with
                // takePhotoNum 0 this uses tmp0.jpg and the next capture uses tmp1.jpg.
                String sFileName = String.format(sTmpImage, takePhotoNum++);
                Map<String, String> mapItem = new HashMap<String, String>();
                mapItem.put("image", sFileName);
                // The cell is shown before decoding, so if the bitmap cannot be loaded the image
                // still appears but never gets a URL and is not submitted.
                mapList.add(mapItem);
                simpleAdapter.notifyDataSetChanged();
                Bitmap iconBitmap = CommonUtils.loadBitmapWithExif(sFileName, IMAGE_QUALITY, IMAGE_MAX_SIZE);
                if (iconBitmap != null) {
                    Map<String, Object> keymap = new HashMap<String, Object>();
                    keymap.put("bitmap", iconBitmap);
                    keymap.put("keymap", mapItem);
                    // The message carries the same map instance that sits in mapList, so the
                    // upload callback can store the URL on the entry the grid shows.
                    Message message = handlerUpLoad.obtainMessage(1, keymap);
                    handlerUpLoad.sendMessage(message);
                }

            } else if (requestCode == REQUEST_CODE_TAKE_PHTOT1) {
                if (data != null) {
                    // The content URI string is only for display; decoding needs a file path,
                    // resolved below, and a null path means no upload for this entry.
                    String sFileName = data.getData().toString();
                    // Gallery picks are accepted while fewer than six entries exist; otherwise
                    // only a toast is shown.
                    if (mapList.size() < 6) {
                        Map<String, String> mapItem = new HashMap<String, String>();
                        mapItem.put("image", sFileName);
                        mapList.add(mapItem);
                        simpleAdapter.notifyDataSetChanged();

                        Uri mImageCaptureUri = data.getData();
                        String imgPath = CommonUtils.queryImagePath(this, mImageCaptureUri);
                        Bitmap iconBitmap = imgPath == null ? null : CommonUtils.loadBitmapWithExif(imgPath, IMAGE_QUALITY, IMAGE_MAX_SIZE);
                        if (iconBitmap != null) {
                            Map<String, Object> keymap = new HashMap<String, Object>();
                            keymap.put("bitmap", iconBitmap);
                            keymap.put("keymap", mapItem);
                            Message message = handlerUpLoad.obtainMessage(1, keymap);
                            handlerUpLoad.sendMessage(message);
                        }
                    } else {
                        CommonUtils.showShortToast(this, "最多上传五张图片");
                    }
                }
            }
        }
    }

    /**
     * Validates the form, builds the JSON body and sends it; on success the screen closes, on
     * error a non-empty message is toasted.
     */
    void setCommit()
    {
        HandlerThread seldata = new HandlerThread(this);
        seldata.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusError(int ErrorId, int ErrorCode, String ErrorMsg) {
                if (ErrorMsg.length() > 0) {
                    CommonUtils.showLongToast(FeedbackActivity.this, ErrorMsg);
                }
            }

            @Override
            public void ProcessStatusSuccess(JSONObject json) {
                CommonUtils.showShortToast(FeedbackActivity.this, "提交反馈成功");
                finish();//结束当前页面
            }
        });
        // Rejected only when text, images and the crash-log box are all empty; an image counts
        // here even if its upload has not produced a URL.
        if (et_content.getText().toString().trim().length() == 0 && mapList.size() == 0 && !chkSelCompany.isChecked()) {
            CommonUtils.showShortToast(this, "请填写您要反馈的数据");
        } else {
            JSONObject jsonPostText = new JSONObject();
            try {
                jsonPostText.put("type", "功能需求");
                jsonPostText.put("contact", AppConstants.userContact);
                // Text is URL-encoded as UTF-8 before going into the JSON, and the crash log below
                // is encoded the same way.
                jsonPostText.put("content", URLEncoder.encode(et_content.getText().toString().trim(), "UTF-8"));
                if (chkSelCompany.isChecked()) jsonPostText.put("error", URLEncoder.encode(CrashHandler.getInstance().getCrashLog(), "UTF-8"));
                JSONArray jarray = new JSONArray();
                // Only entries whose upload stored a non-empty "url" are listed; pending or failed
                // uploads are skipped.
                for (int i = 0; i < mapList.size(); i++) {
                    String url = mapList.get(i).get("url");

                    if (url != null && url.length() > 0) {
                        JSONObject jsonImg = new JSONObject();
                        jsonImg.put("imgUrl", url);
                        jarray.put(jsonImg);
                    }
                }
                jsonPostText.put("imageList", jarray);
            } catch (Exception e) {
                e.printStackTrace();
            }

            seldata.request(true, "setUserComment", jsonPostText.toString());
        }

    }

    /**
     * Created without a Looper, so it runs on the looper of the thread that constructs the
     * activity; the upload request is made when the message is handled, after onActivityResult has
     * returned.
     */
    private Handler handlerUpLoad = new Handler() {
        @Override
        public void handleMessage(Message message) {
            Map<String, Object> map = (Map<String, Object>) message.obj;
            final Bitmap bitmap = (Bitmap) map.get("bitmap");
            final Map<String, String> tempMap = (Map<String, String>) map.get("keymap");

            HandlerThread seldata = new HandlerThread(FeedbackActivity.this, true);
            seldata.setCallback(new HandlerThread.StatusCallback() {
                @Override
                public void ProcessStatusError(int ErrorId, int ErrorCode, String ErrorMsg) {
                    // A failed upload marks the entry finished but stores no "url", so setCommit
                    // leaves it out.
                    tempMap.put("updatefinish", "1");

                }

                @Override
                public void ProcessStatusSuccess(JSONObject json) throws Exception {
                    // The server's URL arrives URL-encoded under returnData.url and is decoded
                    // before being stored.
                    JSONObject jsonData = json.getJSONObject("returnData");
                    String strUrl = URLDecoder.decode(jsonData.getString("url"), "UTF-8");
                    if (tempMap != null) {
                        tempMap.put("url", strUrl);
                        tempMap.put("updatefinish", "1");
                    }
                }
            });

            JSONObject jsonPostImage = new JSONObject();
            try {
                String photoStr = CommonUtils.bitmapToBase64(bitmap);
                // The bitmap is recycled right after encoding and not used again, so this must
                // stay after bitmapToBase64; if encoding throws, the request goes out with no
                // "data".
                bitmap.recycle();
                jsonPostImage.put("data", photoStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            seldata.request(true, "setUploadImage", jsonPostImage.toString());
        }
    };

    /**
     * Shows one cell per image plus a trailing add cell while fewer than five images exist.
     */
    public class GridAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater mInflater; // 实例化这个布局

        /**
         * mData is the activity's mapList itself, so removals here also change what setCommit
         * submits.
         */
        GridAdapter(Context mContext, List mData) {
            this.mContext = mContext;
            this.mInflater = LayoutInflater.from(mContext);
            this.mData = mData;
        }

        private List mData;//数据源

        class ItemViewTag {
            private View mContentView;
            private ImageView mIcon;
            private ImageView vPick;
            private ImageView iv_camera;
            private TextView tv_cameraNum;

            ItemViewTag(View view, ImageView icon, ImageView vpi, ImageView iv_camera1, TextView tv_cameraNum1) {
                this.mContentView = view;
                this.vPick = vpi;
                this.mIcon = icon;
                this.iv_camera = iv_camera1;
                this.tv_cameraNum = tv_cameraNum1;
            }
        }

        /**
         * E.g. two images give three cells, the last being the add cell; with five images there
         * are five cells and no add cell.
         */
        @Override
        public int getCount() {
            // 未满五张时多出一格用于添加图片
            if (mData.size() < 5) {
                return mData.size() + 1;
            } else {
                return 5;
            }

        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        // 创建View方法
        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells keep their child views in an ItemViewTag, so lookups happen only when
            // a cell is first inflated.
            ItemViewTag viewTag;
            Object temp;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_idea, null);
                viewTag = new ItemViewTag(convertView, (ImageView) convertView.findViewById(R.id.image), (ImageView) convertView.findViewById(R.id.vPick), (ImageView) convertView.findViewById(R.id.iv_camera), (TextView) convertView.findViewById(R.id.tv_cameraNum));
                convertView.setTag(viewTag);
            } else {
                viewTag = (ItemViewTag) convertView.getTag();
            }

            if (position < mData.size()) {
                temp = ((Map) mData.get(position)).get("image");
                GlideUtils.loadWithDefault(mContext, (String) temp, viewTag.mIcon);

                // The position is stored on the view and read at click time; removal triggers
                // notifyDataSetChanged, which rebinds the cells and refreshes these tags. E.g.
                // removing index 1 of three makes the old index 2 become 1.
                viewTag.vPick.setTag(position);
                viewTag.vPick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        int index = (Integer) arg0.getTag();
                        mData.remove(index);
                        notifyDataSetChanged();
                    }
                });
                // An empty listener replaces the add-image listener a recycled add cell may still
                // carry, so tapping an image does not open the picker.
                viewTag.mContentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                    }
                });
                viewTag.tv_cameraNum.setVisibility(View.GONE);
                viewTag.iv_camera.setVisibility(View.GONE);
                viewTag.vPick.setVisibility(View.VISIBLE);
                viewTag.mIcon.setVisibility(View.VISIBLE);
            } else {
                viewTag.mContentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        setAddImage();
                    }
                });

                // Shows the slot number being added, e.g. two images give "(3/5)".
                viewTag.tv_cameraNum.setText("(" + (mData.size() + 1) + "/5)");
                viewTag.tv_cameraNum.setVisibility(View.VISIBLE);
                viewTag.iv_camera.setVisibility(View.VISIBLE);
                viewTag.vPick.setVisibility(View.GONE);
                viewTag.mIcon.setVisibility(View.GONE);
            }


            return convertView;

        }

    }

}
