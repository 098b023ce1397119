package com.android.myde

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.android.myde.content.NotebookCatalogueHelper
import com.android.myde.provider.NotebookDbHelper
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPausedAsyncTask
import java.util.concurrent.Executor

/**
 * Runs each test against a fresh start of the app: the Kotlin objects that NotebookApplication
 * sets up once per process are set up again for this test's new storage folders, and AsyncTasks
 * run at once on the calling thread.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    val app: NotebookApplication get() = RuntimeEnvironment.getApplication() as NotebookApplication

    @Before
    fun resetProcessState() {
        NotebookCatalogueHelper::class.java.getDeclaredField("initialized").apply { isAccessible = true }.set(null, false)
        NotebookCatalogueHelper.parseMainCatalogue()
        NotebookDbHelper::class.java.getDeclaredField("mContext").apply { isAccessible = true }.set(null, null)
        ShadowPausedAsyncTask.overrideExecutor(Executor { it.run() })
    }

    /** Runs what is queued on the main thread. */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Idles the main thread until check holds, for work that ends on another thread. */
    fun waitFor(seconds: Int = 60, check: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (true) {
            idle()
            if (check()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out")
            Thread.sleep(20)
        }
    }
}
