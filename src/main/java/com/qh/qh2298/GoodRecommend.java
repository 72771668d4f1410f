/*
 * Shows a grid of product images received through the intent, lets the user mark each one as
 * chosen, and then either shares the chosen images or saves them as PNG files on external storage.
 * The list of string maps passed in is the shared selection state: its "isChose" value ("0" or
 * "1") is toggled by grid clicks and read back by both button handlers. Both handlers take each
 * chosen image's bitmap from the grid cell currently on screen, so a chosen item whose cell is
 * scrolled away is skipped on save and becomes an empty path on share. Sharing writes bitmaps to a
 * cache folder through ShareImageHelper, copies the title and link to the clipboard, and opens a
 * ShareDialog with the file paths; saving goes through saveBitmap.
 */
package com.qh.qh2298;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import androidx.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qh.qh2298.adpater.ImageAdapter;
import com.app.utils.CommonUtils;
import com.qh.widget.MyActivity;
import com.qh.widget.ShareDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sjj.permission.PermissionCallback;
import sjj.permission.model.Permission;
import sjj.permission.util.PermissionUtils;

/**
 * 选择商品图片进行分享或保存
 */
public class GoodRecommend extends MyActivity {

    /**
     * These three views are filled in by ButterKnife.bind in onCreate, so they are null before
     * that call.
     */
    @BindView(R.id.gridView)
    GridView gridView;
    @BindView(R.id.down)
    TextView down;
    @BindView(R.id.share)
    TextView share;

