package com.task.data;

/**
 * Receives each task's parsed bean, keyed by the tag given to start.
 */
public interface OnfinishDataListener {
	/**
	 * 
	 * @param tag
	 *            BaseTask设置的tag, 为了区分不同的任务
	 * @param result
	 *            子类返回结果的Bean
	 */
	public void OnFinishData(String tag, Object result);
}
