package com.android.myde.util

import android.content.Context
import com.android.myde.Log
import com.baidu.tts.client.SpeechError
import com.baidu.tts.client.SpeechSynthesizer
import com.baidu.tts.client.SpeechSynthesizerListener
import com.baidu.tts.client.TtsMode

/**
 * Singleton wrapper with one listener slot. initBaiduTTs must run first; otherwise requests fail
 * at once through their listener.
 */
object NotebookBaiduTTSHelper {

    private val TAG: String = "NotebookBaiduTTSHelper"

    private lateinit var mContext: Context
    private val PKG_NAME = "com.android.myde"

    private  val APPID = "YOUR_APP_ID"
    private  val API_KEY = "YOUR_API_KEY"
    private  val SECRET_KEY = "YOUR_SECRET_KEY"

    private lateinit var mSpeechSynthesizer: SpeechSynthesizer

    /**
     * Online mode needs the network for every request, which is why callers check connectivity
     * first.
     */
    private val ttsMode = TtsMode.ONLINE

    fun initBaiduTTs(context: Context) {
        mContext = context
        mSpeechSynthesizer = SpeechSynthesizer.getInstance()
        mSpeechSynthesizer.setContext(mContext)
        mSpeechSynthesizer.setAppId(APPID)
        mSpeechSynthesizer.setApiKey(API_KEY, SECRET_KEY)

        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0")
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "9")
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, "5")
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_PITCH, "5")

        val listener = object : SpeechSynthesizerListener {
            override fun onSynthesizeStart(s: String) {
                Log.i(TAG, "onSynthesizeStart")
            }

            override fun onSynthesizeDataArrived(
                utteranceId: String,
                audioData: ByteArray,
                progress: Int,
                engineType: Int
            ) {
                Log.i(TAG, "onSynthesizeDataArrived")
                // Data goes only to the most recently registered listener.
                mListen?.onSynthesizeDataArrived(utteranceId,audioData,progress,engineType)
            }

            override fun onSynthesizeFinish(s: String) {
                Log.i(TAG, "onSynthesizeFinish s = " + s)
                // Ends a synthesize request; a speak request ends at onSpeechFinish.
                if (!mSpeaking) mListen?.onFinish(true)
            }

            override fun onSpeechStart(s: String) {
            }

            override fun onSpeechProgressChanged(s: String, i: Int) {
            }

            override fun onSpeechFinish(s: String) {
                //播放完成
                Log.i(TAG, "onSpeechFinish")
                // Ends a speak request, after playback.
                mListen?.onFinish(true)
            }

            override fun onError(s: String, speechError: SpeechError) {
                //播放失败
                Log.i(TAG, "onError :" + s + " speechError = " + speechError)
                // Failure lets callers delete the partial file and re-enable their views.
                mListen?.onFinish(false)
            }
        }

        mSpeechSynthesizer.setSpeechSynthesizerListener(listener)
        mSpeechSynthesizer.initTts(ttsMode)
    }

    private var mListen: BaiduReceiveVoiceListen? = null
    private var mSpeaking = false

    fun synthesizeText(text: String?, listen: BaiduReceiveVoiceListen) {
        // Only the latest request receives callbacks; earlier listeners are dropped.
        mListen = null
        mListen = listen
        mSpeaking = false
        if (!::mSpeechSynthesizer.isInitialized) {
            Log.i(TAG, "synthesizer is null...")
            // This failure is reported synchronously on the caller's thread.
            mListen?.onFinish(false)
            return
        }
        mSpeechSynthesizer.synthesize(text)
    }

    fun speak(text: String?, listen: BaiduReceiveVoiceListen) {
        mListen = null
        mListen = listen
        mSpeaking = true
        if (!::mSpeechSynthesizer.isInitialized) {
            Log.i(TAG, "synthesizer is null...")
            mListen?.onFinish(false)
            return
        }
        mSpeechSynthesizer.speak(text)
    }
}
