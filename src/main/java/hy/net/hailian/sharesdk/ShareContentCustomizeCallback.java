/*
 * Lets callers change the share parameters for a given platform before they are sent.
 */
package hy.net.hailian.sharesdk;

import cn.sharesdk.framework.Platform;

/**
 * 分享前按平台定制分享内容
 */
public interface ShareContentCustomizeCallback {
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
