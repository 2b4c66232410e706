/*
 * Callback for an asynchronous request, reporting either an error or the result.
 */
package com.sina.videocompanion.util;

public interface AsyncRequest {
	public void RequestError(Object context, int error, String errormsg); // 处理错误情况

	public void RequestComplete(Object result, Object context); // 加载完毕后执行内容
}
