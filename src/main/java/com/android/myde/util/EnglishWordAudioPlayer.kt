package com.android.myde.util

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack

import com.android.myde.Log

import java.io.File
import java.io.FileInputStream
import java.io.IOException

/**
 * Holds one prepared clip at a time. initAudioTrack must run before play, pause or stop,
 * because audioTrack is lateinit.
 */
object EnglishWordAudioPlayer {

    private val TAG = "EnglishWordAudioPlayer"

    private lateinit var audioTrack: AudioTrack

    private var mAudioSize = 0

    private var mAudioBuffers : ByteArray? = null
    private var mAudioOffset = 0



    fun initAudioTrack() {
        // 音频流类型,本例为音乐
        val streamType = AudioManager.STREAM_MUSIC
        // 设置采样率
        val sampleRateInHz = 16000
        // 设置音频通道（单声道）
        val channelConfig = AudioFormat.CHANNEL_OUT_MONO
        // 设置音频量化位数
        val audioFormat = AudioFormat.ENCODING_PCM_16BIT
        // 创建AudioTrack
        val bufSize = AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat)


       // 16 kHz mono 16-bit PCM in streaming mode, so samples are pushed by write instead of
       // loaded up front.
       audioTrack = AudioTrack(streamType,sampleRateInHz, channelConfig, audioFormat, bufSize, AudioTrack.MODE_STREAM)
    }

    @Synchronized
    fun prepareStream(file: File): Boolean{
        if (!file.exists()){
            Log.i(TAG, "prepareStream ${file} not exist...")
            return false
        }
        Log.i(TAG, "prepareStream...")
        mAudioOffset = 0
        mAudioSize = 0
        var fis: FileInputStream? = null
        try {
            fis = FileInputStream(file)
            // The whole file is read into one buffer of this size.
            mAudioSize = fis.available()
            mAudioBuffers = ByteArray(mAudioSize)
            fis.read(mAudioBuffers!!)
            return true
        }catch (e: IOException){
            e.printStackTrace()
        }finally {
            fis?.close()
        }
        return false
    }

    /**
     * The clip a worker is still writing. A worker blocked in a paused write carries on by itself
     * once the track plays again.
     */
    private var mWritingBuffers: ByteArray? = null

    @Synchronized
    fun play(listen: () -> Unit): Boolean {
        mAudioBuffers?.let { buffers ->
            if (mWritingBuffers === buffers) {
                audioTrack.play()
                return true
            }
            mWritingBuffers = buffers
            val offset = mAudioOffset
            val size = mAudioSize
            Thread( Runnable {
                audioTrack.play()

                // This is a blocking write, so it runs off the caller's thread. It writes the clip
                // it was started with, and the shared state is changed under the lock only while
                // that clip is still the prepared one.
                val writeResult = audioTrack.write(buffers, offset, size - offset)
                val writtenWhole = synchronized(this) {
                    if (mWritingBuffers === buffers) mWritingBuffers = null
                    if (writeResult >= 0) {
                        if (mAudioBuffers === buffers) mAudioOffset += writeResult
                        Log.i(TAG, "playArticle end,size=$size,offset=$offset,writeResult=$writeResult")
                        if (offset + writeResult == size && mAudioBuffers === buffers) {
                            mAudioOffset = 0
                            mAudioSize = 0
                            mAudioBuffers = null
                        }
                        offset + writeResult == size
                    } else {
                        Log.i(TAG, "play fail...")
                        false
                    }
                }
                // Called on the worker thread, outside the lock, and only once the whole buffer
                // has been written.
                if (writtenWhole) listen()
            }).start()
            return true
        }
        // If nothing is prepared, listen runs at once on the caller's thread.
        listen()
        return false
    }

    fun pause(){
        if (audioTrack.playState == AudioTrack.PLAYSTATE_PLAYING) {
            audioTrack.pause()
        }
    }

    @Synchronized
    fun stop(){
        audioTrack.stop()
        mAudioOffset = 0
        mAudioSize = 0
        mAudioBuffers = null
    }

}
