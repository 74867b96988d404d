/*
 * A single mutable static, null until assigned, shared by every reader.
 */
package util;

/**
 * 本包使用的配置，path为应用的文件目录（由MyApp设置，以分隔符结尾）
 */
public class ConfigManager {
	public static String path;
}
