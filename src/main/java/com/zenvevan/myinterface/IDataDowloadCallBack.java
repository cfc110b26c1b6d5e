package com.zenvevan.myinterface;

/**
 * data download callback 
 *
 */
public interface IDataDowloadCallBack {

	/** call method 
	 * @param info  data info
	 * 
	 * */ 
	public void  OnDataInfo(int info);
}
