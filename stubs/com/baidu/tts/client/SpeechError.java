// Stand-in for the speech SDK (not rebuilt here): an utterance that failed.
package com.baidu.tts.client;

public class SpeechError {
}
