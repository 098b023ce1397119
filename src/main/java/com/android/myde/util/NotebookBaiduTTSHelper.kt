/*
 * Wraps the Baidu SpeechSynthesizer singleton. initBaiduTTs sets credentials, voice parameters and
 * one shared listener, then starts the engine in online mode. synthesizeText and speak each
 * enqueue the caller's listener, tagged with whether the request speaks, and then start the
 * request. The shared listener forwards audio chunks to the head of the queue and removes the head
 * when that request ends. A synthesize request ends at onSynthesizeFinish, a speak request ends at
 * onSpeechFinish, and any error ends the head with failure.
 */
package com.android.myde.util

import android.content.Context
import com.android.myde.Log
import com.baidu.tts.client.SpeechError
import com.baidu.tts.client.SpeechSynthesizer
import com.baidu.tts.client.SpeechSynthesizerListener
import com.baidu.tts.client.TtsMode
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Singleton wrapper that keeps one listener per request, oldest first, since the synthesizer
 * handles requests in order. initBaiduTTs must run first; otherwise requests fail at once through
 * their listener.
 */
object NotebookBaiduTTSHelper {

    private val TAG: String = "NotebookBaiduTTSHelper"

    /**
     * Assigned only in initBaiduTTs.
     */
    private lateinit var mContext: Context
    private val PKG_NAME = "com.android.myde"

    private  val APPID = "YOUR_APP_ID"
    private  val API_KEY = "YOUR_API_KEY"
    private  val SECRET_KEY = "YOUR_SECRET_KEY"

    /**
     * synthesizeText and speak use isInitialized on this field to find out whether initBaiduTTs
     * has run.
     */
    private lateinit var mSpeechSynthesizer: SpeechSynthesizer

    private val ttsMode = TtsMode.ONLINE

    fun initBaiduTTs(context: Context) {
        mContext = context
        mSpeechSynthesizer = SpeechSynthesizer.getInstance()
        mSpeechSynthesizer.setContext(mContext)
        mSpeechSynthesizer.setAppId(APPID)
        mSpeechSynthesizer.setApiKey(API_KEY, SECRET_KEY)

        // Speaker, volume, speed and pitch are set once here and shared by every later request.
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
                // Data goes to the listener of the oldest unfinished request.
                mListens.peek()?.first?.onSynthesizeDataArrived(utteranceId,audioData,progress,engineType)
            }

            override fun onSynthesizeFinish(s: String) {
                Log.i(TAG, "onSynthesizeFinish s = " + s)
                // Ends a synthesize request; a speak request ends at onSpeechFinish.
                if (mListens.peek()?.second == false) mListens.poll()?.first?.onFinish(true)
            }

            override fun onSpeechStart(s: String) {
            }

            override fun onSpeechProgressChanged(s: String, i: Int) {
            }

            override fun onSpeechFinish(s: String) {
                //播放完成
                Log.i(TAG, "onSpeechFinish")
                // The head is polled without checking its flag. For a speak request,
                // onSynthesizeFinish left the head in place, so it is removed here with success.
                mListens.poll()?.first?.onFinish(true)
            }

            override fun onError(s: String, speechError: SpeechError) {
                //播放失败
                Log.i(TAG, "onError :" + s + " speechError = " + speechError)
                // An error always fails the current head. For example, with [A synthesize, B
                // speak] queued, an error fails A and makes B the head.
                mListens.poll()?.first?.onFinish(false)
            }
        }

        // The listener is registered before initTts, so it is in place before any request starts.
        mSpeechSynthesizer.setSpeechSynthesizerListener(listener)
        mSpeechSynthesizer.initTts(ttsMode)
    }

    /**
     * Each request's listener, and whether it speaks, in the order the requests were made.
     */
    private val mListens = ConcurrentLinkedQueue<Pair<BaiduReceiveVoiceListen, Boolean>>()

    /**
     * text is passed to the SDK unchanged, null included.
     */
    fun synthesizeText(text: String?, listen: BaiduReceiveVoiceListen) {
        if (!::mSpeechSynthesizer.isInitialized) {
            Log.i(TAG, "synthesizer is null...")
            // Without initialization, onFinish(false) runs synchronously on the caller's thread,
            // before any request is queued.
            listen.onFinish(false)
            return
        }
        // The listener is enqueued before synthesize starts, so a callback that arrives at once
        // already finds it at its place in the queue.
        mListens.add(Pair(listen, false))
        mSpeechSynthesizer.synthesize(text)
    }

    fun speak(text: String?, listen: BaiduReceiveVoiceListen) {
        if (!::mSpeechSynthesizer.isInitialized) {
            Log.i(TAG, "synthesizer is null...")
            listen.onFinish(false)
            return
        }
        // The true flag keeps this entry at the head through onSynthesizeFinish until
        // onSpeechFinish or onError removes it.
        mListens.add(Pair(listen, true))
        mSpeechSynthesizer.speak(text)
    }
}
