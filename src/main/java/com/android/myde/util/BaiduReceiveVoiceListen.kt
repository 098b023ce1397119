/*
 * Callbacks for text-to-speech output: audio chunks while synthesis runs, then one success flag.
 */
package com.android.myde.util

interface BaiduReceiveVoiceListen {
    fun onSynthesizeDataArrived(utteranceId: String, audioData: ByteArray, progress: Int, engineType: Int)
    fun onFinish(succ: Boolean)
}
