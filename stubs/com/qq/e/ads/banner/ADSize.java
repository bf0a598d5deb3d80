// Stand-in for the ad SDK (not rebuilt here): banner sizes.
package com.qq.e.ads.banner;

public enum ADSize {
	BANNER
}
