// Stand-in for the speech SDK (not rebuilt here): engine modes.
package com.baidu.tts.client;

public enum TtsMode {
	MIX
}
