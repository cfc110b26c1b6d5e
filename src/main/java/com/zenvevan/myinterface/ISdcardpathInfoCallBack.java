package com.zenvevan.myinterface;

/**
 * 获取SDCARD路径信息  回调
 *
 */
public interface ISdcardpathInfoCallBack {

	/**
	 *   call method
	 */
	public void OnPathInfo();
}
