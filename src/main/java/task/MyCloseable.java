/*
 * Single-method contract; each implementer frees its own resources in close.
 */
package task;

/**
 * 页面销毁时需要释放的对象
 */
public interface MyCloseable {
	void close();
}
