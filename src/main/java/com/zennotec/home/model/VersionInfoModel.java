/*
 * Plain serializable bean for version data: two string fields with getters and setters and no
 * checks, so either may be null; comparing or fetching versions is left to the callers.
 */
package com.zennotec.home.model;

import java.io.Serializable;

/**
 * 版本信息（版本接口返回的 data）
 */
public class VersionInfoModel implements Serializable {

    private String latestVersion;// 最新版本号
    private String updateURL;// 安装包下载地址

    public VersionInfoModel() {
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public void setLatestVersion(String latestVersion) {
        this.latestVersion = latestVersion;
    }

    public String getUpdateURL() {
        return updateURL;
    }

    public void setUpdateURL(String updateURL) {
        this.updateURL = updateURL;
    }
}
