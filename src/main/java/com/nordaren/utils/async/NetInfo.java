/*
 * Carriers for task input and results, each holding an int tag, a single object and a map of keyed
 * objects that is created on first add. NetPara is the input handed to NetRunable, and NetSuc and
 * NetErr are the two results NetAsyncTask accepts. Each subclass repeats the fluent setters with
 * its own return type, so a chain keeps the subtype. getSuc, getFai and getPara return a new
 * instance on every call.
 */
package com.nordaren.utils.async;

import java.util.HashMap;

public abstract class NetInfo {
    public int tag;
    public Object obj;
    public HashMap<String,Object> objMap;

    /**
     * Returns null both when the key is absent and when no key was ever added, because the map is
     * only created by addObj.
     */
    public Object getObj(String key) {
        return objMap != null ? objMap.get(key) : null;
    }

    public static final NetInfo.NetSuc getSuc() {
        return NetSuc.getPwNetSuc();
    }

    public static final NetInfo.NetErr getFai() {
        return NetErr.getPwNetErr();
    }

    public static final NetPara getPara() {
        return new NetPara();
    }

    public static class NetPara extends NetInfo {
        public NetPara setTag(int tag) {
            this.tag = tag;
            return this;
        }

        public NetPara setObj(Object obj) {
            this.obj = obj;
            return this;
        }

        public NetPara addObj(String key, Object val) {
            // The map is created on the first addObj; a later put with the same key replaces its
            // value.
            if (objMap == null) {
                objMap = new HashMap<>();
            }
            objMap.put(key, val);
            return this;
        }
    }

    public static class NetSuc extends NetInfo {
        public static NetSuc getPwNetSuc() {
            return new NetSuc();
        }

        public NetSuc setTag(int tag) {
            this.tag = tag;
            return this;
        }

        public NetSuc setObj(Object obj) {
            this.obj = obj;
            return this;
        }

        public NetSuc addObj(String key, Object val) {
            if (objMap == null) {
                objMap = new HashMap<>();
            }
            objMap.put(key, val);
            return this;
        }
    }

    public static class NetErr extends NetInfo {
        public int errCode;
        public NetErr() {}

        public NetErr(int errCode) {
            this.errCode = errCode;
        }

        public NetErr setTag(int tag) {
            this.tag = tag;
            return this;
        }

        public NetErr setObj(Object obj) {
            this.obj = obj;
            return this;
        }

        public NetErr addObj(String key, Object val) {
            if (objMap == null) {
                objMap = new HashMap<>();
            }
            objMap.put(key, val);
            return this;
        }

        /**
         * Gives an error whose code is 0, the same as the no-argument constructor.
         */
        public static NetInfo.NetErr getPwNetErr() {
            return new NetInfo.NetErr(0);
        }
    }
}
