package com.seltenix.onlinegeneral.test;

/**
 * 平台测试回调（Platform.SetJavaListener 保存）
 */
public interface TestListener {
}
