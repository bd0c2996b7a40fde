/*
 * Checks the licence checker's stored state, its refresh window and what a refused licence does in
 * the UI. freshStart resets the checker's static fields before every test, since they keep their
 * values from one test to the next in the same JVM. stored turns a state constant into the value
 * the checker keeps, and the tests read values back through LicenseStatus.of and
 * RandomRange.resolveMode, comparing with the result for 24.
 */
package app.editor.text

import app.editor.text.LicenseChecker.STATE_ACTIVE
import app.editor.text.LicenseChecker.STATE_BAD_CERTIFICATE
import app.editor.text.LicenseChecker.STATE_BAD_SIGNATURE
import app.editor.text.LicenseChecker.STATE_CHECKED
import app.editor.text.LicenseChecker.STATE_EXPIRED
import app.editor.text.LicenseChecker.STATE_EXPIRY_CHECK
import app.editor.text.LicenseChecker.STATE_LEASED
import app.editor.text.LicenseChecker.STATE_LOCAL_ERROR
import app.editor.text.LicenseChecker.STATE_MISMATCH
import app.editor.text.LicenseChecker.STATE_NO_NETWORK
import app.editor.text.LicenseChecker.STATE_NO_STAMP
import app.editor.text.LicenseChecker.STATE_REFRESHED
import app.editor.text.LicenseChecker.STATE_SIGNATURE_ERROR
import app.editor.text.LicenseChecker.STATE_UNKNOWN_PRODUCT
import app.editor.text.LicenseChecker.STATE_UNTRUSTED_CERT
import com.intellij.ide.StandInIde
import com.intellij.openapi.application.ApplicationImpl
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.vfs.LocalFileSystem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import java.awt.Window
import java.io.File
import java.nio.file.Files
import java.time.LocalDateTime
import javax.swing.JDialog
import javax.swing.SwingUtilities

class LicenceTest {
    private val states = listOf(
        STATE_ACTIVE, STATE_LEASED, STATE_SIGNATURE_ERROR, STATE_NO_STAMP, STATE_CHECKED, STATE_REFRESHED,
        STATE_UNTRUSTED_CERT, STATE_BAD_SIGNATURE, STATE_UNKNOWN_PRODUCT, STATE_EXPIRY_CHECK, STATE_EXPIRED,
        STATE_NO_NETWORK, STATE_BAD_CERTIFICATE, STATE_MISMATCH, STATE_LOCAL_ERROR,
    )

    /** The fields as LicenseChecker's initialisation leaves them. */
    @Before
    fun freshStart() {
        LicenseChecker.lastCheckTime = null
        LicenseChecker.lastCheckMillis = null
        LicenseChecker.lastAttemptMillis = null
        LicenseChecker.checksumWords = null
        LicenseChecker.leaseExpiry = 0L
        LicenseChecker.licenseState = stored(STATE_LEASED)
    }

    /**
     * getPage must know the state, or the !! throws; getRangeValue then gives the value stored for
     * it.
     */
    private fun stored(state: Int) = RandomRange.getRangeValue(RandomRange.getPage(state)!!)

    /**
     * Polls every 50 ms until the deadline, checking at least once, and returns the first JDialog
     * on screen, or null.
     */
    private fun showingDialog(waitMillis: Long): JDialog? {
        val end = System.currentTimeMillis() + waitMillis
        do {
            Window.getWindows().firstOrNull { it is JDialog && it.isShowing }?.let { return it as JDialog }
            Thread.sleep(50)
        } while (System.currentTimeMillis() < end)
        return null
    }

