package com.qh.qh2298.bean;

import java.util.List;

/**
 * Push settings returned by "getPushSwitch": the switches and the quiet period (filled by Gson).
 */
public class PushSwitchBean {
    private String timeBegin;
    private String timeEnd;
    private List<SwitchListBean> switchList;

    public String getTimeBegin() {
        return timeBegin;
    }

    public String getTimeEnd() {
        return timeEnd;
    }

    public List<SwitchListBean> getSwitchList() {
        return switchList;
    }

    public static class SwitchListBean {
        private String id;
        private String name;
        /**
         * "1" is on, "0" is off.
         */
        private String status;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String isStatus() {
            return status;
        }
    }
}
