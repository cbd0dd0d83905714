package hy.net.hailian.util;

/**
 * 网络请求工具
 */
public class RequestUtil {
}
