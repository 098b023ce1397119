/*
 * Runs once when the process starts: it calls the init routines of the word audio player, the
 * speech helper and the storage helper, then parses the main catalogue.
 */
package com.android.myde

import android.app.Application

import com.android.myde.content.NotebookCatalogueHelper
import com.android.myde.util.EnglishWordAudioPlayer
import com.android.myde.util.NotebookBaiduTTSHelper
import com.android.myde.util.NotebookStorageHelper

class NotebookApplication : Application() {

    override fun onCreate() {
        super.onCreate()

        EnglishWordAudioPlayer.initAudioTrack()

        NotebookBaiduTTSHelper.initBaiduTTs(this)

        NotebookStorageHelper.initStorageHelper(this)

        // This runs before any activity is created, so NotebookBaseActivity can read
        // NotebookCatalogueHelper.mCatalogue in its own onCreate.
        NotebookCatalogueHelper.parseMainCatalogue()
    }
}
