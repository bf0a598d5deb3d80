// Replacement for the SCS storage client: global settings. The time offset only matters to a
// real server's request signing, which a local folder does not need.
package com.sina.cloudstorage;

public class SDKGlobalConfiguration {
	public static void setGlobalTimeOffset(int offset) {
	}
}
