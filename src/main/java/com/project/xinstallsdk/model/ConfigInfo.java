package com.project.xinstallsdk.model;

import app.install.core.model.InstallResponse;

/**
 * An answer that carries the install id and the parameters (pbData, JSON object text) of a pb code.
 */
public class ConfigInfo extends InstallResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String installId;
        private String pbData;

        public String getInstallId() {
            return installId;
        }

        public String getPbData() {
            return pbData;
        }
    }
}
