package com.zennotec.android.upgrade.app;

/**
 * 应用升级接口
 */
public interface UpgradeApplicationInterface {
}
