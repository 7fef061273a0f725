package com.library.android.widget.basic.config;

/**
 * 组件配置
 */
public class ConfigProperties {

	/** 图片缓存目录(相对外部存储,后接命名空间) */
	public static String PICS_DIR = "widget/pics/";
}
