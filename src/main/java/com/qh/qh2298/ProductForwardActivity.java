/*
 * Lets the user review up to five product images, copy the product text and link, save the chosen
 * images to the gallery, or join them into one watermarked picture to share. Intent extras fill
 * mapImageList, and grid taps toggle each entry's "isChose" flag while mirroring the choice into
 * mapImageSel in tap order. The Download and Share buttons start OkHttp downloads whose callbacks
 * post to handlerDown, which tracks a per-image "status" ("0" pending, "1" done, "-1" failed).
 * When every image is done, handlerDown either shows a toast or calls doneAndPreviewAllImage.
 * bShare tells handlerDown which list to update, so each button sets it before starting any
 * download.
 */
package com.qh.qh2298;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.app.utils.CommonUtils;
import com.app.utils.GlideUtils;
import com.qh.widget.BaseListAdapter;
import com.qh.widget.DialogWaitting;
import com.qh.widget.MyActivity;
import com.qh.widget.NoScrollGridView;
import com.qh.widget.ShareDialog;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ProductForwardActivity extends MyActivity
{
    /**
     * Every entry must already hold "image" and "isChose" ("1" chosen, "0" not), because both are
     * read with no null check; the Download button adds "status".
     */
    private List<Map<String, String>> mapImageList;                                  //原始图片列表
    /**
     * Entries are in tap order and start with only "image"; Share adds "local" and "status". The
     * list may also hold one extra entry whose "image" is "2131231354" and which has no file.
     */
    private List<Map<String, String>> mapImageSel;                                   //选中图片列表
    private EditText edtProductSpec = null;
    private DialogWaitting dialogWaitting = null;                                    //等待窗口
    /**
     * handlerDown reads this on every message, so it must match the button whose downloads are
     * still running.
     */
    private boolean bShare = false;                                                  //是分享还是下载
    /**
     * Appended after the product-link label in both clipboard paths, the Copy button and the share
     * composition.
     */
    private String sUrl;                                                             //商品链接

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_forward);

        initTitle(R.string.Title_ProductForward);
        setTitleMenu(null, null);

        mapImageSel = new ArrayList<>();

        GridView gvList = (NoScrollGridView) findViewById(R.id.gridView);
        TextView btnDown = (TextView) findViewById(R.id.down);
        TextView btnShare = (TextView) findViewById(R.id.share);
        edtProductSpec = (EditText) findViewById(R.id.edtProductSpec);

        String sTitle = getIntent().getStringExtra("title");
        sUrl = getIntent().getStringExtra("sUrl");
        mapImageList = (List<Map<String, String>>) getIntent().getSerializableExtra("imageList");
        List<Map<String, String>> mapSpecList = (List<Map<String, String>>) getIntent().getSerializableExtra("specList");
        // Keeps only the first five images, so at most five can be chosen; with the extra entry
        // mapImageSel never exceeds six, which matches the six cell positions in
        // doneAndPreviewAllImage.
        if (mapImageList.size() > 5) mapImageList.subList(5, mapImageList.size()).clear();

        // Builds the title, then one "name：value" line per spec with no trailing newline. Example:
        // title "Cup" with specs Color/Red and Size/L gives "Cup\nColor：Red\nSize：L".
        StringBuilder stringBuffer = new StringBuilder(sTitle + "\n");
        for (int i = 0; i < mapSpecList.size(); i++)
        {
            stringBuffer.append(mapSpecList.get(i).get("name")).append("：").append(mapSpecList.get(i).get("value"));
            if (i < mapSpecList.size() - 1) stringBuffer.append("\n");
        }
        edtProductSpec.setText(stringBuffer);

        ((TextView) findViewById(R.id.tvCopySpec)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the current text box contents, so edits made by the user are included,
                // followed by the link label and the URL.
                if (clipboard != null) clipboard.setText(edtProductSpec.getText() + "\n" + getString(R.string.ProductForward_ProductLink) + sUrl);
                CommonUtils.showShortToast(ProductForwardActivity.this, getString(R.string.ProductForward_CopyHint));
            }
        });

        final MyGridViewAdapter adapter = new MyGridViewAdapter(this, mapImageList);
        gvList.setAdapter(adapter);
        gvList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Any flag other than "0" counts as chosen and is cleared. The matching
                // mapImageSel entry is found by URL, searching from the end, and only the first
                // match is removed.
                if (!mapImageList.get(position).get("isChose").equals("0"))
                {
                    mapImageList.get(position).put("isChose", "0");
                    for (int i = mapImageSel.size() - 1; i >= 0; i--)
                        if (mapImageSel.get(i).get("image").equals(mapImageList.get(position).get("image")))
                        {
                            mapImageSel.remove(i);
                            break;
                        }
                }
                else
                {
                    // Appending keeps tap order; the first entry later becomes the top-left cell
                    // and sets the cell size for the whole picture.
                    mapImageList.get(position).put("isChose", "1");
                    Map<String, String> map = new HashMap<>();
                    map.put("image", mapImageList.get(position).get("image"));
                    mapImageSel.add(map);
                }
                adapter.notifyDataSetChanged();

                // Recounts the chosen images so the extra "2131231354" entry is present only when
                // the count is 3 or 5, filling the last cell of a 2x2 or 3x2 grid. Example:
                // choosing a third image with no extra present appends it, and choosing a fourth
                // finds it and removes it.
                int nNum = 0;
                for (int i = 0; i < mapImageList.size(); i++) if (mapImageList.get(i).get("isChose").equals("1")) nNum++;
                if (nNum > 0)
                {
                    boolean bHasLogo = false;
                    for (int i = mapImageSel.size() - 1; i >= 0; i--)
                        if (mapImageSel.get(i).get("image").equals("2131231354"))
                        {
                            bHasLogo = true;
                            // At 3 or 5 an existing extra entry is kept, so it is never added
                            // twice.
                            if (nNum == 3 || nNum == 5) break;

                            mapImageSel.remove(i);
                            break;
                        }
                    if (nNum == 3 || nNum == 5)
                    {
                        if (!bHasLogo)
                        {
                            Map<String, String> map = new HashMap<>();
                            map.put("image", "2131231354");
                            mapImageSel.add(map);
                        }
                    }
                }
            }
        });

        btnDown.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Download mode works on mapImageList and its "isChose" flags rather than on
                // mapImageSel.
                bShare = false;

                int nNum = 0;
                for (int i = 0; i < mapImageList.size(); i++)
                    if (mapImageList.get(i).get("isChose").equals("1"))
                    {
                        nNum++;
                        // Every chosen image is marked pending before its reply can be handled.
                        // Replies reach handlerDown through the main thread only after this click
                        // handler returns, so the completion check sees the whole batch.
                        mapImageList.get(i).put("status", "0");

                        // The file name is the MD5 hex of the URL, so the same image always maps
                        // to the same file and a repeat download overwrites it.
                        String sLocal = Environment.getExternalStorageDirectory() + "//DCIM//2298//" + CommonUtils.md5Hex(mapImageList.get(i).get("image")) + ".jpg";
                        downloadSingleImage(mapImageList.get(i).get("image"), sLocal);
                    }

                // The wait dialog opens only when downloads were started; with nothing chosen, a
                // toast is shown instead.
                if (nNum > 0)
                {
                    if (dialogWaitting == null) dialogWaitting = DialogWaitting.create(ProductForwardActivity.this);
                    dialogWaitting.setCanceledOnTouchOutside(false);
                    dialogWaitting.setHint(getString(R.string.ProductForward_DownWaitHint));
                    dialogWaitting.show();
                }
                else CommonUtils.showShortToast(ProductForwardActivity.this, getString(R.string.ProductForward_NoSelImage));
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Share works on mapImageSel, so the order of the composed picture follows the
                // order of the taps.
                if (mapImageSel.size() > 0)
                {
                    bShare = true;
                    int nNum = 0;
                    for (int i = mapImageSel.size() - 1; i >= 0; i--)
                    {
                        // The extra entry needs no file, so it is marked done at once and never
                        // downloaded.
                        if (mapImageSel.get(i).get("image").equals("2131231354"))
                        {
                            mapImageSel.get(i).put("status", "1");
                            continue;
                        }

                        // Uses a gallery copy if one exists, otherwise a cached copy (MD5 name
                        // with no extension). Only when neither exists is a download queued into
                        // the cache path with status "0" and counted in nNum.
                        String sLocal = Environment.getExternalStorageDirectory() + "//DCIM//2298//" + CommonUtils.md5Hex(mapImageSel.get(i).get("image")) + ".jpg";
                        mapImageSel.get(i).put("local", sLocal);
                        mapImageSel.get(i).put("status", "1");
                        if (!new File(sLocal).exists())
                        {
                            sLocal = Environment.getExternalStorageDirectory() + "/2298/cache/" + CommonUtils.md5Hex(mapImageSel.get(i).get("image"));
                            mapImageSel.get(i).put("local", sLocal);
                            mapImageSel.get(i).put("status", "1");
                            if (!new File(sLocal).exists())
                            {
                                sLocal = Environment.getExternalStorageDirectory() + "/2298/cache/" + CommonUtils.md5Hex(mapImageSel.get(i).get("image"));
                                mapImageSel.get(i).put("local", sLocal);
                                mapImageSel.get(i).put("status", "0");

                                downloadSingleImage(mapImageSel.get(i).get("image"), sLocal);
                                nNum++;
                            }
                        }
                    }

                    // If nothing was queued, every file is already local and the picture is
                    // composed right away.
                    if (nNum > 0)
                    {
                        if (dialogWaitting == null) dialogWaitting = DialogWaitting.create(ProductForwardActivity.this);
                        dialogWaitting.setCanceledOnTouchOutside(false);
                        dialogWaitting.setHint(getString(R.string.ProductForward_DownWaitHint));
                        dialogWaitting.show();
                    }
                    else doneAndPreviewAllImage();
                }
                else CommonUtils.showShortToast(ProductForwardActivity.this, getString(R.string.ProductForward_NoShareImage));
            }
        });
    }

    /**
     * Builds a new client for each call with a 10 s connect and 15 s read timeout, and runs the
     * request on OkHttp's own thread. Every outcome ends in exactly one message to handlerDown:
     * what 1 on success or -1 on failure, with obj set to the URL so the handler can find the
     * entry.
     */
    private void downloadSingleImage(final String sUrl, final String sLocal)
    {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(15, TimeUnit.SECONDS)
                .connectTimeout(10, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder().get().url(sUrl).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = Message.obtain();
                msg.what = -1;
                msg.obj = sUrl;
                handlerDown.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream is = response.body().byteStream();
                // Decoding and then re-encoding as JPEG at quality 100 stores any format the
                // decoder accepts as a JPEG. A null bitmap means the body could not be decoded and
                // is reported as a failure.
                Bitmap bm = BitmapFactory.decodeStream(is);
                response.body().close();

                if (bm != null)
                {
                    File file = new File(sLocal);
                    // Creates the target folder the first time a download writes into it.
                    if (!file.getParentFile().exists()) file.getParentFile().mkdirs();

                    FileOutputStream out = null;
                    try
                    {
                        out = new FileOutputStream(sLocal);
                        bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                        out.close();

                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = sUrl;
                        // The success message goes out before the media-scan broadcast, which is
                        // what makes the saved file appear in the device gallery.
                        handlerDown.sendMessage(msg);

                        //设置广播图库
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(file.getPath()))));
                    }
                    catch(Exception e)
                    {
                        // A failed write closes the stream and is reported as -1, so the batch
                        // ends with an error toast instead of waiting forever.
                        CommonUtils.closeQuietly(out);
                        e.printStackTrace();
                        Message msg = Message.obtain();
                        msg.what = -1;
                        msg.obj = sUrl;
                        handlerDown.sendMessage(msg);
                    }
                }
                else
                {
                    Message msg = Message.obtain();
                    msg.what = -1;
                    msg.obj = sUrl;
                    handlerDown.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Created on the main thread, so messages run there and can touch the lists and the dialog
     * without locking. Each message updates the first entry with a matching URL, then scans the
     * list. The scan stops at the first "0" (keep waiting) or "-1" (error), so a failure behind a
     * pending entry is reported only after that entry finishes.
     */
    private Handler handlerDown = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            boolean bAllDown = true;

            String sUrl = (String) msg.obj;
            if (!bShare)
            {
                boolean bError = false;

                for (int i = 0; i < mapImageList.size(); i++) if (mapImageList.get(i).get("image").equals(sUrl))
                {
                    if (msg.what == 1) mapImageList.get(i).put("status", "1");
                    else mapImageList.get(i).put("status", "-1");
                    break;
                }

                // Only chosen entries are checked. If none is pending or failed, bAllDown stays
                // true and the batch counts as finished.
                for (int i = 0; i < mapImageList.size(); i++)
                    if (mapImageList.get(i).get("isChose").equals("1"))
                    {
                        if (mapImageList.get(i).get("status").equals("0"))
                        {
                            bAllDown = false;
                            break;
                        }
                        else if (mapImageList.get(i).get("status").equals("-1"))
                        {
                            bError = true;
                            bAllDown = false;
                            break;
                        }
                        else bAllDown = true;
                    }

                // The success toast adds the gallery subfolder path; the dialog is dismissed but
                // kept for reuse by the next download.
                if (!bError && bAllDown)
                {
                    CommonUtils.showShortToast(ProductForwardActivity.this, getString(R.string.ProductForward_DownlaodOkHint) + "/DCIM/2298/");
                    dialogWaitting.dismiss();
                }
                else if (bError)
                {
                    CommonUtils.showShortToast(ProductForwardActivity.this, getString(R.string.ProductForward_DownlaodErrHint));
                    dialogWaitting.dismiss();
                }
            }
            else
            {
                boolean bError = false;
                // Includes the extra entry, which Share already marked "1", so it never holds up
                // completion.
                for (int i = 0; i < mapImageSel.size(); i++) if (mapImageSel.get(i).get("image").equals(sUrl))
                {
                    if (msg.what == 1) mapImageSel.get(i).put("status", "1");
                    else mapImageSel.get(i).put("status", "-1");
                    break;
                }

                for (int i = 0; i < mapImageSel.size(); i++)
                {
                    if (mapImageSel.get(i).get("status").equals("0"))
                    {
                        bAllDown = false;
                        break;
                    }
                    else if (mapImageSel.get(i).get("status").equals("-1"))
                    {
                        bError = true;
                        bAllDown = false;
                        break;
                    }
                    else bAllDown = true;
                }

                // The dialog is cleared here so the next Share or Download creates a new one.
                if (!bError && bAllDown)
                {
                    if (dialogWaitting != null)
                    {
                        dialogWaitting.dismiss();
                        dialogWaitting = null;
                    }
                    doneAndPreviewAllImage();
                }
                else if (bError)
                {
                    if (dialogWaitting != null)
                    {
                        dialogWaitting.dismiss();
                        dialogWaitting = null;
                    }
                    CommonUtils.showShortToast(ProductForwardActivity.this, getString(R.string.ProductForward_DownlaodErrHint));
                }
            }
        }
    };

    /**
     * Grid size follows the number of entries n: n ≥ 5 gives 3 columns, n ≤ 1 gives 1, otherwise
     * 2; n ≥ 3 gives 2 rows, otherwise 1. Examples: n=2 gives 2x1, n=4 gives 2x2, n=6 gives 3x2.
     */
    private void doneAndPreviewAllImage()
    {
        int nCol = 2;
        int nRow = 2;
        if (mapImageSel.size() >= 5) nCol = 3;
        else if (mapImageSel.size() <= 1) nCol = 1;
        if (mapImageSel.size() >= 3) nRow = 2;
        else nRow = 1;

        try
        {
            // The first image's width sets the size of every cell, and each cell is treated as a
            // square of that width; image heights are not used for the layout.
            FileInputStream fis = new FileInputStream(mapImageSel.get(0).get("local"));
            Bitmap bmSrc = BitmapFactory.decodeStream(fis);
            fis.close();
            int nWidth = bmSrc.getWidth();

            // 每张图片宽度相同，图片之间间隔10像素
            int nTotalWidth = nWidth * nCol + (nCol - 1) * 10;
            // Example: with width 800 and six entries, the canvas is 800*3+2*10 = 2420 wide and
            // 800*2+10 = 1610 high.
            int nHeight = nWidth * nRow + (nRow - 1) * 10;

            // The watermark is centered over each downloaded image, using the first image's width
            // and height for the offset.
            Bitmap bmMark = BitmapFactory.decodeResource(getResources(), R.drawable.mark_2298com);
            Bitmap bitmap = Bitmap.createBitmap(nTotalWidth, nHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint mPaint = new Paint();
            mPaint.setColor(getResources().getColor(R.color.white));
            mPaint.setStyle(Paint.Style.FILL);
            // A white fill covers the 10-pixel gaps and any part of a cell that an image does not
            // reach.
            canvas.drawRect(0, 0, nTotalWidth, nHeight, mPaint);
            for (int i = 0; i < mapImageSel.size(); i++)
            {
                // Cell origins with cell width w: index 1 at (w+10, 0). With exactly four entries,
                // index 2 is at (0, w+10) and index 3 at (w+10, w+10), forming a 2x2 grid.
                // Otherwise index 2 is the third top cell, and indexes 3 to 5 fill the second row.
                // Example: w=800, index 5 is at (1620, 810).
                int nX = 0;
                int nY = 0;
                if (i == 1) nX = nWidth + 10;
                if (i == 2)
                {
                    if (mapImageSel.size() == 4) {nX = 0; nY = nWidth + 10;}
                    else {nX = nWidth * 2 + 10 * 2; nY = 0;}
                }
                if (i == 3)
                {
                    if (mapImageSel.size() == 4) {nX = nWidth + 10; nY = nWidth + 10;}
                    else {nX = 0; nY = nWidth + 10;}
                }
                if (i == 4) {nX = nWidth + 10; nY = nWidth + 10;}
                if (i == 5) {nX = nWidth * 2 + 10 * 2; nY = nWidth + 10;}

                if (i == 0)
                {
                    // Index 0 reuses the bitmap already decoded for sizing, so it is not read
                    // twice.
                    canvas.drawBitmap(bmSrc, nX, nY, null);
                    canvas.drawBitmap(bmMark, nX + (bmSrc.getWidth() - bmMark.getWidth()) / 2, nY + (bmSrc.getHeight() - bmMark.getHeight()) / 2, null);
                }
                else
                {
                    if (mapImageSel.get(i).get("image").equals("2131231354"))
                    {
                        // The extra "2131231354" entry is drawn as the logo_qdhc drawable with no
                        // watermark.
                        Bitmap bmLogo = BitmapFactory.decodeResource(getResources(), R.drawable.logo_qdhc);
                        canvas.drawBitmap(bmLogo, nX, nY, null);
                    }
                    else
                    {
                        fis = new FileInputStream(mapImageSel.get(i).get("local"));
                        Bitmap bmTemp = BitmapFactory.decodeStream(fis);
                        fis.close();
                        canvas.drawBitmap(bmTemp, nX, nY, null);
                        canvas.drawBitmap(bmMark, nX + (bmSrc.getWidth() - bmMark.getWidth()) / 2, nY + (bmSrc.getHeight() - bmMark.getHeight()) / 2, null);
                    }
                }
            }

            // A fixed file name, so each composition overwrites the last one; it is saved as JPEG
            // at quality 85.
            String sPath = Environment.getExternalStorageDirectory() + "/2298/cache/tmpDone.jpg";
            File file = new File(sPath);
            if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
            FileOutputStream fos = new FileOutputStream(sPath);
            // The finally block closes the output stream even if compress throws.
            try
            {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
                fos.flush();
            }
            finally
            {
                fos.close();
            }

            // Copies the product text and link to the clipboard just before opening the share
            // dialog with the composed image path.
            if (CommonUtils.fileExists(sPath))
            {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) clipboard.setText(edtProductSpec.getText() + "\n" + getString(R.string.ProductForward_ProductLink) + sUrl);
                new ShareDialog(ProductForwardActivity.this, "", "", "", "", sPath).show();
            }
            else CommonUtils.showShortToast(this, getString(R.string.ProductForward_DoneErrHint));
        }
        catch(Exception e)
        {
            // Any failure, such as a missing local file or a decode that returns null and then
            // fails on getWidth, ends in the same error toast.
            e.printStackTrace();
            CommonUtils.showShortToast(this, getString(R.string.ProductForward_DoneErrHint));
        }
    }

    /**
     * mList is the activity's own mapImageList, so after a flag is changed, notifyDataSetChanged
     * redraws the selection state.
     */
    public class MyGridViewAdapter extends BaseListAdapter
    {
        MyGridViewAdapter(Context context, List<Map<String, String>> data)
        {
            super(context, data);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            View view = convertView;
            // Recycled rows are reused; the image and selected state are reset on every call, so
            // nothing left over from an old row shows.
            if (view == null) view = LayoutInflater.from(mContext).inflate(R.layout.item_goods_forward, null);

            ImageView imageView = view.findViewById(R.id.ivImage);
            GlideUtils.loadWithDefault(mContext, mList.get(position).get("image"), imageView);

            // The selected state is true only for "isChose" equal to "1", matching the flag that
            // the click handler and the Download button test.
            view.findViewById(R.id.viewPack).setSelected(mList.get(position).get("isChose").equals("1"));

            return view;
        }
    }
}
