/*
 * Turns a link that a web page tries to open into a native screen, so callers can let the app
 * handle known links instead of loading them. dealWebUrl first looks for script-style commands
 * such as GotoProductDetail('…') and cuts their quoted arguments out by hand. Next it looks for a
 * popup2298// prefix carrying URL-encoded JSON for an ad dialog. Otherwise it parses the link as a
 * URI and matches its lowercased host and path against regular expressions through GetRegResult.
 * Each match builds an Intent with extras, starts it on the given context and returns true, while
 * an unmatched link or any exception returns false; the login flag in AppConstants decides some
 * branches.
 */
package com.qh.qh2298.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.qh.common.AppConstants;
import com.qh.qh2298.LiveVideoActivity;
import com.qh.qh2298.LoginActivity;
import com.qh.qh2298.ProductDetailFragmentActivity;
import com.qh.qh2298.ProductListActivity;
import com.qh.qh2298.SearchActivity;
import com.qh.qh2298.SellerHomeFragmentActivity;
import com.qh.qh2298.SellerListActivity;
import com.qh.qh2298.SellerSearchActivity;
import com.qh.qh2298.WebActivity;
import com.app.utils.CommonUtils;
import com.qh.widget.DialogAdImage;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * All members are static and no state is kept between calls.
 */
public class WebViewUtil {

    /**
     * Compiles the pattern on every call and tests the whole string with matches(), so the pattern
     * must cover all of r; "/shop/12/" does not match "/shop/(\\d{1,})" because of the trailing
     * slash.
     */
    private static boolean GetRegResult(String r, String regs) {
        Pattern p = Pattern.compile(regs);
        Matcher m = p.matcher(r);
        return m.matches();
    }

