/*
 * Shows a full-width, bottom-aligned picker where the buyer sets a piece count for each color and
 * size of one product, then sends those counts to the cart or, for a dealer, clears the listed
 * cart items first and then adds. The constructor inflates the layout and wires the buttons, then
 * displayProductInfor collects the colors from listAttrib, builds the color rows and tabs and
 * sizes the panels. Selecting a color sets sCurColor, which filters the size list and every
 * per-size lookup. Count changes are written as "numsBuy" strings into the row maps of the list
 * passed in, and the whole list is then handed back through mListener. After each count change the
 * total, the tier price and the color badges are recomputed.
 */
package com.qh.qh2298.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.android.material.tabs.TabLayout;
import com.qh.common.AppConstants;
import com.qh.qh2298.MyApplication;
import com.qh.qh2298.ProductDetailFragmentActivity;
import com.qh.qh2298.R;
import com.qh.qh2298.ShoppingCartActivity;
import com.app.utils.CommonUtils;
import com.app.utils.GlideUtils;
import com.app.utils.HandlerThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogProductAttrSelect extends Dialog {

    /**
     * Color TextViews get view ids 100 + index in AddColorList; updateColorButtonStatus finds them
     * by that id and OnClickAttrColor subtracts the same base to recover the index, so all three
     * must agree.
     */
    private static final int PRODUCT_START_ID_COLOR = 100;
    /**
     * Padding, height and gaps below are in dp and pass through CommonUtils.dpToPx before use.
     */
    private static final int COLOR_BUTTON_PADDING = 5;
    private static final int COLOR_ITEM_HEIGHT = 30;
    private static final int COLOR_ITEM_DIV_HOR = 8;
    private static final int COLOR_ITEM_DIV_VER = 8;
    private static final int COLOR_MAX_LINES = 4;
    /**
     * Fixed part of the top gap in dp that displayProductInfor counts when working out the space
     * left for the size list.
     */
    private static final int DIALOG_TOP_MARGINS_MIN = 75;
    /**
     * Largest empty gap in dp allowed above the dialog; when more space than this is left, the
     * size panel is stretched to take up the surplus.
     */
    private static final int DIALOG_TOP_MARGINS_MAX = 225;

    private Context mContext;

    private String sProductId;
    private String sProductImage;
    private String sProductTitle;

    /**
     * One map per color/size row, read through the keys "color", "size", "numsAll" (stock),
     * "numsBuy" (chosen count), "id", "limit" and "itemId"; "color" and "size" are compared with
     * equals, so rows must have them.
     */
    private List<Map<String, String>> listAttrib;
    /**
     * Price tiers read through the keys "price", "min" and "max"; ordered by tier, as
     * getProductPriceUnit and the price range text both depend on position.
     */
    private List<Map<String, String>> listPrice;
    /**
     * listColor holds each color in the order it was collected; listSize is the size column for
     * sCurColor and is the very list the adapter shows, so it is only ever cleared and refilled in
     * place.
     */
    private List<String> listColor, listSize;

    /**
     * Count TextView of the size row last changed, set by the +/- buttons and the edit dialog.
     */
    private TextView txtCurModiProductNums = null;
    /**
     * Stored from the constructor argument; the purchase limit checks read "limit" from the first
     * row instead.
     */
    private boolean bLimit;
    private MySizeAdapter adapterSize;
    private View dialogContentView;
    private ProductDetailFragmentActivity.UpdateAttribListListener mListener;

    private ProductDetailFragmentActivity.AttributeListener attributeListener;

    /**
     * Caller-owned lists that the size row +/- buttons modify in place and then pass to
     * attributeListener.
     */
    private List<Object> choseColorList;
    private List<Object> choseSizeList;

    /**
     * Total stock of all rows, summed once in displayProductInfor and shown in tvLeaveNum.
     */
    private int iSumLeaveNum;

    // 定义Tab对象
    private TabLayout tabLayout;

    /**
     * Pixel height of the color rows beyond the fourth, set by AddColorList and used by
     * displayProductInfor to grow the color scroll area if the size list leaves room.
     */
    private int heightOver = 0;

    // 选中的颜色
    private String sCurColor = "";

    private boolean isBuyBeforePro;//是否购买预售商品


    public DialogProductAttrSelect(Context context, String sProductId, String sProductTitle, String sProductImage,
                                   List<Map<String, String>> listPrice, List<Map<String, String>> listAttrib, boolean bLimit,
                                   ProductDetailFragmentActivity.UpdateAttribListListener l, ProductDetailFragmentActivity.AttributeListener attributeListener,
                                   List<Object> choseColorList
            , List<Object> choseSizeList) {
        // Ordering in the body matters: buyerType has to be set before buttonEventInit chooses
        // which buttons show, and the adapter has to exist before displayProductInfor refills
        // listSize through AddSizeWithColor.
        super(context, R.style.Dialog);

        mContext = context;
        this.sProductId = sProductId;
        this.sProductTitle = sProductTitle;
        this.sProductImage = sProductImage;
        this.listPrice = listPrice;
        this.listAttrib = listAttrib;
        this.bLimit = bLimit;
        mListener = l;

        this.attributeListener = attributeListener;

        this.choseColorList = choseColorList;
        this.choseSizeList = choseSizeList;

        // Zero means the normal buyer set of buttons: add to cart and buy now.
        buyerType = 0;
        dialogContentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_product_attr_select, null);

        listColor = new ArrayList<String>();
        listSize = new ArrayList<String>();

        ListView lvSize = (ListView) dialogContentView.findViewById(R.id.lvSizeList);
        // The adapter keeps a reference to listSize, which is still empty here; AddSizeWithColor
        // fills it later and calls notifyDataSetChanged.
        adapterSize = new MySizeAdapter(listSize); // 创建一个MySizeAdapter对象
        lvSize.setAdapter(adapterSize); // 设置该ListView的Adapter

        isBuyBeforePro = false;

        buttonEventInit();

        displayProductInfor();

        updateMoneyAndBuyNums();
        // Runs after displayProductInfor because it reads the tabs that AddColorList creates; with
        // no colors its loop does nothing.
        updateAllColorButtonPoint();
    }


    public DialogProductAttrSelect(Context context, String sProductId, String sProductTitle, String sProductImage,
                                   List<Map<String, String>> listPrice, List<Map<String, String>> listAttrib, boolean bLimit,
                                   ProductDetailFragmentActivity.UpdateAttribListListener l,
                                   ProductDetailFragmentActivity.AttributeListener attributeListener, List<Object> choseColorList, List<Object> choseSizeList, int type) {
        super(context, R.style.Dialog);

        mContext = context;
        this.sProductId = sProductId;
        this.sProductTitle = sProductTitle;
        this.sProductImage = sProductImage;
        this.listPrice = listPrice;
        this.listAttrib = listAttrib;
        this.bLimit = bLimit;
        mListener = l;

        this.attributeListener = attributeListener;

        this.choseColorList = choseColorList;
        this.choseSizeList = choseSizeList;

        // Type 0 shows the cart and buy-now buttons, type 1 shows only the dealer order button;
        // any other value leaves the layout's own visibility.
        buyerType = type;
        dialogContentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_product_attr_select, null);

        listColor = new ArrayList<String>();
        listSize = new ArrayList<String>();

        ListView lvSize = (ListView) dialogContentView.findViewById(R.id.lvSizeList);
        adapterSize = new MySizeAdapter(listSize); // 创建一个MySizeAdapter对象
        lvSize.setAdapter(adapterSize); // 设置该ListView的Adapter

        buttonEventInit();

        displayProductInfor();

        updateAllColorButtonPoint();
        updateMoneyAndBuyNums();
    }

    @Override
    protected void onStart() {
        // The slide-in animation starts on the content view before super.onStart, so it runs as
        // the dialog first appears.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_in);

        //入场动画先加速后减速
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        dialogContentView.startAnimation(animation);
        super.onStart();
    }

    /**
     * 设置是否预售商品
     */
    public void setBuyBeforePro(boolean buyBeforePro) {
        // When true, the three order buttons skip the check of the total count against the first
        // row's "limit".
        isBuyBeforePro = buyBeforePro;
    }

    @Override
    public void show() {
        // mContext must be an Activity; the cast fails otherwise.
        Display d = ((Activity) mContext).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // Width is set to the full display width before super.show, so the window opens edge to
        // edge; the same attributes object also carries the BOTTOM gravity set in
        // displayProductInfor.
        p.width = d.getWidth();

        getWindow().setAttributes(p);
        super.show();
    }

    /**
     * 根据颜色计算总的产品数目
     *
     * @param color: 选中的颜色
     * @return 总的产品数目
     */
    private int getProductNumsAllByColor(String color) {
        int iNums = 0;

        for (int index = 0; index < listAttrib.size(); index++) {
            if (listAttrib.get(index).get("color").equals(color))
                iNums += CommonUtils.parseIntSafe(listAttrib.get(index).get("numsAll"));
        }

        return iNums;
    }

    /**
     * 添加颜色到布局
     */
    private int AddColorList() {
        // Lays the colors out as wrapped rows of TextViews, builds one tab per color, and returns
        // the pixel height of the color block for displayProductInfor to add to its height total.
        LinearLayout layoutColor = (LinearLayout) dialogContentView.findViewById(R.id.layoutColor);

        LinearLayout.LayoutParams layoutParams = null;
        LinearLayout layoutBtnColor = null;
        TextView tvColor;
        boolean bAdd = true;
        int iCurWidth = 0;
        int iAlreadyLines = 0;
        int iTotalHeight;
        // 总屏幕宽度减去margin*2
        int sumWidth = mContext.getResources().getDisplayMetrics().widthPixels -
                ((int) mContext.getResources().getDimension(R.dimen.product_attrib_margin) * 2);

        for (int index = 0; index < listColor.size(); index++) {
            // bAdd starts a new horizontal LinearLayout; it is set again when the next item would
            // overflow the current row.
            if (bAdd) {
                layoutBtnColor = new LinearLayout(mContext);
                // 第一行不加margin
                if (index > 0) {
                    layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, CommonUtils.dpToPx(mContext, COLOR_ITEM_DIV_VER), 0, 0);
                    layoutBtnColor.setLayoutParams(layoutParams);
                }
                layoutColor.addView(layoutBtnColor);
                iAlreadyLines++;
                iCurWidth = 0;
                bAdd = false;
            }

            tvColor = new TextView(mContext);
            LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, CommonUtils.dpToPx(mContext, COLOR_ITEM_HEIGHT));
            // Only an item that follows another in the same row gets the left gap, so each row
            // starts flush.
            if (iCurWidth != 0) {
                tvParams.setMargins(CommonUtils.dpToPx(mContext, COLOR_ITEM_DIV_HOR), 0, 0, 0);
            }
            tvColor.setPadding(CommonUtils.dpToPx(mContext, COLOR_BUTTON_PADDING), 0, CommonUtils.dpToPx(mContext, COLOR_BUTTON_PADDING), 0);
            tvColor.setLayoutParams(tvParams);
            tvColor.setText(listColor.get(index));
            tvColor.setGravity(Gravity.CENTER);
            tvColor.setMaxLines(2);
            tvColor.setEllipsize(TextUtils.TruncateAt.END);
            tvColor.setTag(index);
            tvColor.setId(PRODUCT_START_ID_COLOR + index);
            tvColor.setOnClickListener(new OnClickAttrColor());
            tvColor.setTextColor(mContext.getResources().getColor(R.color.clColor666));
            tvColor.setTextSize(12);
            tvColor.setBackgroundResource(R.drawable.bg_product_attrib_normal);

            View scrollToLeft = dialogContentView.findViewById(R.id.scrollToLeft);
            // These arrow listeners are set again on every pass of the loop, so they exist only
            // when there is at least one color; the left arrow looks up the TabLayout through the
            // dialog when clicked, by which time setContentView has run.
            scrollToLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TabLayout tableLayout = (TabLayout) findViewById(R.id.tl_tab);
                    if (tableLayout.getSelectedTabPosition() > 0) {
                        TabLayout.Tab tab = tableLayout.getTabAt(tableLayout.getSelectedTabPosition() - 1);
                        tab.select();
                    }
                }
            });

            View scrollToRight = dialogContentView.findViewById(R.id.scrollToRight);

            scrollToRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moves one tab right unless the last color is already selected.
                    if (tabLayout.getSelectedTabPosition() < listColor.size() - 1) {
                        int curPosition = tabLayout.getSelectedTabPosition();
                        TabLayout.Tab tab = tabLayout.getTabAt(curPosition + 1);
                        tab.select();

                    }
                }
            });

            // The text is measured unconstrained so its natural width can be compared against the
            // space left in the row.
            tvColor.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int itemWidth = tvColor.getMeasuredWidth();

            // The first item of a row is always placed, even when it is wider than sumWidth, so a
            // very wide color cannot loop forever.
            if (iCurWidth == 0) {
                iCurWidth += itemWidth;
                layoutBtnColor.addView(tvColor);
            } else {
                // 换行
                if (CommonUtils.dpToPx(mContext, COLOR_ITEM_DIV_HOR) + (iCurWidth + itemWidth) > sumWidth) {
                    index--;
                    bAdd = true;
                    continue;
                }
                iCurWidth += CommonUtils.dpToPx(mContext, COLOR_ITEM_DIV_HOR) + itemWidth;
                layoutBtnColor.addView(tvColor);
            }
        }

        tabLayout = (TabLayout) dialogContentView.findViewById(R.id.tl_tab);

        // Each tab's tag is its color index and its custom view shows the color name and a hidden
        // badge starting at "0".
        for (int i1 = 0; i1 < listColor.size(); i1++) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setCustomView(R.layout.item_product_color);
            tab.setTag(i1);
            TextView tvColor1 = (TextView) tab.getCustomView().findViewById(R.id.tv_color);
            TextView tvPoint = (TextView) tab.getCustomView().findViewById(R.id.tv_point);
            tvColor1.setText(listColor.get(i1));
            tvPoint.setText("0");
            tvPoint.setVisibility(View.INVISIBLE);

            // The listener is attached only after all tabs are added, so the automatic selection
            // of the first tab fires no callback; the first tab's text is marked selected by hand
            // here instead.
            if (i1 == 0) {
                tvColor1.setSelected(true);
            }
            tabLayout.addTab(tab);
        }

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int pos = (int) tab.getTag();
                TextView tvColor = (TextView) tab.getCustomView().findViewById(R.id.tv_color);
                // The color name comes from the tab's own text, so it must match the "color"
                // values in listAttrib for the size lookups to find rows.
                sCurColor = tvColor.getText().toString();

                AddSizeWithColor();
                tvColor.setSelected(true);

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView tvColor = (TextView) tab.getCustomView().findViewById(R.id.tv_color);
                tvColor.setSelected(false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Height for n rows is dp((30 + 8) * n - 8) plus both margins; for 3 rows that is dp(106)
        // plus the margins.
        iTotalHeight = CommonUtils.dpToPx(mContext, (COLOR_ITEM_HEIGHT + COLOR_ITEM_DIV_HOR) * iAlreadyLines - COLOR_ITEM_DIV_HOR) +
                ((int) mContext.getResources().getDimension(R.dimen.product_attrib_margin) * 2);

        // Past four rows the color block is capped at 4.8 item heights (dp(144) plus margins)
        // inside the scroll view, and the hidden part is kept in heightOver; for 6 rows heightOver
        // is dp(76).
        if (iAlreadyLines > 4) {
            heightOver = CommonUtils.dpToPx(mContext, (double) (iAlreadyLines - 4) * (COLOR_ITEM_HEIGHT + COLOR_ITEM_DIV_HOR));
            iTotalHeight = CommonUtils.dpToPx(mContext, COLOR_ITEM_HEIGHT * 4.8) +
                    ((int) mContext.getResources().getDimension(R.dimen.product_attrib_margin) * 2);

            ScrollView scrollColor = (ScrollView) dialogContentView.findViewById(R.id.scrollColor);
            LinearLayout.LayoutParams layoutScroll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutScroll.height = iTotalHeight;
            scrollColor.setLayoutParams(layoutScroll);
        }

        return iTotalHeight;
    }

    /**
     * 根据颜色，更新尺寸列表
     */
    private void AddSizeWithColor() {
        // Clears and refills the adapter's list with the sizes of every row whose color equals
        // sCurColor, in row order; a size that appears twice for one color gives two rows.
        listSize.clear();
        for (int index = 0; index < listAttrib.size(); index++) {
            if (listAttrib.get(index).get("color").equals(sCurColor))
                listSize.add(listAttrib.get(index).get("size"));
        }

        // The extra batch row shows only when the color has more than one size;
        // displayProductInfor counts one more size row height in that case.
        if (listSize.size() > 1)
            dialogContentView.findViewById(R.id.layBatchNums).setVisibility(View.VISIBLE);
        else
            dialogContentView.findViewById(R.id.layBatchNums).setVisibility(View.GONE);

        adapterSize.notifyDataSetChanged();
    }

    /**
     * 点击颜色时的点击事件
     */
    private class OnClickAttrColor implements Button.OnClickListener {
        /**
         * Ignores a click on an already selected view, otherwise makes the clicked color current,
         * reloads its sizes and repaints every color button.
         */
        @Override
        public void onClick(View v) {
            if (v.isSelected())
                return;

            for (int index = 0; index < listColor.size(); index++) {
                // The color index is recovered from the view id, which AddColorList set to
                // PRODUCT_START_ID_COLOR + index.
                if (index == v.getId() - PRODUCT_START_ID_COLOR) {
                    sCurColor = ((TextView) v).getText().toString();
                    AddSizeWithColor();
                    updateColorButtonStatus(index);
                }
            }
        }
    }

    /**
     * Total stock of every row whose color matches listColor at colorIndex.
     */
    private int getProductNumsAllByColor(int colorIndex) {
        int iNumsAll = 0;

        for (int index = 0; index < listAttrib.size(); index++) {
            if (listAttrib.get(index).get("color").equals(listColor.get(colorIndex))) {
                iNumsAll += CommonUtils.parseIntSafe(listAttrib.get(index).get("numsAll"));
            }
        }

        return iNumsAll;
    }

    /**
     * Priority per button: the selected color, then a color with chosen pieces, then a color with
     * zero total stock (greyed and disabled), then the normal style. Every button is re-enabled
     * first, so only the stock check can disable one.
     */
    private void updateColorButtonStatus(int iColorSelIndex) {
        for (int index = 0; index < listColor.size(); index++) {
            TextView tvColor = (TextView) dialogContentView.findViewById(PRODUCT_START_ID_COLOR + index);
            tvColor.setEnabled(true);
            if (iColorSelIndex == index) {  // 选中
                tvColor.setBackgroundResource(R.drawable.bg_product_attrib_select);
                tvColor.setTextColor(mContext.getResources().getColor(R.color.white));
            } else if (getProductNumsBuyByColor(index) > 0) { // 已经选择的背景
                tvColor.setBackgroundResource(R.drawable.bg_product_attrib_buyed);
                tvColor.setTextColor(mContext.getResources().getColor(R.color.white));
            } else if (getProductNumsAllByColor(index) == 0) {  // 不可选择，库存为0
                tvColor.setBackgroundResource(R.drawable.bg_product_attrib_normal);
                tvColor.setTextColor(mContext.getResources().getColor(R.color.clColorCCC));
                tvColor.setEnabled(false);
            } else {    // 可选择
                tvColor.setBackgroundResource(R.drawable.bg_product_attrib_normal);
                tvColor.setTextColor(mContext.getResources().getColor(R.color.clColor333));
            }
        }
    }

    /**
     * Sum of "numsBuy" over every row of the color at colorIndex; it drives the chosen style and
     * the removal of a color from choseColorList.
     */
    private int getProductNumsBuyByColor(int colorIndex) {
        int iNumsBuy = 0;

        for (int index = 0; index < listAttrib.size(); index++) {
            if (listAttrib.get(index).get("color").equals(listColor.get(colorIndex))) {
                iNumsBuy += CommonUtils.parseIntSafe(listAttrib.get(index).get("numsBuy"));
            }
        }

        return iNumsBuy;
    }

    /**
     * With a real index it returns the stock of the first row matching sCurColor and that size, or
     * 0 when none matches. With -1 it returns the largest stock among the rows of sCurColor, not
     * their sum: stocks 5, 12 and 3 give 12.
     */
    private int getProductNumsAllBySize(int iSizeIndex) {
        if (iSizeIndex != -1) {
            for (int index = 0; index < listAttrib.size(); index++) {
                if ((listAttrib.get(index).get("color").equals(sCurColor))
                        && (listAttrib.get(index).get("size").equals(listSize.get(iSizeIndex)))) {
                    return CommonUtils.parseIntSafe(listAttrib.get(index).get("numsAll"));
                }
            }
        } else {
            int numsAll = 0;

            for (int index = 0; index < listAttrib.size(); index++) {
                if ((listAttrib.get(index).get("color").equals(sCurColor))) {
                    if (CommonUtils.parseIntSafe(listAttrib.get(index).get("numsAll")) > numsAll)
                        numsAll = CommonUtils.parseIntSafe(listAttrib.get(index).get("numsAll"));
                }
            }

            return numsAll;
        }

        return 0;
    }

    /**
     * Chosen count of the first row matching sCurColor and the size at iSize, or 0 when no row
     * matches.
     */
    private int getProductNumsBuyBySize(int iSize) {
        int iNumsBuy = 0;

        for (int index = 0; index < listAttrib.size(); index++) {
            if ((listAttrib.get(index).get("color").equals(sCurColor))
                    && (listAttrib.get(index).get("size").equals(listSize.get(iSize)))) {
                iNumsBuy = CommonUtils.parseIntSafe(listAttrib.get(index).get("numsBuy"));
                break;
            }
        }

        return iNumsBuy;
    }

    /**
     * listView 设置产品数目
     */
    private void setProductNumsBuy(int iProductPosition, int iNums) {
        // Writes the count as a string into the first row matching sCurColor and the size at
        // iProductPosition, then sends the whole list to mListener so the caller sees the new
        // count.
        for (int index = 0; index < listAttrib.size(); index++) {
            if ((listAttrib.get(index).get("color").equals(sCurColor))
                    && (listAttrib.get(index).get("size").equals(listSize.get(iProductPosition)))) {
                listAttrib.get(index).put("numsBuy", String.valueOf(iNums));
                break;
            }
        }

        mListener.onUpdateAttribList(listAttrib);
    }

    /**
     * Button点击事件
     */
    private void buttonEventInit() {
        // 添加到购物车
        Button btnAddBuyList = (Button) dialogContentView.findViewById(R.id.btnAddToBuyList);
        // All three order buttons share one check: the summed numsBuy must be above zero, and when
        // the first row's "limit" is not empty, a total above it is refused unless isBuyBeforePro
        // is set. Example: limit "10" and 12 pieces chosen gives a toast and no request.
        btnAddBuyList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是不是有尺码没填
                if (!isAddProductAttr()) {
                    CommonUtils.showShortToast(mContext, mContext.getString(R.string.ProductBuy_EditNumError));
                    return;
                }
                int numsBuy = 0;
                for (int k = 0; k < listAttrib.size(); k++) {
                    numsBuy += CommonUtils.parseIntSafe(listAttrib.get(k).get("numsBuy"));
                }
                if (listAttrib.get(0).get("limit").isEmpty()) {
                    setShoppingcartAction(0);
                } else {
                    // Integer.valueOf throws NumberFormatException if "limit" is not numeric,
                    // unlike the parseIntSafe calls around it.
                    Integer lim = Integer.valueOf(listAttrib.get(0).get("limit"));
                    if (numsBuy > lim && !isBuyBeforePro) {
                        CommonUtils.showShortToast(mContext, "超过活动库存，请重新选择");
                    } else {
                        setShoppingcartAction(0);
                    }
                }


            }
        });

        // 立即购买
        Button btnBuyNow = (Button) dialogContentView.findViewById(R.id.btnBuyNow);
        // Same check as add to cart, but a successful request opens the cart screen (buyType 1).
        btnBuyNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //判断是不是有尺码没填
                if (!isAddProductAttr()) {
                    CommonUtils.showShortToast(mContext, mContext.getString(R.string.ProductBuy_EditNumError));
                    return;
                }

                int numsBuy = 0;
                for (int k = 0; k < listAttrib.size(); k++) {
                    numsBuy += CommonUtils.parseIntSafe(listAttrib.get(k).get("numsBuy"));
                }
                if (listAttrib.get(0).get("limit").isEmpty()) {
                    setShoppingcartAction(1);
                } else {
                    Integer lim = Integer.valueOf(listAttrib.get(0).get("limit"));
                    if (numsBuy > lim && !isBuyBeforePro) {
                        CommonUtils.showShortToast(mContext, "超出活动库存，请重新选择");
                    } else {
                        setShoppingcartAction(1);
                    }
                }
            }

        });

        // 经销商下单
        Button btnAdmin = (Button) dialogContentView.findViewById(R.id.btnAdmin);
        // Dealer path: after the same check, setOderNumber first sends a delete for the rows' item
        // ids and only on success adds the counts to the cart.
        btnAdmin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //判断是不是有尺码没填
                if (!isAddProductAttr()) {
                    CommonUtils.showShortToast(mContext, mContext.getString(R.string.ProductBuy_EditNumError));
                    return;
                }

                int numsBuy = 0;
                for (int k = 0; k < listAttrib.size(); k++) {
                    numsBuy += CommonUtils.parseIntSafe(listAttrib.get(k).get("numsBuy"));
                }
                if (listAttrib.get(0).get("limit").isEmpty()) {
                    setOderNumber();
                } else {
                    Integer lim = Integer.valueOf(listAttrib.get(0).get("limit"));
                    if (numsBuy > lim && !isBuyBeforePro) {
                        CommonUtils.showShortToast(mContext, "超出该商品的限购数量，请重新选择");
                    } else {
                        setOderNumber();
                    }
                }
            }
        });
        if (buyerType == 0) {
            btnAdmin.setVisibility(View.GONE);
            btnAddBuyList.setVisibility(View.VISIBLE);
            btnBuyNow.setVisibility(View.VISIBLE);
        } else if (buyerType == 1) {
            btnAdmin.setVisibility(View.VISIBLE);
            btnAddBuyList.setVisibility(View.INVISIBLE);
            btnBuyNow.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Opens a small dialog to type a count for one size row; the row's position comes from the
     * clicked TextView's tag, and the stock limit is taken once, when the dialog opens.
     */
    private class clickEditProductNums implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            txtCurModiProductNums = (TextView) v;
            final int iProductPositon = Integer.parseInt(txtCurModiProductNums.getTag().toString());

            final int numsAll = getProductNumsAllBySize(iProductPositon);
            // The value shown in the row when the dialog opens; entering the same number again is
            // refused below as no change.
            final int numsBegin = CommonUtils.parseIntSafe(txtCurModiProductNums.getText().toString());
            final View view = getLayoutInflater().inflate(R.layout.dialog_edit_product_count, null);
            final EditText etBuyNums = (EditText) view.findViewById(R.id.edtBuyNums);
            final ImageView btnAddNums = (ImageView) view.findViewById(R.id.btnAddNums);
            final ImageView btnDesNums = (ImageView) view.findViewById(R.id.btnDesNums);

            TextView tv_product_count = (TextView) view.findViewById(R.id.tv_product_count);
            tv_product_count.setText(String.format(mContext.getString(R.string.ProductBuy_EditCountTitle), numsAll));

            final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
            dialog.setView(view);

            //确认事件
            Button btnOk = (Button) view.findViewById(R.id.btnOk);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    String sProduct = etBuyNums.getText().toString();
                    int iLength = sProduct.length();
                    int iCurNums = CommonUtils.parseIntSafe(sProduct);
                    // Entries longer than six characters or above stock are reset to the stock,
                    // negative entries are reset to 0, and an equal value gives a toast; only a
                    // new in-range value is saved. Example with stock 50 and 3 shown: "60" resets
                    // the field to 50, "3" reports no change, "7" is saved and closes the dialog.
                    if (iLength > 6 || iCurNums != numsBegin) {
                        if (iLength > 6 || iCurNums > numsAll) {     // 超过最大数，不处理
                            CommonUtils.showShortToast(mContext, mContext.getString(R.string.ShoppingCart_MaxInputErr));
                            etBuyNums.setText(String.valueOf(numsAll));
                            etBuyNums.setSelection(etBuyNums.length());
                            btnAddNums.setEnabled(false);
                            btnDesNums.setEnabled(numsAll > 0);
                        } else if (iCurNums < 0) {     // 小于最小数，不处理
                            CommonUtils.showShortToast(mContext, mContext.getString(R.string.ShoppingCart_MinInputErr));
                            etBuyNums.setText(String.valueOf(0));
                            etBuyNums.setSelection(etBuyNums.length());
                            btnAddNums.setEnabled(numsAll > 0);
                            btnDesNums.setEnabled(false);
                        } else {                        //  数字在范围内，更新数目
                            txtCurModiProductNums.setText(String.valueOf(iCurNums));

                            // The row is found again through its tag so the count goes to the same
                            // position that the stock was read for.
                            setProductNumsBuy(Integer.parseInt(txtCurModiProductNums.getTag().toString()), iCurNums);

                            updateMoneyAndBuyNums();
                            // Only the current color's badge can change here, so the cheaper
                            // single-tab refresh is enough.
                            updateColorButtonPoint();
                            dialog.cancel();
                        }
                    } else {    // 和原来的数目相同
                        CommonUtils.showShortToast(mContext, mContext.getString(R.string.ShoppingCart_NoChangeErr));
                    }
                }
            });

            //取消事件
            Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });

            // +
            btnAddNums.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Increments up to the stock and then holds at it; both buttons are re-enabled
                    // or disabled to match the new value.
                    int nums = CommonUtils.parseIntSafe(etBuyNums.getText().toString());
                    if (nums < numsAll)
                        nums++;
                    else
                        nums = numsAll;

                    etBuyNums.setText(String.valueOf(nums));
                    etBuyNums.setSelection(etBuyNums.length());

                    btnAddNums.setEnabled(nums < numsAll);
                    btnDesNums.setEnabled(nums > 0);
                }
            });

            // -
            btnDesNums.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Decrements down to 0; at 0 the field is left as it is and only the button
                    // states are updated.
                    int nums = CommonUtils.parseIntSafe(etBuyNums.getText().toString());
                    if (nums > 0) {
                        nums--;
                        etBuyNums.setText(String.valueOf(nums));
                        etBuyNums.setSelection(etBuyNums.length());
                    } else {
                        nums = 0;
                    }

                    btnAddNums.setEnabled(nums < numsAll);
                    btnDesNums.setEnabled(nums > 0);
                }
            });

            // Initial state: the field shows the current count, + is enabled only below stock, and
            // - only above 0.
            etBuyNums.setText(String.valueOf(numsBegin));
            etBuyNums.setSelection(etBuyNums.length());
            btnAddNums.setEnabled((numsBegin < numsAll));
            btnDesNums.setEnabled((numsBegin > 0));

            dialog.show();
        }
    }

    /**
     * 检查是否有选择某个属性
     *
     * @return 有属性选择，返回true，否则false
     */
    private boolean isAddProductAttr() {
        // True once at least one piece of any color or size has been chosen; all three order
        // buttons require this.
        int iCount = 0;
        for (int index = 0; index < listAttrib.size(); index++) {
            iCount += CommonUtils.parseIntSafe(listAttrib.get(index).get("numsBuy"));
        }
        return iCount > 0;
    }

    /**
     * Shows one row per size of sCurColor with its stock, chosen count and +/- buttons; its list
     * is listSize itself, so AddSizeWithColor changes what it shows.
     */
    private class MySizeAdapter extends BaseAdapter {
        List<String> mData;

        MySizeAdapter(List<String> data) {
            mData = data;
        }

        @Override
        public int getCount() {
            return mData.size(); // 返回该List列表的长度
        }

        @Override
        public Object getItem(int arg0) {
            return mData.get(arg0); // 根据位置获取相应的item
        }

        @Override
        public long getItemId(int arg0) {
            return arg0; // 获取该item的id
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            // Recycled row views are reused, and every text, tag and listener is set again below,
            // so a reused row never keeps the old position's handlers.
            View v = convertView;
            if (v == null) {
                v = getLayoutInflater().inflate(R.layout.list_product_size, null);
            }
            TextView sizeName = (TextView) v.findViewById(R.id.txtSizeName);
            sizeName.setText(mData.get(position));

            // Stock of this size in the current color; at 0 or below the row is greyed and its
            // count field disabled, while + still refuses to go past stock.
            int iSizeLeaveNum = getProductNumsAllBySize(position);
            TextView sizeleave = (TextView) v.findViewById(R.id.tvSizeLeave);
            sizeleave.setText(String.valueOf(iSizeLeaveNum));

            final TextView tvProductNumsEdit = (TextView) v.findViewById(R.id.tvSizeNums);
            tvProductNumsEdit.setText(String.valueOf(getProductNumsBuyBySize(position)));
            tvProductNumsEdit.setTag(position);
            tvProductNumsEdit.setOnClickListener(new clickEditProductNums());

            final Button btnNumsDes = (Button) v.findViewById(R.id.btnNumsDes);
            final Button btnNumsAdd = (Button) v.findViewById(R.id.btnNumsAdd);

            if (iSizeLeaveNum <= 0) {
                sizeName.setTextColor(mContext.getResources().getColor(R.color.clColorCCC));
                sizeleave.setTextColor(mContext.getResources().getColor(R.color.clColorCCC));
                tvProductNumsEdit.setTextColor(mContext.getResources().getColor(R.color.clColorCCC));
            } else {
                sizeName.setTextColor(mContext.getResources().getColor(R.color.clColor333));
                sizeleave.setTextColor(mContext.getResources().getColor(R.color.clColor333));
                tvProductNumsEdit.setTextColor(mContext.getResources().getColor(R.color.clColor333));
            }
            tvProductNumsEdit.setEnabled(iSizeLeaveNum > 0);


            btnNumsDes.setTag(position);
            btnNumsDes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The row position comes from the button tag, set to position on each getView.
                    int iProductPosition = Integer.parseInt(v.getTag().toString());

                    int iTempNums = CommonUtils.parseIntSafe(tvProductNumsEdit.getText().toString());
                    // Nothing happens at 0, so the count never goes negative.
                    if (iTempNums <= 0)
                        return;

                    --iTempNums;

                    tvProductNumsEdit.setText(String.valueOf(iTempNums));
                    txtCurModiProductNums = tvProductNumsEdit;

                    setProductNumsBuy(iProductPosition, iTempNums);

                    updateMoneyAndBuyNums();
                    updateColorButtonPoint();


                    // Decreasing removes the size entry once its count reaches 0, and the color
                    // entry once no pieces of it remain. remove drops only the first equal element.
                    if (getProductNumsBuyByColor(listColor.indexOf(sCurColor)) == 0) {
                        choseColorList.remove(sCurColor);
                    }
                    if (iTempNums == 0) {
                        choseSizeList.remove(mData.get(position));
                    }

                    attributeListener.showAttributeListener(choseColorList, choseSizeList);
                }
            });

            btnNumsAdd.setTag(position);
            btnNumsAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int iProductPosition = Integer.parseInt(v.getTag().toString());

                    // Refuses to go past this size's stock in the current color and shows a toast.
                    int iTempNums = CommonUtils.parseIntSafe(tvProductNumsEdit.getText().toString());
                    if (iTempNums >= getProductNumsAllBySize(iProductPosition)) {
                        CommonUtils.showShortToast(mContext, mContext.getString(R.string.Favorite_AddBuyListError));
                        return;
                    }

                    ++iTempNums;

                    tvProductNumsEdit.setText(String.valueOf(iTempNums));
                    txtCurModiProductNums = tvProductNumsEdit;

                    setProductNumsBuy(iProductPosition, iTempNums);

                    updateMoneyAndBuyNums();
                    updateColorButtonPoint();

                    // On the first piece of a color the color is added and the size is appended.
                    // If the color is already listed, one equal size entry is removed before the
                    // size is appended again, so repeated presses keep the list from growing.
                    if (!choseColorList.contains(sCurColor)) {
                        choseColorList.add(sCurColor);
                    } else {
                        choseSizeList.remove(mData.get(position));
                    }

                    choseSizeList.add(mData.get(position));

                    attributeListener.showAttributeListener(choseColorList, choseSizeList);
                }
            });

            return v;
        }
    }

    /**
     * Fills the header, collects the colors, builds the color and size sections and works out the
     * panel heights so the dialog fits the screen, then sets the content view with bottom gravity.
     */
    @SuppressLint("SetTextI18n")
    private void displayProductInfor() {
        ImageView product = (ImageView) dialogContentView.findViewById(R.id.ivProduct);
        GlideUtils.loadWithDefault(mContext, sProductImage, product);

        TextView tvTitle = (TextView) dialogContentView.findViewById(R.id.tvTitle);
        tvTitle.setText(sProductTitle);

        TextView tvPrice = (TextView) dialogContentView.findViewById(R.id.tvPrice);
        StringBuilder price = new StringBuilder();
        // The price text joins the last tier's price and the first tier's price with "-": tiers
        // [a, b, c] show "c-a", one tier shows just its price, and an empty list shows nothing.
        for (int i = listPrice.size() - 1; i >= 0; i--) {
            if (i == listPrice.size() - 1) {
                price.append(String.format(mContext.getString(R.string.ProductBuy_NumPrice), listPrice.get(i).get("price")));
            }
            if (i == 0 && listPrice.size() - 1 != 0) {
                price.append("-").append(String.format(mContext.getString(R.string.ProductBuy_NumPrice), listPrice.get(i).get("price")));
            }
        }

        tvPrice.setText(price.toString());

        // 关闭dialog
        ImageView imgDismiss = (ImageView) dialogContentView.findViewById(R.id.ivDialogDismiss);
        imgDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                DialogProductAttrSelect.this.dismiss();
            }
        });

        String colorCompare = "";
        List<Map<String, String>> curListSize = null;
        // A color is collected each time a row's color differs from the previous row's, so rows of
        // one color must be next to each other; a color that comes back later is collected a
        // second time.
        for (int index = 0; index < listAttrib.size(); index++) {
            if (!listAttrib.get(index).get("color").equals(colorCompare)) {
                curListSize = new ArrayList<Map<String, String>>();
                listColor.add(listAttrib.get(index).get("color"));
                colorCompare = listAttrib.get(index).get("color");
            }

            Map<String, String> temp = new HashMap<String, String>();
            temp.put("id", listAttrib.get(index).get("id"));  //productAttribId
            temp.put("size", listAttrib.get(index).get("size"));
            temp.put("numsAll", listAttrib.get(index).get("numsAll"));

            // 比较是否有重复的尺寸
            boolean bNewSize = true;
            for (Map<String, String> data : curListSize) {
                if (data.get("size").equals(temp.get("size"))) {
                    bNewSize = false;
                    break;
                }
            }
            if (bNewSize) {
                curListSize.add(temp);
            }
            // Integer.valueOf throws if a row's "numsAll" is missing or not numeric.
            iSumLeaveNum += Integer.valueOf(temp.get("numsAll"));
        }

        TextView tvLeaveNum = (TextView) dialogContentView.findViewById(R.id.tvLeaveNum);
        tvLeaveNum.setText(String.valueOf(iSumLeaveNum));

        TextView tv_activityNum = (TextView) dialogContentView.findViewById(R.id.activityNum);
        // The first row's "limit" is read for the whole product; an empty value clears the
        // activity count text.
        if (listAttrib.get(0).get("limit").isEmpty()) {
            tv_activityNum.setText(null);
        } else {
            tv_activityNum.setText("(活动" + Integer.valueOf(listAttrib.get(0).get("limit")) + "件)");
        }


        // Fixed parts of the screen: status bar, product image, bottom button bar and the smallest
        // top gap.
        int iTotalHeight = CommonUtils.getStatusBarHeight(mContext);

        // 图片高度
        iTotalHeight += (int) mContext.getResources().getDimension(R.dimen.product_attr_select_img_height);
        // 底部按钮
        iTotalHeight += (int) mContext.getResources().getDimension(R.dimen.bottom_bar_height);
        iTotalHeight += CommonUtils.dpToPx(mContext, DIALOG_TOP_MARGINS_MIN);

        int iAddHeight = 0;

        // 颜色大标签
        if (listColor.size() > 0) {
            iAddHeight = AddColorList();
            iTotalHeight += iAddHeight;

            sCurColor = listColor.get(0);
            AddSizeWithColor();
            updateColorButtonStatus(0);
        } else {  // 数据不全，提示购买失败
            CommonUtils.showShortToast(mContext, "此购买属性数据不全，无法购买！");
        }

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int availableHeight = dm.heightPixels - iTotalHeight;

        // 尺寸总高度
        int iSizeHeight = (listSize.size() > 1 ? (listSize.size() + 1) : listSize.size()) *
                (int) mContext.getResources().getDimension(R.dimen.product_attrib_size_height);

        // listview高度太高，替换最大高度
        LinearLayout layoutSize = (LinearLayout) dialogContentView.findViewById(R.id.layoutSize);
        // Too many sizes: the size panel is capped at the height left over. Otherwise, if the
        // colors overflowed four rows, the color scroll area is grown by heightOver or by the room
        // the sizes leave, whichever is smaller.
        if (iSizeHeight > availableHeight) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.height = availableHeight;
            layoutSize.setLayoutParams(layoutParams);
        } else if (heightOver > 0) {
            ScrollView scrollColor = (ScrollView) dialogContentView.findViewById(R.id.scrollColor);
            ViewGroup.LayoutParams layoutScroll = scrollColor.getLayoutParams();
            int iAddTall = heightOver > (availableHeight - iSizeHeight) ? (availableHeight - iSizeHeight) : heightOver;
            layoutScroll.height += iAddTall;
            iAddHeight = layoutScroll.height;
            scrollColor.setLayoutParams(layoutScroll);
        }

        // iNewHeight is the screen space still free above the dialog. When it is over 225 dp, the
        // size panel takes the surplus so the gap is exactly 225 dp; for example, 900 px free, 675
        // px for 225 dp and 400 px of sizes give a panel of 625 px.
        int iNewHeight = dm.heightPixels -
                CommonUtils.getStatusBarHeight(mContext) - (int) mContext.getResources().getDimension(R.dimen.product_attr_select_img_height) -
                iAddHeight - iSizeHeight - (int) mContext.getResources().getDimension(R.dimen.bottom_bar_height);
        if (iNewHeight > CommonUtils.dpToPx(mContext, DIALOG_TOP_MARGINS_MAX)) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.height = iNewHeight + iSizeHeight - CommonUtils.dpToPx(mContext, DIALOG_TOP_MARGINS_MAX);
            layoutSize.setLayoutParams(layoutParams);
        }

        setContentView(dialogContentView); // 设置自定义Dialog的布局
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Gravity is set on the window's attributes object, which show() later passes back through
        // setAttributes together with the full width.
        lp.gravity = Gravity.BOTTOM; // 与底部对齐
    }

    /**
     * Sends every row with a positive count (attribute id and count) to "setShoppingCart". On
     * success all counts are reset to "0" and reported back; then the cart screen opens for
     * buyType 1, or the dialog closes with a toast for 0.
     */
    private void setShoppingcartAction(final int buyType) // buyType：0-表示添加到购物车；1-表示立即购买
    {
        final HandlerThread handlerThread = new HandlerThread(mContext);
        handlerThread.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusSuccess(JSONObject object) {
                // Logs an add-to-cart event with the channel read from the app's meta data.
                StatService.onEvent(mContext, "AddToShopping", CommonUtils.readMetaData(mContext, "BaiduMobAd_CHANNEL"), 1);
                // 购买成功后清空已选商品数目
                for (int index = 0; index < listAttrib.size(); index++) {
                    listAttrib.get(index).put("numsBuy", "0");
                }
                mListener.onUpdateAttribList(listAttrib);

                if (buyType == 1) {
                    Intent intent = new Intent(mContext, ShoppingCartActivity.class);
                    intent.putExtra("homeEnter", false);
                    mContext.startActivity(intent);
                    // Buy-now opens the cart and then calls finishAll.
                    MyApplication.getInstance().finishAll();
                } else {
                    dismiss();
                    CommonUtils.showShortToast(mContext, mContext.getResources().getString(R.string.ProductBuy_JionSucessHint));
                }
            }

            @Override
            public void ProcessStatusError(int errorCode1, int code, String msgError) {
            }
        });

        JSONObject objects = new JSONObject();
        try {
            objects.put("userId", AppConstants.userName);
            objects.put("userPwd", AppConstants.loginPwd);
            objects.put("productId", sProductId);

            JSONArray attribList = new JSONArray();
            for (int index = 0; index < listAttrib.size(); index++) {
                if (CommonUtils.parseIntSafe(listAttrib.get(index).get("numsBuy")) > 0) {
                    JSONObject object = new JSONObject();
                    object.put("attribId", listAttrib.get(index).get("id"));
                    object.put("nums", listAttrib.get(index).get("numsBuy"));
                    attribList.put(object);
                }
            }

            objects.put("attribList", attribList);

            objects.put("channel", CommonUtils.readMetaData(mContext, "BaiduMobAd_CHANNEL"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //发送消息
        handlerThread.request(true, "setShoppingCart", objects.toString());
    }

    /**
     * Dealer order step: sends the "itemId" of every row that has one to "delShoppingCart", and on
     * success calls setShoppingcartAction(0) to add the chosen counts.
     */
    private void setOderNumber() {
        final HandlerThread handlerThread = new HandlerThread(mContext);
        handlerThread.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusSuccess(JSONObject object) {
                setShoppingcartAction(0);
            }

            @Override
            public void ProcessStatusError(int errorCode1, int code, String msgError) {
            }
        });

        JSONObject objects = new JSONObject();
        try {
            objects.put("userId", AppConstants.userName);
            objects.put("userPwd", AppConstants.loginPwd);

            JSONArray productList = new JSONArray();
            for (int i = 0; i < listAttrib.size(); i++) {
                if (listAttrib.get(i).get("itemId") != null) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("itemId", listAttrib.get(i).get("itemId"));
                    productList.put(jsonObject);
                }
            }

            objects.put("productList", productList);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //发送消息
        handlerThread.request(true, "delShoppingCart", objects.toString());
    }


    /**
     * Refreshes only the badge of the tab for sCurColor, counting pieces for sCurColor. A zero
     * total hides the badge.
     */
    private void updateColorButtonPoint() {
        // Needs sCurColor to be in listColor and the tabs to exist, so it is only reached from
        // size row actions once AddColorList has run.
        int position = listColor.indexOf(sCurColor);
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        TextView tvPoint = (TextView) tab.getCustomView().findViewById(R.id.tv_point);
        TextView tvColor = (TextView) tab.getCustomView().findViewById(R.id.tv_color);
        String color = tvColor.getText().toString();

        int numsBuyTotal = 0;
        for (int index = 0; index < listAttrib.size(); index++) {
            if (listAttrib.get(index).get("color").equals(sCurColor)) {
                String sCurProductBuy = listAttrib.get(index).get("numsBuy");
                if (sCurProductBuy != null && sCurProductBuy.length() > 0)
                    numsBuyTotal += CommonUtils.parseIntSafe(sCurProductBuy);
            }
        }

        if (numsBuyTotal > 0) {
            tvPoint.setText(String.valueOf(numsBuyTotal));
            tvPoint.setVisibility(View.VISIBLE);
        } else {
            tvPoint.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Sums the chosen counts per tab by matching the tab's color text against each row, then shows
     * the sum as a badge or hides it at 0; the constructors call it once so counts already in
     * listAttrib show up.
     */
    private void updateAllColorButtonPoint() {
        for (int i = 0; i < listColor.size(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            TextView tvPoint = (TextView) tab.getCustomView().findViewById(R.id.tv_point);
            TextView tvColor = (TextView) tab.getCustomView().findViewById(R.id.tv_color);
            String color = tvColor.getText().toString();

            int numsBuyTotal = 0;
            for (int index = 0; index < listAttrib.size(); index++) {
                if (listAttrib.get(index).get("color").equals(color)) {
                    String sCurProductBuy = listAttrib.get(index).get("numsBuy");
                    if (sCurProductBuy != null && sCurProductBuy.length() > 0)
                        numsBuyTotal += CommonUtils.parseIntSafe(sCurProductBuy);
                }
            }

            if (numsBuyTotal > 0) {
                tvPoint.setText(String.valueOf(numsBuyTotal));
                tvPoint.setVisibility(View.VISIBLE);
            } else {
                tvPoint.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Picks the unit price for the total piece count from the tiers in order. A count below the
     * first tier's min gets the first price; otherwise the first tier with count >= min and with
     * max 0, count <= max, or no tier after it wins. Example with tiers 1-9 at 10, 10-49 at 8 and
     * 50 with no max at 6: 0 gives 10, 25 gives 8, 80 gives 6. An empty list gives 0.
     */
    private Double getProductPriceUnit(int nums) {
        for (int i = 0; i < listPrice.size(); i++) {
            int iMinNum = 0;
            int iMaxNum = 0;
            iMaxNum = listPrice.get(i).get("max").length() > 0 ? CommonUtils.parseIntSafe(listPrice.get(i).get("min")) : 0;
            iMinNum = CommonUtils.parseIntSafe(listPrice.get(i).get("min"));
            iMaxNum = CommonUtils.parseIntSafe(listPrice.get(i).get("max"));

            // 数目在区间内，返回价格
            if (i == 0 && nums < iMinNum) {
                return CommonUtils.parseDoubleSafe(listPrice.get(0).get("price"));
            } else if (nums >= iMinNum && (iMaxNum == 0 || nums <= iMaxNum || i == listPrice.size() - 1)) {
                return CommonUtils.parseDoubleSafe(listPrice.get(i).get("price"));
            }
        }

        return (double) 0;
    }

    /**
     * 更新总的要购买的产品数目，金额
     */
    private void updateMoneyAndBuyNums() {
        // The piece total covers every color and size, and its tier price is applied to all
        // pieces: 25 pieces at 8 shows 200.00.
        int iProductNumsAll = 0;
        for (int i = 0; i < listAttrib.size(); i++) {
            iProductNumsAll += CommonUtils.parseIntSafe(listAttrib.get(i).get("numsBuy"));
        }

        TextView tvBuyNums = (TextView) dialogContentView.findViewById(R.id.tvBuyNums);
        tvBuyNums.setText(String.format(mContext.getString(R.string.ProductBuy_BuyNums), iProductNumsAll));

        double dProductPrice = getProductPriceUnit(iProductNumsAll);
        TextView tvAllMoney = (TextView) dialogContentView.findViewById(R.id.tvAllMoney);
        tvAllMoney.setText(String.format("\uffe5%.2f", iProductNumsAll * dProductPrice));
    }

    /**
     * 0 for a normal buyer, 1 for a dealer; read only by buttonEventInit, so it has to be set
     * before that call.
     */
    private int buyerType;
}
