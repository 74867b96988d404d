/*
 * Generic single-method callback through which the tasks here deliver results.
 */
package task;

/**
 * 异步任务结束时的回调
 */
public interface Callback<T> {
	void onFinish(T t);
}