    @Test
    fun refusedLicenceIsNotActiveAndAForcedCheckShowsTheDialogOncePerInterval() {
        if (ApplicationManager.getApplication() == null) ApplicationManager.setApplication(ApplicationImpl())
        val active = LicenseStatus.of(24)

        assertNotEquals(active, LicenseStatus.of(LicenseChecker.checkLicense(false)))
        // The empty EDT round trip lets anything the unforced check queued run before looking for
        // a dialog.
        SwingUtilities.invokeAndWait {}
        assertNull(showingDialog(300))

        assertNotEquals(active, LicenseStatus.of(LicenseChecker.checkLicense(true)))
        val dialog = showingDialog(5000)
        assertNotNull(dialog)
        SwingUtilities.invokeAndWait { dialog!!.dispose() }

        // A second forced check straight after the first shows no dialog.
        assertNotEquals(active, LicenseStatus.of(LicenseChecker.checkLicense(true)))
        assertNull(showingDialog(500))

        // Moving the last check twelve seconds back is enough for the next forced check to show
        // the dialog again.
        LicenseChecker.lastCheckTime = LocalDateTime.now().minusSeconds(12)
        assertNotEquals(active, RandomRange.resolveMode(LicenseChecker.checkLicense(true)))
        val again = showingDialog(5000)
        assertNotNull(again)
        SwingUtilities.invokeAndWait { again!!.dispose() }
        assertEquals(false, Config.helper.isActive())

        // Opened as the IDE opens them, files of the plug-in's type get the platform's editor, untracked.
        val dir = Files.createTempDirectory("licence").toFile()
        val ide = StandInIde(dir)
        ide.loadPlugin(javaClass.classLoader)
        ide.runStartupActivities()
        for (text in listOf("no escapes\n", "\u001B[31mred\u001B[0m\n")) {
            // Names come from the text lengths, 11 and 13 characters since the escape sequences
            // count, so the two files differ.
            val file = File(dir, "${text.length}." + CustomFileType.INSTANCE.defaultExtension).apply { writeText(text) }
            var opened: Array<FileEditor>? = null
            SwingUtilities.invokeAndWait {
                opened = FileEditorManager.getInstance(ide.project).openFile(LocalFileSystem.getInstance().findFileByIoFile(file)!!, true)
            }
            val editor = opened!!.single()
            assertTrue(editor is TextEditor)
            // Each open gives exactly one editor, a TextEditor that carries nothing under
            // EditorTracker.trackerKey.
            assertNull((editor as TextEditor).editor.getUserData(EditorTracker.trackerKey))
        }
    }

    /** As LicenseChecker, the provider and the tracker ask: each state keeps its status, and only active reads as active. */
    @Test
    fun onlyAStoredActiveStateReadsAsActive() {
        // The fifteen states map to fifteen distinct statuses.
        assertEquals(states.size, states.map { LicenseStatus.of(stored(it)) }.toSet().size)
        for (state in states) {
            // Twenty readings per state check each value stored for it, not just one.
            repeat(20) {
                val value = stored(state)
                assertEquals(LicenseStatus.of(state), LicenseStatus.of(value))
                assertEquals(state == STATE_ACTIVE, LicenseStatus.of(value) == LicenseStatus.of(24))
                assertEquals(state == STATE_ACTIVE, RandomRange.resolveMode(value) == RandomRange.resolveMode(24))
            }
        }
        // Adding either flag to a stored active value makes it read as not active.
        for (flag in listOf(LicenseChecker.FLAG_DIFFERENT_USER, LicenseChecker.FLAG_BIT_15)) {
            assertNotEquals(LicenseStatus.of(24), LicenseStatus.of(stored(STATE_ACTIVE) + flag))
        }
    }

    @Test
    fun needsRefreshFollowsTheWindowOfTheState() {
        // With every time field null after freshStart, a refresh is due.
        assertTrue(LicenseChecker.needsRefresh())

        val now = Config.nowSeconds()
        LicenseChecker.lastCheckMillis = now - 1000
        LicenseChecker.lastAttemptMillis = now - 2
        // A recent attempt defers the refresh: an attempt at now − 2 is inside that pause, one at
        // now − 10 is past it.
        assertEquals(false, LicenseChecker.needsRefresh())

        LicenseChecker.lastAttemptMillis = now - 10
        // In the leased state a check at now − 30 is still fresh and one at now − 40 is due, so
        // the window ends between the two.
        LicenseChecker.lastCheckMillis = now - 30
        assertEquals(false, LicenseChecker.needsRefresh())
        LicenseChecker.lastAttemptMillis = now - 10
        LicenseChecker.lastCheckMillis = now - 40
        assertEquals(true, LicenseChecker.needsRefresh())

        // The no-stamp state has a longer window, ending between now − 3000 and now − 3100.
        LicenseChecker.licenseState = stored(STATE_NO_STAMP)
        LicenseChecker.lastAttemptMillis = now - 10
        LicenseChecker.lastCheckMillis = now - 3000
        assertEquals(false, LicenseChecker.needsRefresh())
        LicenseChecker.lastAttemptMillis = now - 10
        LicenseChecker.lastCheckMillis = now - 3100
        assertEquals(true, LicenseChecker.needsRefresh())
    }
}
