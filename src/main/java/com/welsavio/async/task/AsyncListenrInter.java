/*
 * Declares five no-argument callbacks for an asynchronous task; the interface itself fixes no
 * calling order.
 */
package com.welsavio.async.task;

/**
 * @ClassName: AsyncListenrInter
 * 
 * @Description: 异步接口
 * 
 */
public interface AsyncListenrInter {

	public void doInBack();

	public void doOnPre();

	public void doOnProcess();

	public void doOnPost();

	public void doOnCancel();
}
