/*
 * Checks the privacy gate in front of the app. On first launch EntryMainActivity shows a notice,
 * deny closes it without starting anything, and agree starts NoteBookEntryActivity. Once agreed,
 * later launches skip the notice and go straight on. The three launches share stored state, so
 * their order within the one test matters.
 */
package com.android.myde

import android.content.Intent
import androidx.appcompat.widget.AppCompatButton
import androidx.drawerlayout.widget.DrawerLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class StartTest : AppTestBase() {
    /**
     * Each call starts a new EntryMainActivity with a MAIN intent, as a launcher would.
     */
    private fun launch() = Robolectric.buildActivity(EntryMainActivity::class.java,
        Intent(Intent.ACTION_MAIN)).setup().get()

    @Test
    fun privacyGate() {
        // First launch: the notice; deny closes and stores nothing.
        val first = launch()
        assertNotNull(first.findViewById<AppCompatButton>(R.id.readPrivacyBtn))
        first.findViewById<AppCompatButton>(R.id.denyPrivacyBtn).performClick()
        assertTrue(first.isFinishing)
        // No activity is started, so denial leaves the user outside the app.
        assertEquals(null, shadowOf(first).nextStartedActivity)

        // The notice again; agree opens the main screen and finishes the gate.
        val second = launch()
        // The test clicks readPrivacyBtn to agree.
        second.findViewById<AppCompatButton>(R.id.readPrivacyBtn).performClick()
        assertTrue(second.isFinishing)
        val next = shadowOf(second).nextStartedActivity
        assertEquals(NoteBookEntryActivity::class.java.name, next.component!!.className)
        // Building the started screen checks that the intent leads to a main screen with its
        // drawer layout.
        val main = Robolectric.buildActivity(NoteBookEntryActivity::class.java, next).setup().get()
        assertNotNull(main.findViewById<DrawerLayout>(R.id.drawerParent))

        // Once agreed, launch goes straight on.
        val third = launch()
        assertTrue(third.isFinishing)
        assertEquals(NoteBookEntryActivity::class.java.name, shadowOf(third).nextStartedActivity.component!!.className)
    }
}
