/*
 * Holds the package list that AdmobUtil.connect builds with Gson, either from downloaded JSON or
 * from a stored string. The top-level list field holds one Data entry per package, and connect
 * compares each entry's package name with the running app's package name.
 */
package com.simple.apps.wallpaper.util;

import java.util.ArrayList;
import java.util.Locale;

class AdmobList {
    /**
     * Gson fills this from the JSON key named list, because it maps fields by name. It stays null
     * if that key is absent, and then iterating it in connect throws into connect's outer catch.
     */
    private ArrayList<Data> list;

    public ArrayList<Data> getDataList() {
        return list;
    }

    public void setDataList(ArrayList<Data> list) {
        this.list = list;
    }

    /**
     * Each entry keeps all of its values as strings. connect parses versionCode to an int on its
     * own, so non-numeric text there lands in connect's catch.
     */
    class Data {
        private String packageName;
        private String moveingName;
        private String versionCode;
        private String downloadApi;
        private String downloadPkg;
        private String translateUrl;

        @Override
        public String toString() {
            // connect logs each entry through this method. Every field goes on its own line, and a
            // null field prints as the text null.
            return String.format(Locale.US, "packageName : %s,\n" +
                            "moveingName : %s,\n" +
                            "versionCode : %s,\n" +
                            "downloadApi : %s,\n" +
                            "downloadPkg : %s,\n" +
                            "translateUrl : %s"
                    , packageName, moveingName, versionCode, downloadApi, downloadPkg, translateUrl);
        }

        public String getDownloadApi() {
            return downloadApi;
        }

        public String getDownloadPkg() {
            return downloadPkg;
        }

        public String getMoveingName() {
            return moveingName;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getTranslateUrl() {
            return translateUrl;
        }

        public String getVersionCode() {
            return versionCode;
        }

        public void setDownloadApi(String downloadApi) {
            this.downloadApi = downloadApi;
        }

        public void setDownloadPkg(String downloadPkg) {
            this.downloadPkg = downloadPkg;
        }

        public void setMoveingName(String moveingName) {
            this.moveingName = moveingName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public void setTranslateUrl(String translateUrl) {
            this.translateUrl = translateUrl;
        }

        public void setVersionCode(String versionCode) {
            this.versionCode = versionCode;
        }
    }
}
