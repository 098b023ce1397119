/*
 * Stand-in for Baidu's TTS client SDK (com.baidu.tts.client), which no package registry serves.
 * It holds only the members NotebookBaiduTTSHelper calls and synthesizes real speech on this
 * machine with FreeTTS's "kevin16" voice, handed out as 16 kHz, 16-bit, mono, little-endian PCM,
 * the format EnglishWordAudioPlayer plays and the .bpm files hold. The app id and keys are not
 * checked. Every callback comes from one worker thread, one request after another.
 */
package com.baidu.tts.client

import android.content.Context
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import com.sun.speech.freetts.Voice
import com.sun.speech.freetts.VoiceManager
import com.sun.speech.freetts.audio.AudioPlayer
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.concurrent.Executors

enum class TtsMode { ONLINE }

class SpeechError(val code: Int, val description: String) {
    override fun toString(): String = "SpeechError(code=$code, description=$description)"
}

interface SpeechSynthesizerListener {
    fun onSynthesizeStart(s: String)
    fun onSynthesizeDataArrived(utteranceId: String, audioData: ByteArray, progress: Int, engineType: Int)
    fun onSynthesizeFinish(s: String)
    fun onSpeechStart(s: String)
    fun onSpeechProgressChanged(s: String, i: Int)
    fun onSpeechFinish(s: String)
    fun onError(s: String, speechError: SpeechError)
}

class SpeechSynthesizer private constructor() {
    companion object {
        /** Each takes "0" to "15"; speed and pitch 5 and volume 15 leave the voice as it is. */
        const val PARAM_SPEAKER = "speaker"
        const val PARAM_VOLUME = "volume"
        const val PARAM_SPEED = "speed"
        const val PARAM_PITCH = "pitch"
        private const val CHUNK = 4096
        private val instance = SpeechSynthesizer()

        fun getInstance(): SpeechSynthesizer = instance
    }

    private val params = HashMap<String, String>()
    private val worker = Executors.newSingleThreadExecutor()
    private var listener: SpeechSynthesizerListener? = null
    private var voice: Voice? = null
    private var baseRate = 0f
    private var basePitch = 0f
    private var utterance = 0

    fun setContext(context: Context) {}

    fun setAppId(appId: String) {}

    fun setApiKey(apiKey: String, secretKey: String) {}

    fun setParam(key: String, value: String) {
        params[key] = value
    }

    fun setSpeechSynthesizerListener(listener: SpeechSynthesizerListener) {
        this.listener = listener
    }

    /** The voice is loaded on the worker thread by the first request, not at start-up. */
    fun initTts(mode: TtsMode) {}

    /**
     * Returns nothing here, while the Baidu SDK's synthesize and speak return an int result code.
     * In this stub a call only queues a job on the single worker thread. A failure reaches onError
     * with code -1, and a request made with no listener set is dropped without notice.
     */
    fun synthesize(text: String?) = request(text, false)

    fun speak(text: String?) = request(text, true)

    private fun request(text: String?, play: Boolean) {
        val id = (utterance++).toString()
        worker.execute {
            val l = listener ?: return@execute
            try {
                l.onSynthesizeStart(id)
                val pcm = render(text ?: "")
                var offset = 0
                while (offset < pcm.size) {
                    val end = minOf(offset + CHUNK, pcm.size)
                    l.onSynthesizeDataArrived(id, pcm.copyOfRange(offset, end), end * 100 / pcm.size, 0)
                    offset = end
                }
                l.onSynthesizeFinish(id)
                if (play) play(id, pcm, l)
            } catch (e: Exception) {
                l.onError(id, SpeechError(-1, e.toString()))
            }
        }
    }

    private fun level(key: String, base: Int) = (params[key]?.toIntOrNull() ?: base).toFloat() / base

    private fun render(text: String): ByteArray {
        val v = voice ?: loadVoice()
        v.rate = baseRate * level(PARAM_SPEED, 5)
        v.pitch = basePitch * level(PARAM_PITCH, 5)
        val out = ByteArrayOutputStream()
        val player = PcmCollector(out)
        v.setAudioPlayer(player)
        if (!v.speak(text) || out.size() == 0) throw IOException("no speech for \"$text\"")
        val pcm = out.toByteArray()
        val volume = minOf(level(PARAM_VOLUME, 15), 1f)
        // FreeTTS gives big-endian samples; Android's 16-bit PCM is little-endian.
        for (i in 0 until pcm.size - 1 step 2) {
            val sample = if (player.bigEndian) (pcm[i].toInt() shl 8) or (pcm[i + 1].toInt() and 0xFF)
            else (pcm[i + 1].toInt() shl 8) or (pcm[i].toInt() and 0xFF)
            val scaled = (sample * volume).toInt()
            pcm[i] = scaled.toByte()
            pcm[i + 1] = (scaled shr 8).toByte()
        }
        return pcm
    }

    private fun loadVoice(): Voice {
        System.setProperty("freetts.voices", "com.sun.speech.freetts.en.us.cmu_us_kal.KevinVoiceDirectory")
        val v = VoiceManager.getInstance().getVoice("kevin16") ?: throw IOException("no FreeTTS voice")
        v.allocate()
        baseRate = v.rate
        basePitch = v.pitch
        voice = v
        return v
    }

    private fun play(id: String, pcm: ByteArray, l: SpeechSynthesizerListener) {
        val rate = 16000
        val minSize = AudioTrack.getMinBufferSize(rate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT)
        val track = AudioTrack(AudioManager.STREAM_MUSIC, rate, AudioFormat.CHANNEL_OUT_MONO,
            AudioFormat.ENCODING_PCM_16BIT, maxOf(minSize, CHUNK), AudioTrack.MODE_STREAM)
        l.onSpeechStart(id)
        try {
            track.play()
            var offset = 0
            while (offset < pcm.size) {
                val written = track.write(pcm, offset, minOf(CHUNK, pcm.size - offset))
                if (written < 0) throw IOException("AudioTrack.write returned $written")
                offset += written
                l.onSpeechProgressChanged(id, offset * 100 / pcm.size)
            }
            track.stop()
        } finally {
            track.release()
        }
        l.onSpeechFinish(id)
    }

    /** Keeps the samples FreeTTS renders instead of sending them to a sound card. */
    private class PcmCollector(private val out: ByteArrayOutputStream) : AudioPlayer {
        private var format: javax.sound.sampled.AudioFormat? = null
        private var volume = 1f
        val bigEndian get() = format?.isBigEndian ?: true

        override fun setAudioFormat(format: javax.sound.sampled.AudioFormat) {
            this.format = format
        }
        override fun getAudioFormat() = format
        override fun pause() {}
        override fun resume() {}
        override fun reset() {}
        override fun drain() = true
        override fun begin(size: Int) {}
        override fun end() = true
        override fun cancel() {}
        override fun close() {}
        override fun getVolume() = volume
        override fun setVolume(volume: Float) {
            this.volume = volume
        }
        override fun getTime() = 0L
        override fun resetTime() {}
        override fun startFirstSampleTimer() {}
        override fun write(audioData: ByteArray) = write(audioData, 0, audioData.size)
        override fun write(bytes: ByteArray, offset: Int, size: Int): Boolean {
            out.write(bytes, offset, size)
            return true
        }
        override fun showMetrics() {}
    }
}
