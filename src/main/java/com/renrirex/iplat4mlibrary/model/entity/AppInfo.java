/*
 * Has only getters, so its fields are set by reflection, as ReflectBeanUtils.mapToObject does by
 * field name. Iplat4mHelper uses appCode as the package name and appVersionPack as the download
 * URL.
 */
package com.renrirex.iplat4mlibrary.model.entity;

/**
 * 应用信息，字段名同服务端 result 块的列名
 */
public class AppInfo {

    private String appCode;
    private String projCode;
    private String versionExternalNo;
    private String appVersionPack;

    public String getAppCode() {
        return appCode;
    }

    public String getProjCode() {
        return projCode;
    }

    public String getVersionExternalNo() {
        return versionExternalNo;
    }

    public String getAppVersionPack() {
        return appVersionPack;
    }
}
