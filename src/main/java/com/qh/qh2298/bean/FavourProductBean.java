/*
 * Holds a page of products along with a count; each product carries its display fields as strings
 * and a list of offers attached to it. Only the offer title has logic: its getter URL-decodes the
 * stored text as UTF-8 on every read. All other getters return the stored value unchanged.
 */
package com.qh.qh2298.bean;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class FavourProductBean {
    /**
     * Kept as a string; nothing here parses it or checks it against the size of productList.
     */
    private String dataCount;
    private List<ProductListBean> productList;

    public String getDataCount() {
        return dataCount;
    }

    public List<ProductListBean> getProductList() {
        return productList;
    }

    public void setDataCount(String dataCount) {
        this.dataCount = dataCount;
    }

    public void setProductList(List<ProductListBean> productList) {
        this.productList = productList;
    }

    /**
     * All product values, including price and nums, are kept as unparsed strings, so any
     * arithmetic on them must parse them first.
     */
    public static class ProductListBean {
        private String address;
        private String id;
        private String image;
        private String mix;
        private String nums;
        private String price;
        private String title;
        /**
         * Offers for this one product; null until setFavourList is called.
         */
        private List<FavourListBean> favourList;

        public String getAddress() {
            return address;
        }

        public List<FavourListBean> getFavourList() {
            return favourList;
        }

        public String getId() {
            return id;
        }

        public String getImage() {
            return image;
        }

        public String getMix() {
            return mix;
        }

        public String getNums() {
            return nums;
        }

        public String getPrice() {
            return price;
        }

        public String getTitle() {
            return title;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setFavourList(List<FavourListBean> favourList) {
            this.favourList = favourList;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setMix(String mix) {
            this.mix = mix;
        }

        public void setNums(String nums) {
            this.nums = nums;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public static class FavourListBean {
            private String title;

            /**
             * The raw, still-encoded text stays in the field, and decoding happens on each call.
             * For example, a stored "a%20b+c" is returned as "a b c", because both %20 and '+'
             * decode to a space.
             */
            public String getTitle() {
                try {
                    return URLDecoder.decode(title, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }
        }
    }
}