    /**
     * Returns true when it started a screen, closed the activity, showed or skipped the ad popup,
     * or consumed a GotoWebUrlWithUser command. It returns false when nothing matched or any step
     * threw, since the whole body sits in one try. Some branches cast context to Activity, so a
     * non-Activity context makes those links return false.
     */
    public static boolean dealWebUrl(final Context context, String url) {
        try {
            // Text after the first "('": "GotoProductDetail('123')" gives "123')". With no "('",
            // indexOf is -1 and this becomes the URL minus its first character, which is why every
            // branch below re-checks indexOf("('") > 0 before using it.
            String strParams = url.substring(url.indexOf("('") + 2);
            if (url.contains("GotoProductDetail")) {
                // The first command name found wins. If its arguments fail to parse, no other
                // command is tried and control drops to the URI matching after this chain.
                if (url.indexOf("('") > 0 && strParams.length() > 0 && strParams.contains("'")) {
                    String strProductId = strParams.substring(0, strParams.indexOf("'"));
                    if (strProductId.length() > 0) {
                        //直接跳转到商品详情页
                        Intent it = new Intent(context, ProductDetailFragmentActivity.class);
                        it.putExtra("id", strProductId);
                        context.startActivity(it);
                        return true;
                    }
                }
            } else if (url.contains("GotoProductList")) {
                if (url.indexOf("('") > 0 && strParams.length() > 0 && strParams.contains("'")) {
                    // Expects ('categoryId','categoryName','clickType'). For "5','Shoes','2')" the
                    // id is "5" and the name step starts from "','Shoes','2')".
                    String strCategoryId = strParams.substring(0, strParams.indexOf("'"));
                    String strCategoryName = strParams.substring(strParams.indexOf("'") + 1);
                    // Using indexOf > 0 rather than contains means at least one character,
                    // normally the comma, must sit between the closing and the next opening quote.
                    if (strCategoryName.length() > 0 && strCategoryName.indexOf("'") > 0) {
                        strCategoryName = strCategoryName.substring(strCategoryName.indexOf("'") + 1);
                        if (strCategoryName.length() > 0 && strCategoryName.contains("'")) {
                            // For "Shoes','2')" the click type becomes ",'2')" and the name
                            // "Shoes"; the next two steps reduce the click type to "2".
                            String strClickType = strCategoryName.substring(strCategoryName.indexOf("'") + 1);
                            strCategoryName = strCategoryName.substring(0, strCategoryName.indexOf("'"));
                            if (strClickType.length() > 0 && strClickType.indexOf("'") > 0) {
                                strClickType = strClickType.substring(strClickType.indexOf("'") + 1);
                                if (strClickType.length() > 0 && strClickType.contains("'")) {
                                    strClickType = strClickType.substring(0, strClickType.indexOf("'"));
                                    // An empty third argument ('') falls back to sort 0.
                                    if (strClickType.length() <= 0) {
                                        strClickType = "0";
                                    }
                                    //没有分类时显示全部商品
                                    if (strCategoryId.length() <= 0 && strCategoryName.length() <= 0) {
                                        strCategoryName = "全部商品";
                                    }
                                    //直接跳转到商品列表页
                                    Intent it = new Intent(context, ProductListActivity.class);
                                    it.putExtra("title", strCategoryName);
                                    it.putExtra("sellerId", "");
                                    it.putExtra("categoryId", strCategoryId);
                                    it.putExtra("inputKey", "");
                                    // A non-numeric click type throws NumberFormatException here,
                                    // and the outer catch returns false without starting the
                                    // activity.
                                    it.putExtra("sort", Integer.parseInt(strClickType));
                                    context.startActivity(it);
                                    return true;
                                }
                            }
                        }
                    }
                }
            } else if (url.contains("GotoWebUrl") && !url.contains("GotoWebUrlWithUser")) {
                // GotoWebUrlWithUser is excluded above because that name contains "GotoWebUrl" and
                // would otherwise be taken here. Arguments are ('url','title'); an empty title is
                // allowed but an empty url opens nothing.
                if (url.indexOf("('") > 0 && strParams.length() > 0 && strParams.contains("'")) {
                    String strWebUrl = strParams.substring(0, strParams.indexOf("'"));
                    String strWebTitle = strParams.substring(strParams.indexOf("'") + 1);
                    if (strWebTitle.length() > 0 && strWebTitle.indexOf("'") > 0) {
                        strWebTitle = strWebTitle.substring(strWebTitle.indexOf("'") + 1);
                        if (strWebTitle.length() > 0 && strWebTitle.contains("'")) {
                            strWebTitle = strWebTitle.substring(0, strWebTitle.indexOf("'"));
                            if (strWebUrl.length() > 0) {
                                //直接跳转到H5页面
                                Intent it = new Intent(context, WebActivity.class);
                                it.putExtra("title", strWebTitle);
                                it.putExtra("url", strWebUrl);
                                context.startActivity(it);
                                return true;
                            }
                        }
                    }
                }
            } else if (url.contains("GotoActivity")) {
                if (url.indexOf("('") > 0 && strParams.length() > 0 && strParams.contains("'")) {
                    String strActiviyName = strParams.substring(0, strParams.indexOf("'"));
                    if (strActiviyName.length() > 0) {
                        // Maps a few page names to FragmentActivity class names. The
                        // FavourActivity check is a separate if, but no earlier mapping produces
                        // that name.
                        if (strActiviyName.equals("FavoriteActivity")) {
                            strActiviyName = "FavoriteFragmentActivity";
                        } else if (strActiviyName.equals("MessageActivity")) {
                            strActiviyName = "MessageFragmentActivity";
                        } else if (strActiviyName.equals("AccountMoneyActivity")) {
                            strActiviyName = "AccountMoneyFragmentActivity";
                        } else if (strActiviyName.equals("ModifyPayPwdActivity")) {
                            strActiviyName = "ModifyPayPwdFragmentActivity";
                        }
                        if (strActiviyName.equals("FavourActivity")) {
                            strActiviyName = "MyFavourActivity";
                        }
                        // Loads any class in com.qh.qh2298 by the simple name given as the single
                        // argument. An unknown name throws ClassNotFoundException, which the outer
                        // catch turns into a false result.
                        Intent it = new Intent(context, Class.forName("com.qh.qh2298." + strActiviyName));
                        // Only these two screens get homeEnter=false; other pages get no extras.
                        if (strActiviyName.equals("CategoryActivity") || strActiviyName.equals("ShoppingCartActivity")) {
                            it.putExtra("homeEnter", false);
                        }
                        //直接跳转到指定页面
                        context.startActivity(it);
                        return true;
                    }
                }
            } else if (url.contains("GotoSellerHome")) {
                if (url.indexOf("('") > 0 && strParams.length() > 0 && strParams.contains("'")) {
                    String strSellerId = strParams.substring(0, strParams.indexOf("'"));
                    if (strSellerId.length() > 0) {
                        //直接跳转到店铺详情页
                        Intent it = new Intent(context, SellerHomeFragmentActivity.class);
                        it.putExtra("id", strSellerId);
                        context.startActivity(it);
                        return true;
                    }
                }
            } else if (url.contains("GotoSellerList")) {
                if (url.indexOf("('") > 0 && strParams.length() > 0 && strParams.contains("'")) {
                    // Expects one argument, the sort value, as in GotoSellerList('2'); an empty
                    // value opens nothing.
                    String strClickType = strParams.substring(0, strParams.indexOf("'"));
                    if (strClickType.length() > 0) {
                        //直接跳转到店铺列表页
                        Intent it = new Intent(context, SellerListActivity.class);
                        // The sort goes in as the raw String argument, not an int as in the
                        // product list branches.
                        it.putExtra("flag", 1);
                        it.putExtra("title", "全部厂家");
                        it.putExtra("sort", strClickType);
                        context.startActivity(it);
                        return true;
                    }
                }
            } else if (url.contains("GotoCloseWindow")) {
                ((Activity) context).finish();
                // Reached only when context is an Activity; otherwise the cast above throws
                // ClassCastException and the method returns false.
                return true;
            } else if (url.contains("GotoWebUrlWithUser")) {
                // Uses the same ('url','title') parsing as GotoWebUrl, but logged-out users are
                // sent to the login screen instead of the page.
                if (url.indexOf("('") > 0 && strParams.length() > 0 && strParams.contains("'")) {
                    String strWebUrl = strParams.substring(0, strParams.indexOf("'"));
                    String strWebTitle = strParams.substring(strParams.indexOf("'") + 1);
                    if (strWebTitle.length() > 0 && strWebTitle.indexOf("'") > 0) {
                        strWebTitle = strWebTitle.substring(strWebTitle.indexOf("'") + 1);
                        if (strWebTitle.length() > 0 && strWebTitle.contains("'")) {
                            strWebTitle = strWebTitle.substring(0, strWebTitle.indexOf("'"));
                            if (strWebUrl.length() > 0) {
                                if (!AppConstants.isLogin) {
                                    Intent it = new Intent(context, LoginActivity.class);
                                    context.startActivity(it);
                                } else {
                                    //直接跳转到H5页面
                                    Intent it = new Intent(context, WebActivity.class);
                                    it.putExtra("title", strWebTitle);
                                    it.putExtra("url", strWebUrl);
                                    context.startActivity(it);
                                }
                            }
                        }
                    }
                }
                // Returns true even when the arguments fail to parse, so the link is consumed and
                // nothing opens.
                return true;
            } else if (url.contains("popup2298//")) { //弹出广告图片
                // 11 is the length of "popup2298//"; everything after it is treated as URL-encoded
                // JSON.
                String strParam = url.substring(url.indexOf("popup2298//") + 11);
                try {
                    // The keys image, id, url and islogin are read with getString and must exist,
                    // or a JSONException skips the dialog; title is optional.
                    JSONObject js = new JSONObject(URLDecoder.decode(strParam, "UTF-8"));
                    final String adImage = js.getString("image");
                    String adId = js.getString("id");
                    SharedPreferences data = context.getSharedPreferences("data",
                            Context.MODE_PRIVATE);
                    // The popup shows only when its id is non-empty and differs from the id stored
                    // under "adid" in the "data" preferences; this method only reads that value.
                    String lastAdId = data.getString("adid", "");
                    if (adId.length() > 0 && !adId.equals(lastAdId)) {
                        final String adUrl = js.getString("url");
                        String adTitle = "";
                        if (js.has("title")) {
                            adTitle = js.getString("title");
                        }
                        final String islogin = js.getString("islogin");
                        final String title = adTitle;
                        new DialogAdImage(context, adImage, adId, new DialogAdImage.AdListener() {
                            @Override
                            public boolean imageClick() {
                                // Only ads flagged islogin "1" require login. Such a click opens
                                // the login screen and returns false; every other click opens the
                                // ad url and returns true.
                                if (!AppConstants.isLogin && islogin != null && islogin.equals("1")) {
                                    Intent it = new Intent(context, LoginActivity.class);
                                    context.startActivity(it);
                                    return false;
                                } else {
                                    //直接跳转到H5页面
                                    Intent it = new Intent(context, WebActivity.class);
                                    it.putExtra("title", title);
                                    it.putExtra("url", adUrl);
                                    context.startActivity(it);
                                    return true;
                                }
                            }

                            @Override
                            public void onCloseClick() {
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Always true for a popup link, whether the dialog was shown, skipped as already
                // seen, or the JSON failed.
                return true;
            }
            //jsMethod dealed

            Uri uri = Uri.parse(url);
            // A link with no host or no path, such as a javascript: string that matched no
            // command, makes requireNonNull throw and the method return false. Host and path are
            // lowercased, so every pattern below is written in lowercase and keywords cut from the
            // path reach the screens lowercased.
            String host = Objects.requireNonNull(uri.getHost()).toLowerCase();
            String pathUrl = Objects.requireNonNull(uri.getPath()).toLowerCase();
            // These path-only patterns apply just to the m.mall.example host. A path that matches
            // none of them falls through to the host-plus-path checks below.
            if (host.equals("m.mall.example")) {
                if (GetRegResult(pathUrl, "/product/(\\d{1,}).html")) { //商品详情页
                    // 9 is the length of "/product/" and 5 of ".html", so "/product/123.html"
                    // gives "123".
                    String strProductId = pathUrl.substring(9, pathUrl.length() - 5);
                    Intent it = new Intent(context, ProductDetailFragmentActivity.class);
                    it.putExtra("id", strProductId);
                    context.startActivity(it);
                    return true;
                } else if (GetRegResult(pathUrl, "/newsearch.html")) { //搜索框页
                    // This exact page is tested before the "/newsearch_" form and carries no
                    // keyword.
                    context.startActivity(new Intent(context, SearchActivity.class));
                    return true;
                } else if (GetRegResult(pathUrl, "/newsearch_(.*?).html")) { //搜索结果页
                    String keyword = "";
                    try {
                        // 11 is the length of "/newsearch_", so "/newsearch_shoes.html" gives
                        // "shoes". A decoding failure leaves the keyword empty rather than
                        // aborting.
                        keyword = URLDecoder.decode(pathUrl.substring(11, pathUrl.length() - 5), "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent it = new Intent(context, ProductListActivity.class);
                    it.putExtra("title", keyword);
                    it.putExtra("inputKey", keyword);
                    it.putExtra("categoryId", "0");
                    context.startActivity(it);
                    return true;
                } else
                    //商品搜索结果页，第9组为排序，第11组为关键词，第13组为分类ID
                    if (GetRegResult(pathUrl, "/newsearch-(\\d{1})_(.*?)_(.*?)_(-1|\\d+)_(.*?)_(.*?)_(\\d+)_(.*?)_(.*?)_(\\d+)_(.*?)_(.*?)_(\\d+)_(.*?).html")) {
                        // The path already matched this pattern in full, so the loop sees exactly
                        // one match.
                        Pattern p = Pattern.compile("/newsearch-(\\d)_(.*?)_(.*?)_(-1|\\d+)_(.*?)_(.*?)_(\\d+)_(.*?)_(.*?)_(\\d+)_(.*?)_(.*?)_(\\d+)_(.*?).html");
                        Matcher m = p.matcher(pathUrl);
                        String strSortValue = "", strSearch = "", strClassId = "";
                        while (m.find()) {
                            strSortValue = m.group(9);
                            strSearch = m.group(11);
                            strClassId = m.group(13);
                        }
                        int sortId = 0;
                        if (strSortValue.equals("salecount_desc")) {
                            sortId = 5;
                        } else if (strSortValue.equals("price_desc")) {
                            sortId = 3;
                        } else if (strSortValue.equals("price_asc")) {
                            sortId = 2;
                        } else if (strSortValue.equals("hotscore_desc")) {
                            sortId = 1;
                        } else if (strSortValue.equals("addedtime_desc")) {
                            sortId = 4;
                        }
                        try {
                            strSearch = URLDecoder.decode(strSearch, "UTF-8");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Intent it = new Intent(context, ProductListActivity.class);
                        it.putExtra("title", strSearch);
                        it.putExtra("inputKey", strSearch);
                        it.putExtra("sort", sortId);
                        it.putExtra("categoryId", strClassId);
                        context.startActivity(it);
                        return true;
                    } else if (GetRegResult(pathUrl, "/goodslist.aspx")) { //搜索结果页，参数q为关键词，cat为分类ID
                        // A null query throws here and the method returns false. An empty query
                        // skips this branch without returning, so the link falls through to the
                        // later checks. The query is lowercased, unlike in the facslist branch.
                        if (Objects.requireNonNull(uri.getQuery()).length() > 0) {
                            String searchKeyword = uri.getQuery().toLowerCase();
                            Map<String, String> map = new HashMap<>();
                            // Splits "q=shoes&cat=12" into {q: shoes, cat: 12}. A pair without "="
                            // is dropped, a repeated key keeps its last value, and for "a=b=c"
                            // only "b" is kept.
                            String[] strParms = searchKeyword.split("&");
                            for (String strParm : strParms) {
                                String[] str = strParm.split("=");
                                if (str.length >= 2) {
                                    map.put(str[0], str[1]);
                                }
                            }
                            String keyword = "";
                            try {
                                // With no q parameter, map.get returns null and decode throws
                                // NullPointerException, so the catch leaves the keyword empty.
                                keyword = URLDecoder.decode(map.get("q"), "UTF-8");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // cat is passed as a String and defaults to "0" when absent.
                            String cat = map.getOrDefault("cat", "0"); //分类搜索时的id值
                            Intent it = new Intent(context, ProductListActivity.class);
                            it.putExtra("title", keyword);
                            it.putExtra("inputKey", keyword);
                            it.putExtra("categoryId", cat);
                            context.startActivity(it);
                            return true;
                        }
                    } else if (GetRegResult(pathUrl, "/facslist.aspx")) { //厂家搜索结果页,可以有参数q=xxx作为搜索关键词
                        // Without a query the else branch opens the seller list unfiltered, with
                        // an empty title.
                        if (uri.getQuery() != null && uri.getQuery().length() > 0) {
                            String searchKeyword = uri.getQuery();
                            Map<String, String> map = new HashMap<>();
                            String[] strParms = searchKeyword.split("&");
                            for (String strParm : strParms) {
                                String[] str = strParm.split("=");
                                if (str.length >= 2) {
                                    map.put(str[0], str[1]);
                                }
                            }
                            String keyword = "";
                            try {
                                keyword = URLDecoder.decode(map.get("q"), "UTF-8");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Intent it = new Intent(context, SellerListActivity.class);
                            it.putExtra("title", keyword);
                            it.putExtra("sort", "0");
                            context.startActivity(it);
                            return true;
                        } else { //全部厂家
                            Intent it = new Intent(context, SellerListActivity.class);
                            it.putExtra("title", "");
                            it.putExtra("sort", "0");
                            context.startActivity(it);
                            return true;
                        }
                    } else if (GetRegResult(pathUrl, "/shophome(\\d{1,})\\.html")) { //厂家首页
                        // 9 is the length of "/shophome", so "/shophome42.html" gives "42".
                        String strSellerId = pathUrl.substring(9, pathUrl.length() - 5);
                        Intent it = new Intent(context, SellerHomeFragmentActivity.class);
                        it.putExtra("id", strSellerId);
                        if (uri.getQuery() != null && uri.getQuery().length() > 0) {
                            String searchKeyword = uri.getQuery();
                            Map<String, String> map = new HashMap<>();
                            String[] strParms = searchKeyword.split("&");
                            for (String strParm : strParms) {
                                String[] str = strParm.split("=");
                                if (str.length >= 2) {
                                    map.put(str[0], str[1]);
                                }
                            }
                            // type is put even when it is absent from the query, in which case the
                            // extra is null.
                            it.putExtra("type", map.get("type"));
                        }
                        context.startActivity(it);
                        return true;
                    } else if (GetRegResult(pathUrl, "/shop(\\d{1,}).html")) { //厂家搜索
                        // 5 is the length of "/shop", so "/shop7.html" gives "7".
                        String strSellerId = pathUrl.substring(5, pathUrl.length() - 5);
                        Intent it = new Intent(context, SellerSearchActivity.class);
                        it.putExtra("id", strSellerId);
                        context.startActivity(it);
                        return true;
                    } else if (GetRegResult(pathUrl, "/shop(\\d{1,})_(\\d+)_(\\d+)_(.*?).html")) { //厂家搜索结果页
                        String strSortValue = pathUrl, strSearch = "", strCategoryId = "", strSellerId = "";
                        Pattern p = Pattern.compile(Pattern.quote(strSortValue));
                        // For "/shop7_3_11_abc.html" this yields seller "7", category "3", sort
                        // "11" and search "abc".
                        p = Pattern.compile("/shop(\\d+)_(\\d+)_(\\d+)_(.*?).html");
                        Matcher m = p.matcher(strSortValue);
                        while (m.find()) {
                            strSellerId = m.group(1);
                            strCategoryId = m.group(2);
                            strSortValue = m.group(3);
                            strSearch = m.group(4);
                        }
                        try {
                            strSearch = URLDecoder.decode(strSearch, "UTF-8");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Only the sort values "1" and "11" pass through; any other number gives
                        // 0.
                        int sortId = 0;
                        if (strSortValue.equals("1")) {
                            sortId = 1;
                        } else if (strSortValue.equals("11")) {
                            sortId = 11;
                        }
                        Intent it = new Intent(context, SellerSearchActivity.class);
                        it.putExtra("title", strSearch);
                        it.putExtra("id", strSellerId);
                        it.putExtra("inputKey", strSearch);
                        it.putExtra("categoryId", strCategoryId);
                        it.putExtra("sort", sortId);
                        context.startActivity(it);
                        return true;
                    } else if (GetRegResult(pathUrl, "/category_(\\d{1,}).html")) { //分类下商品页
                        // 10 is the length of "/category_", so "/category_305.html" gives "305".
                        String strCategoryId = pathUrl.substring(10, pathUrl.length() - 5);
                        Intent it = new Intent(context, ProductListActivity.class);
                        it.putExtra("categoryId", strCategoryId);
                        context.startActivity(it);
                        return true;
                    } else if (!AppConstants.isLogin && GetRegResult(pathUrl, "/login.aspx")) { //登录页面
                        // Applies only when logged out, so a logged-in user's login link is not
                        // handled by this block. startActivityForResult needs an Activity, so
                        // other contexts end in the catch; 5002 is the request code the calling
                        // activity receives with the result.
                        Intent it = new Intent(context, LoginActivity.class);
                        ((Activity) context).startActivityForResult(it, 5002);
                        return true;
                    }
            }

            String strFullUrl = host + pathUrl;
            // Covers product links on www, m or any shopN host; the id is the text between
            // "/product/" and ".html".
            if (GetRegResult(strFullUrl, "(www|m|shop(\\d{1,})).mall.example/product/(\\d{1,}).html")) { //商品详情页
                String strProductId = strFullUrl.substring(strFullUrl.indexOf("/product/") + 9, strFullUrl.length() - 5);
                Intent it = new Intent(context, ProductDetailFragmentActivity.class);
                it.putExtra("id", strProductId);
                context.startActivity(it);
                return true;
            } else if (GetRegResult(strFullUrl, "www.mall.example/category_(0|\\d{6}).html")) { //产品分类下全部商品
                String strCategoryId = strFullUrl.substring(26, strFullUrl.length() - 5);
                Intent it = new Intent(context, ProductListActivity.class);
                it.putExtra("categoryId", strCategoryId);
                it.putExtra("title", "");
                it.putExtra("inputKey", "");
                context.startActivity(it);
                return true;
            } else if (GetRegResult(strFullUrl, "www.mall.example/newsearch-(\\d{1})_(.*?)_(.*?)_(-1|\\d+)_(.*?)_(.*?)_(\\d+)_(.*?)_(.*?)_(\\d+)_(.*?)_(.*?)_(\\d+)_(.*?).html")) { //商品搜索结果页
                Pattern p = Pattern.compile(Pattern.quote(pathUrl));
                p = Pattern.compile("www.mall.example/newsearch-(\\d)_(.*?)_(.*?)_(-1|\\d+)_(.*?)_(.*?)_(\\d+)_(.*?)_(.*?)_(\\d+)_(.*?)_(.*?)_(\\d+)_(.*?).html");
                Matcher m = p.matcher(strFullUrl);
                String strSortValue = "", strSearch = "", strClassId = "";
                while (m.find()) {
                    strSortValue = m.group(9);
                    strSearch = m.group(11);
                    strClassId = m.group(13);
                }
                try {
                    strSearch = URLDecoder.decode(strSearch, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // -1 marks an unknown sort name, and the default case of the second switch turns
                // it into 0.
                int sortId = -1;
                switch (strSortValue) {
                    case "hotscore_desc":
                        sortId = 4;
                        break;
                    case "salecount_desc":
                        sortId = 0;
                        break;
                    case "price_asc":
                        sortId = 2;
                        break;
                    case "price_desc":
                        sortId = 1;
                        break;
                    case "addedtime_desc":
                        sortId = 3;
                        break;
                }
                //转换为商品列表页的排序值
                switch (sortId) {
                    // Net effect of both switches: salecount_desc 5, price_desc 3, price_asc 2,
                    // addedtime_desc 4, hotscore_desc 1, and anything else 0. These are the same
                    // codes as in the m.mall.example search branch.
                    case 0:
                        sortId = 5;
                        break;
                    case 1:
                        sortId = 3;
                        break;
                    case 2:
                        sortId = 2;
                        break;
                    case 3:
                        sortId = 4;
                        break;
                    case 4:
                        sortId = 1;
                        break;
                    default:
                        sortId = 0;
                        break;
                }
                Intent it = new Intent(context, ProductListActivity.class);
                it.putExtra("categoryId", strClassId);
                it.putExtra("title", strSearch);
                it.putExtra("inputKey", strSearch);
                it.putExtra("sort", sortId);
                context.startActivity(it);
                return true;
            } else if (GetRegResult(host, "shop(\\d{1,}).mall.example")) { //访问到商铺页面
                // This branch matches on the host alone, so every path on a shopN host returns
                // true. Product pages there were already taken by the product pattern above.
                if (pathUrl.equals("/shopproductlist.html")) {
                    // 4 is the length of "shop" and 13 of ".mall.example", so
                    // "shop88.mall.example" gives "88". The sort extra is an empty String here.
                    String strSellerId = host.substring(4, host.length() - 13);
                    Intent it = new Intent(context, SellerSearchActivity.class);
                    it.putExtra("title", "");
                    it.putExtra("id", strSellerId);
                    it.putExtra("inputKey", "");
                    it.putExtra("categoryId", "0");
                    it.putExtra("sort", "");
                    context.startActivity(it);
                } else {
                    String strSellerId = host.substring(4, host.length() - 13);
                    Intent it = new Intent(context, SellerHomeFragmentActivity.class);
                    it.putExtra("id", strSellerId);
                    context.startActivity(it);
                }
                return true;
            } else if (GetRegResult(strFullUrl, "(www|m).mall.example/activityproduct/(\\d{1,}).html")) { //活动商品页面
                // 17 is the length of "/activityproduct/". The id is sent with a leading "-", so
                // "/activityproduct/55.html" opens detail id "-55".
                String strProductId = strFullUrl.substring(strFullUrl.indexOf("/activityproduct/") + 17, strFullUrl.length() - 5);
                Intent it = new Intent(context, ProductDetailFragmentActivity.class);
                it.putExtra("id", "-" + strProductId);
                context.startActivity(it);
                return true;
            }

            // The checks from here on ignore the host, so they apply to links from any site.
            // Lowercasing the whole URL means query keys are compared in lowercase; categoryId
            // arrives as "categoryid".
            String fullUrlLowerCase = url.toLowerCase();
            if (GetRegResult(pathUrl, "/detail/(\\d{1,})")) { //商品详情页
                // 8 is the length of "/detail/", so "/detail/123" gives "123". A trailing slash or
                // extension fails the full-string match.
                String strProductId = pathUrl.substring(8);
                Intent it = new Intent(context, ProductDetailFragmentActivity.class);
                it.putExtra("id", strProductId);
                context.startActivity(it);
                return true;
            } else if (GetRegResult(pathUrl, "/shop/(\\d{1,})")) { //商铺首页
                // 6 is the length of "/shop/", so "/shop/12" gives seller "12".
                String strSellerId = pathUrl.substring(6);
                Intent it = new Intent(context, SellerHomeFragmentActivity.class);
                it.putExtra("id", strSellerId);
                context.startActivity(it);
                return true;
            } else if (GetRegResult(pathUrl, "/live/room/(\\d{1,})")) { //观看直播
                // 11 is the length of "/live/room/", so "/live/room/9" gives channel "9".
                String strChannelId = pathUrl.substring(11);
                Intent it = new Intent(context, LiveVideoActivity.class);
                it.putExtra("id", strChannelId);
                context.startActivity(it);
                return true;
            } else if (fullUrlLowerCase.contains("/list?")) { //商品搜索结果页
                // Takes everything after the first "/list?", so ".../list?keyword=abc&sort=price"
                // gives "keyword=abc&sort=price".
                String param = fullUrlLowerCase.substring(fullUrlLowerCase.indexOf("/list?") + 6);
                String keyword = "", category_id = "";
                double start_price = 0, end_price = 0;
                int sale_num = 0, sort = 0, pos = 0;
                String[] items = param.split("&");
                String[] subItems;
                // A value's index in this array is its sort code: "" 0, hot 1, price 2, priceDesc
                // 3, date 4, sale 5. The comparison ignores case, so the lowercased "pricedesc"
                // still gives 3.
                String[] sort_list = {"", "hot", "price", "priceDesc", "date", "sale"};
                for (String item : items) {
                    // The -1 limit keeps an empty value, so "keyword=" yields ["keyword", ""]. A
                    // recognised key with no "=" has no element 1 and throws, which ends in a
                    // false result. Unknown keys are ignored.
                    subItems = item.split("=", -1);
                    switch (subItems[0]) {
                        case "keyword":
                            // A malformed escape makes decode throw, and the whole method returns
                            // false, unlike the path branches that catch decoding errors locally.
                            keyword = URLDecoder.decode(subItems[1], "UTF-8");
                            break;
                        case "categoryid":
                            category_id = subItems[1];
                            break;
                        case "minquantity":
                            sale_num = CommonUtils.parseIntOrZero(subItems[1]);
                            break;
                        case "startprice":
                            start_price = CommonUtils.parseFloatOrZero(subItems[1]);
                            break;
                        case "endprice":
                            end_price = CommonUtils.parseFloatOrZero(subItems[1]);
                            break;
                        case "sort":
                            for (int i = 0; i < 6; i++) {
                                if (sort_list[i].equalsIgnoreCase(subItems[1])) {
                                    pos = i;
                                    break;
                                }
                            }
                            // pos is declared outside the loop, so an unmatched sort value keeps
                            // the code from an earlier sort parameter, or 0 if there was none.
                            sort = pos;
                            break;
                    }
                }
                Intent it = new Intent(context, ProductListActivity.class);
                it.putExtra("title", keyword);
                it.putExtra("inputKey", keyword);
                it.putExtra("categoryId", category_id);
                // The wholesale minimum goes in as an int and the prices as doubles; parameters
                // that are absent stay 0.
                it.putExtra("numsWholesale", sale_num);
                it.putExtra("priceBegin", start_price);
                it.putExtra("priceEnd", end_price);
                it.putExtra("sort", sort);
                context.startActivity(it);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when no branch returned or when any exception was caught above.
        return false;
    }
}
