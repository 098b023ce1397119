/*
 * Gates the app behind a privacy notice. Until the user agrees, the notice layout is shown;
 * agreeing stores a flag in default shared preferences, and later launches go straight to
 * NoteBookEntryActivity. Deny finishes without storing anything, so the notice comes back on the
 * next launch.
 */
package com.android.myde

import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton

class EntryMainActivity : AppCompatActivity() {
    private val EXTRA_READ_PRIVACY_TIPS = "extra_read_privacy_tips"
    private fun isReadPrivacy(): Boolean {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(EXTRA_READ_PRIVACY_TIPS, false)
    }

    private fun setReadPrivacy(succ: Boolean) {
        // commit writes synchronously, so the flag is stored before the next screen is started.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(EXTRA_READ_PRIVACY_TIPS, succ)
                .commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!isReadPrivacy()) {
            setContentView(R.layout.privacy_announce)
            val denyBtn = findViewById<AppCompatButton>(R.id.denyPrivacyBtn)
            denyBtn.setOnClickListener {
                finish()
            }

            val agreeBtn = findViewById<AppCompatButton>(R.id.readPrivacyBtn)
            agreeBtn.setOnClickListener {
                setReadPrivacy(true)
                startNoteBookEntryActivity()
            }
        } else {
            startNoteBookEntryActivity()
        }
    }

    private fun startNoteBookEntryActivity() {
        startActivity(Intent(this, NoteBookEntryActivity::class.java))
        // Finishing here keeps this screen off the back stack, so Back from the notebook does not
        // return to it.
        finish()
    }
}
