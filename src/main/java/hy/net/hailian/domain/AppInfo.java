package hy.net.hailian.domain;

/**
 * 应用信息
 */
public class AppInfo {
}
