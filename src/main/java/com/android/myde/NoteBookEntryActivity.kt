/*
 * Acts as the main notebook screen. On creation it may show a one-time tips dialog, and it asks
 * for the listed permissions when either storage permission is not yet granted. The tips flag
 * lives in default shared preferences and is set from the dialog's callback, so once set the
 * dialog no longer appears. Permission results are only logged.
 */
package com.android.myde

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.preference.PreferenceManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.android.myde.util.Constant

class NoteBookEntryActivity : NotebookBaseActivity() {
    /**
     * The whole array is requested at once, though only the two storage permissions decide whether
     * a request happens.
     */
    private val PERMISSIONS_STORAGE = arrayOf<String>(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.INTERNET,
        Manifest.permission.ACCESS_NETWORK_STATE,
        Manifest.permission.MODIFY_AUDIO_SETTINGS,
        Manifest.permission.ACCESS_WIFI_STATE,
        Manifest.permission.CHANGE_WIFI_STATE,
        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
    )

    private val REQUEST_CODE_PERMISSION = 1000
    private val BACK_STACK_PREFS = "BACK_STACK_PREFS"
    private val TAG = "NoteBookEntryActivity"
    private val EXTRA_MAIN_NOTEBOOK_TIPS = "extra_main_notebook_tips"
    private fun isReadTips(): Boolean {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(EXTRA_MAIN_NOTEBOOK_TIPS, false)
    }

    private fun setReadTips(succ: Boolean) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(EXTRA_MAIN_NOTEBOOK_TIPS, succ)
                .commit()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tips are skipped entirely when Constant.isMySelf is true, whatever the stored flag says.
        if (!Constant.isMySelf && !isReadTips()) {
            // The lambda marks the tips as read so later launches skip the dialog; until it runs,
            // the dialog is shown again on each creation.
            var dialog = OperateTipDialog(R.string.noteboot_hint) {
                setReadTips(true)
            }
            dialog.show(supportFragmentManager)
        }
        // A denial of either storage permission triggers the request; if both are granted, nothing
        // is asked, even for the other entries in the array.
        if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_DENIED ||
            ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_DENIED
        ) {
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_CODE_PERMISSION)
        }
    }

    override fun getContentLayout(): Int {
        return R.layout.entry_main
    }

    /**
     * Permissions and grantResults are paired by index. Each pair is logged, and the loop returns
     * at the first denial, so later pairs are not logged. The request code is not checked, and an
     * empty result, as when the request is interrupted, logs nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        for (i in 0 until grantResults.size) {
            val permission: String = permissions[i]
            val grant: Int = grantResults[i]
            Log.i(TAG, "onRequestPermissionsResult permissions= $permission grant = $grant")
            if (grant == PackageManager.PERMISSION_DENIED) {
                Log.i(TAG, "request onRequestPermissionsResult ...grant = $grant")
                return
            }
        }
    }
}
