/*
 * Holds offers grouped by seller: the root keeps a list of sellers, and each seller has an id, an
 * image, a name, a new-user flag, an open state and its own list of offers. Two getters do more
 * than return a field. The seller name is URL-decoded as UTF-8 on every read, and a missing
 * new-user flag reads as "1". The open state is a plain boolean that is false until setIsOpen is
 * called.
 */
package com.qh.qh2298.bean;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class MyFavourBean {
    private List<SellerListBean> sellerList;

    public List<SellerListBean> getSellerList() {
        return sellerList;
    }

    public void setSellerList(List<SellerListBean> sellerList) {
        this.sellerList = sellerList;
    }

    public static class SellerListBean {
        private String sellerId;
        private String sellerName;
        private String sellerImage;
        private List<FavourListBean> favourList;
        /**
         * Null means not set; getNewUserFlag reports that case as "1".
         */
        private String newUserFlag;
        /**
         * Defaults to false, and only setIsOpen changes it.
         */
        private boolean isOpen;

        public List<FavourListBean> getFavourList() {
            return favourList;
        }

        public boolean getIsOpen() {
            return isOpen;
        }

        public String getNewUserFlag() {
            // Only null is replaced, so an unset flag reads as "1", while an empty string or any
            // other value is returned as stored.
            if (newUserFlag == null) {
                return "1";
            }
            return newUserFlag;
        }

        public String getSellerId() {
            return sellerId;
        }

        public String getSellerImage() {
            return sellerImage;
        }

        public String getSellerName() {
            // Decoding runs on every call and leaves the field encoded; '+' and "%20" in the
            // stored name both come back as spaces.
            try {
                return URLDecoder.decode(sellerName, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return sellerName;
        }

        public void setFavourList(List<FavourListBean> favourList) {
            this.favourList = favourList;
        }

        public void setIsOpen(boolean open) {
            isOpen = open;
        }

        public void setNewUserFlag(String newUserFlag) {
            this.newUserFlag = newUserFlag;
        }

        public void setSellerId(String sellerId) {
            this.sellerId = sellerId;
        }

        public void setSellerImage(String sellerImage) {
            this.sellerImage = sellerImage;
        }

        public void setSellerName(String sellerName) {
            this.sellerName = sellerName;
        }

        /**
         * One offer under a seller; every value, including the money limit, the offer amount and
         * the begin and end times, is kept as an unparsed string.
         */
        public static class FavourListBean {
            private String id;
            private String favourId;
            private String name;
            private String type;
            private String clientFlag;
            private String newFlag;

            public String getClientFlag() {
                return clientFlag;
            }

            public String getFavourId() {
                return favourId;
            }

            public String getId() {
                return id;
            }

            public String getMnyFavour() {
                return mnyFavour;
            }

            public String getMnyLimit() {
                return mnyLimit;
            }

            public String getName() {
                return name;
            }

            public String getNewFlag() {
                return newFlag;
            }

            public String getPartProductFlag() {
                return partProductFlag;
            }

            public String getTimeBegin() {
                return timeBegin;
            }

            public String getTimeEnd() {
                return timeEnd;
            }

            public String getType() {
                return type;
            }

            public void setClientFlag(String clientFlag) {
                this.clientFlag = clientFlag;
            }

            public void setFavourId(String favourId) {
                this.favourId = favourId;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setMnyFavour(String mnyFavour) {
                this.mnyFavour = mnyFavour;
            }

            public void setMnyLimit(String mnyLimit) {
                this.mnyLimit = mnyLimit;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setNewFlag(String newFlag) {
                this.newFlag = newFlag;
            }

            public void setPartProductFlag(String partProductFlag) {
                this.partProductFlag = partProductFlag;
            }

            public void setTimeBegin(String timeBegin) {
                this.timeBegin = timeBegin;
            }

            public void setTimeEnd(String timeEnd) {
                this.timeEnd = timeEnd;
            }

            public void setType(String type) {
                this.type = type;
            }

            /**
             * These fields are declared after the accessors that use them; Java lets members
             * appear in any order, so where they sit has no effect.
             */
            private String partProductFlag;
            private String timeBegin;
            private String timeEnd;
            private String mnyLimit;
            private String mnyFavour;
        }
    }
}
