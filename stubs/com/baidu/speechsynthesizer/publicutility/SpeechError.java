// Stand-in for the Baidu speech SDK: an engine error.
package com.baidu.speechsynthesizer.publicutility;

public class SpeechError {
}
