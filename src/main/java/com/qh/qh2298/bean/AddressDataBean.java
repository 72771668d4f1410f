/*
 * Holds a three-level region tree: each top-level region has an id, a name and a list of child
 * regions, and each child lists its districts, which have only an id and a name. The classes are
 * plain getter/setter holders with no logic, so any list stays null until its setter is called.
 */
package com.qh.qh2298.bean;

import java.util.List;

public class AddressDataBean {
    private String RegionId;
    private String RegionName;
    /**
     * Second level of the tree; null until setChildList is called.
     */
    private List<ChildListBean> childList;

    public List<ChildListBean> getChildList() {
        return childList;
    }

    public String getRegionId() {
        return RegionId;
    }

    public String getRegionName() {
        return RegionName;
    }

    public void setChildList(List<ChildListBean> childList) {
        this.childList = childList;
    }

    public void setRegionId(String RegionId) {
        this.RegionId = RegionId;
    }

    public void setRegionName(String RegionName) {
        this.RegionName = RegionName;
    }

    /**
     * Middle level of the tree; it has the same id and name fields as the top level but holds
     * District entries instead of further ChildListBean entries.
     */
    public static class ChildListBean {
        private String RegionId;
        private String RegionName;

        /**
         * Third and last level; District entries have no child list of their own, so the tree ends
         * here.
         */
        private List<District> childList;

        public List<District> getChildList() {
            return childList;
        }

        public String getRegionId() {
            return RegionId;
        }

        public String getRegionName() {
            return RegionName;
        }

        public void setChildList(List<District> childList) {
            this.childList = childList;
        }

        public void setRegionId(String RegionId) {
            this.RegionId = RegionId;
        }

        public void setRegionName(String RegionName) {
            this.RegionName = RegionName;
        }

        /**
         * Leaf of the region tree, holding only an id and a name.
         */
        public static class District {
            private String RegionId;
            private String RegionName;

            public String getRegionId() {
                return RegionId;
            }

            public String getRegionName() {
                return RegionName;
            }

            public void setRegionId(String RegionId) {
                this.RegionId = RegionId;
            }

            public void setRegionName(String RegionName) {
                this.RegionName = RegionName;
            }
        }
    }
}
