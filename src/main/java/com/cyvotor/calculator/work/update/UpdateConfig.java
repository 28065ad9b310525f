/*
 * Plain holder for one self-update setting from the server, with a field-by-field copy.
 */
package com.cyvotor.calculator.work.update;

/**
 * 升级配置
 */
public class UpdateConfig {

    public boolean enable; // 升级提示开关
    public boolean forceUpdate; // 是否强制升级
    public int intervalTime; // 弹窗间隔时间
    public int appVersion; // 运控的版本号
    public int type; // 升级类型 1001：弹框升级 1002：直接跳转第三方应用  1003: 直接下发apk安装
    public String packageName; // 升级或者跳转的包名
    public String jumpUrl; // 跳转下载地址(或者下载APK的地址)
    public String updateInfo; // 升级说明


    /**
     * Does not call super.clone, so no CloneNotSupportedException can occur even though Cloneable
     * is not implemented.
     */
    @Override
    public Object clone() {
        return this.copy();
    }

    private void copyFrom(UpdateConfig config) {
        this.enable = config.enable;
        this.forceUpdate = config.forceUpdate;
        this.intervalTime = config.intervalTime;
        this.appVersion = config.appVersion;
        this.type = config.type;
        this.packageName = config.packageName;
        this.jumpUrl = config.jumpUrl;
        this.updateInfo = config.updateInfo;
    }

    /**
     * All fields are primitives or immutable Strings, so a field copy gives an independent
     * instance that callers can change freely.
     */
    public UpdateConfig copy() {
        UpdateConfig config = new UpdateConfig();
        config.copyFrom(this);
        return config;
    }
}