    /**
     * The same list object is handed to the adapter, so the "isChose" values changed by the click
     * listener are what the adapter draws; each map is also read for "image", which names the
     * saved file.
     */
    List<Map<String, String>> imageList;
    /**
     * Read from the "sUrl" extra; it is passed to the ShareDialog and also appended to the title
     * for the clipboard text.
     */
    String shareUrl;
    String title;
    /**
     * Rebuilt on every share click, so the images set on it belong only to that click.
     */
    private ShareDialog shareDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.good_recommend);
        // Must run before any use of gridView, down or share, which are null until bound here.
        ButterKnife.bind(this);
        setTitleText("");
        initMenu((ArrayList) null, (MyActivity.MenuCallback) null);
        // Missing extras leave these fields null; title and shareUrl are then passed on as null.
        shareUrl = getIntent().getStringExtra("sUrl");
        title = getIntent().getStringExtra("title");
        imageList = (List<Map<String, String>>) getIntent().getSerializableExtra("imageList");
        final ImageAdapter adapter = new ImageAdapter(imageList, this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Toggles the flag: "0" becomes "1", and any other value, such as "1", becomes
                // "0".
                if (imageList.get(i).get("isChose").equals("0"))
                    imageList.get(i).put("isChose", "" + 1);
                else imageList.get(i).put("isChose", "" + 0);
                // Redraws the grid so the adapter shows the new selection state.
                adapter.notifyDataSetChanged();
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tests only that the list has items; whether any are chosen is checked after the
                // files are written.
                if (GoodRecommend.this.imageList.size() > 0) {
                    shareDialog = new ShareDialog(GoodRecommend.this,
                            title,
                            getString(R.string.Share_ProductHint1),
                            "",
                            shareUrl,
                            ""
                    );
                    // The image files are written only from onGranted; onDenied just shows a
                    // toast.
                    PermissionUtils.requestPermissions(GoodRecommend.this,
                            new String[]{}, new PermissionCallback() {
                                @Override
                                public void onGranted(Permission permission) {
                                    List<String> imgBitmaps = new ArrayList<>();
                                    for(int i= 0;i<imageList.size();i++){
                                        if (imageList.get(i).get("isChose").equals("1")) {
                                            // getChildAt takes a position among the visible
                                            // children, so the adapter index is shifted by the
                                            // first visible position; for example, with position 4
                                            // first on screen, item 6 is child 2. Items off screen
                                            // give an index out of range and so a null cell.
                                            View cell = gridView.getChildAt(i - gridView.getFirstVisiblePosition());
                                            // An empty string is added when the cell is off screen
                                            // or its image has no bitmap yet, so the list size
                                            // counts chosen items, not files written.
                                            String path = cell == null ? "" : ShareImageHelper.saveShareImage((ImageView) cell.findViewById(R.id.image1), GoodRecommend.this,i);
                                            imgBitmaps.add(path);
                                        }
                                    }

                                    // At least one chosen item is needed to open the dialog.
                                    if (imgBitmaps.size()>0) {
                                        // The SDK level string is parsed as a number; at level 11
                                        // or above the title and link are copied joined with no
                                        // separator.
                                        if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
                                            ClipboardManager clip =
                                                    (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                            clip.setText(title + shareUrl); // 复制
                                            CommonUtils.showMessage(GoodRecommend.this, getString(R.string.share_copy_ok));
                                        } else {
                                            CommonUtils.showMessage(GoodRecommend.this, getString(R.string.share_unSupport_copy));
                                        }

                                        // Paths are attached only now, after the dialog was built,
                                        // since the files exist only after the loop above.
                                        shareDialog.setImages(imgBitmaps);
                                        shareDialog.show();
                                    } else {
                                        // Shown when nothing in the list is marked "1".
                                        Toast.makeText(GoodRecommend.this, "\u8bf7\u5148\u9009\u62e9\u8981\u5206\u4eab\u7684\u56fe\u7247", Toast.LENGTH_LONG).show();
                                    }
                                }

                                @Override
                                public void onDenied(Permission permission) {
                                    // Shown when the permission request is refused.
                                    Toast.makeText(GoodRecommend.this, "\u8bf7\u68c0\u67e5\u662f\u5426\u6709\u5b58\u50a8\u6743\u9650", Toast.LENGTH_LONG).show();
                                }
                            });
                } else {
                    Toast.makeText(GoodRecommend.this,"", Toast.LENGTH_LONG).show();
                }
            }
        });

        down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every chosen item whose cell is on screen and holds a bitmap is written out;
                // each write shows its own toast.
                for(int i= 0;i<imageList.size();i++){
                    if (imageList.get(i).get("isChose").equals("1")) {
                        View cell = gridView.getChildAt(i - gridView.getFirstVisiblePosition());
                        // Off-screen cells have no view to read a bitmap from, so they are
                        // skipped.
                        if (cell == null) continue;
                        ImageView imageView = (ImageView) cell.findViewById(R.id.image1);
                        BitmapDrawable bitmapDrawable = (BitmapDrawable)imageView.getDrawable();
                        if(bitmapDrawable!=null){
                            Bitmap bitmap = bitmapDrawable.getBitmap();
                            if(bitmap!=null){
                                // The item's "image" value becomes the file name, so two items
                                // with the same value write the same file.
                                saveBitmap(bitmap,imageList.get(i).get("image"));
                            }
                        }
                    }
                }
            }
        });

    }
    /**
     * 保存到sdcard指定路径
     *
     * @param bitmap
     * @param key
     */
    private void saveBitmap(Bitmap bitmap, String key) {
        // The file goes under DCIM/2298 on external storage, named from
        // CommonUtils.toFileName(key) with ".png" added.
        File savePath = new File(Environment.getExternalStorageDirectory() + "//DCIM//2298//", CommonUtils.toFileName(key) + ".png");
        // The parent folder is created on first use so the output stream can open the file.
        File file = new File(savePath.getParent());
        if (!file.exists()) {
            file.mkdirs();
        }
        // An older file with the same name is deleted first, so the new bitmap replaces it.
        if (savePath.exists()) savePath.delete();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(savePath);
            // PNG is lossless, so Bitmap.compress ignores the quality value 90 for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
            // The toast names the folder held in file, not the full file path.
            Toast.makeText(this, "\u56fe\u7247\u4fdd\u5b58\u5230\uff1a" + file,Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this,"", Toast.LENGTH_LONG).show();
        } finally {
            // Runs after the explicit close as well; fos is still null here when the stream could
            // not be opened.
            CommonUtils.closeQuietly(fos);
        }
    }

    /**
     * 把要分享的图片存为本地文件，返回文件路径；图片还未显示时返回空串
     */
    static class ShareImageHelper {
        /**
         * Returns "" when the view has no bitmap yet; otherwise writes share_<index>.png to the
         * 2298/cache folder and returns its path, so index 3 gives share_3.png and sharing the
         * same index again overwrites it.
         */
        static String saveShareImage(ImageView imageView, Context context, int index) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView.getDrawable();
            if (bitmapDrawable == null || bitmapDrawable.getBitmap() == null) {
                return "";
            }
            File savePath = new File(Environment.getExternalStorageDirectory() + "/2298/cache/", "share_" + index + ".png");
            File dir = new File(savePath.getParent());
            if (!dir.exists()) {
                dir.mkdirs();
            }
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(savePath);
                bitmapDrawable.getBitmap().compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                CommonUtils.closeQuietly(fos);
            }
            // The path is returned once the write has been attempted; a failure inside the try is
            // only printed.
            return savePath.getPath();
        }
    }
}
