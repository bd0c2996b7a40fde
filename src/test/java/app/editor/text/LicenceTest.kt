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
import com.intellij.openapi.application.ApplicationImpl
import com.intellij.openapi.application.ApplicationManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import java.awt.Window
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.Calendar
import javax.swing.JDialog
import javax.swing.SwingUtilities

class LicenceTest {
    private val states = listOf(
        STATE_ACTIVE, STATE_LEASED, STATE_SIGNATURE_ERROR, STATE_NO_STAMP, STATE_CHECKED, STATE_REFRESHED,
        STATE_UNTRUSTED_CERT, STATE_BAD_SIGNATURE, STATE_UNKNOWN_PRODUCT, STATE_EXPIRY_CHECK, STATE_EXPIRED,
        STATE_NO_NETWORK, STATE_BAD_CERTIFICATE, STATE_MISMATCH, STATE_LOCAL_ERROR,
    )
    private val separator get() = ColorStyle.decode(SearchConstants.separator())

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

    private fun stored(state: Int) = RandomRange.getRangeValue(RandomRange.getPage(state)!!)

    private fun page(value: Int) = RandomRange.getPage(value)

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
        SwingUtilities.invokeAndWait {}
        assertNull(showingDialog(300))

        assertNotEquals(active, LicenseStatus.of(LicenseChecker.checkLicense(true)))
        val dialog = showingDialog(5000)
        assertNotNull(dialog)
        SwingUtilities.invokeAndWait { dialog!!.dispose() }

        assertNotEquals(active, LicenseStatus.of(LicenseChecker.checkLicense(true)))
        assertNull(showingDialog(500))

        LicenseChecker.lastCheckTime = LocalDateTime.now().minusSeconds(12)
        assertNotEquals(active, RandomRange.resolveMode(LicenseChecker.checkLicense(true)))
        val again = showingDialog(5000)
        assertNotNull(again)
        SwingUtilities.invokeAndWait { again!!.dispose() }
        assertEquals(false, Config.helper.isActive())
    }

    @Test
    fun allStatesLieOnDistinctPagesThatTheStoredFormKeeps() {
        assertEquals(states.size, states.map { page(it) }.toSet().size)
        for (state in states) {
            repeat(20) {
                val value = stored(state)
                assertEquals(page(state), page(value))
                assertEquals(page(value), LicenseStatus.of(value))
                assertEquals(page(value), RandomRange.resolveMode(value))
            }
        }
    }

    @Test
    fun flagsInsideTheMaskChangeThePageAndFlagsAboveItAreStripped() {
        val statePages = states.map { page(it) }.toSet()
        for (state in states) {
            val value = stored(state)
            for (flag in listOf(LicenseChecker.FLAG_DIFFERENT_USER, LicenseChecker.FLAG_BIT_15)) {
                assertNotEquals(page(state), page((value + flag) and 0x1_FFFF))
            }
            for (flag in listOf(LicenseChecker.FLAG_BIT_17, LicenseChecker.FLAG_HIGH_BIT_18)) {
                assertEquals(page(state), page((value + flag) and 0x1_FFFF))
            }
        }
        for (offset in listOf(0x800, 0x1000, 0x1800, 0x2000, 0x4000)) {
            assertTrue(page(stored(STATE_UNTRUSTED_CERT) + offset) !in statePages)
            assertTrue(page(stored(STATE_BAD_CERTIFICATE) + offset) !in statePages)
        }
    }

    @Test
    fun splitFieldsKeepsInnerEmptiesAndDropsATrailingOne() {
        assertEquals(listOf("a", "", "b"), LicenseChecker.splitFields("a;;b", ";"))
        assertEquals(listOf("", "a"), LicenseChecker.splitFields(";a", ";"))
        assertEquals(listOf("a", "b"), LicenseChecker.splitFields("a;b;", ";"))
        assertEquals(emptyList<String>(), LicenseChecker.splitFields("", ";"))
        assertNull(LicenseChecker.splitFields(null, ";"))
    }

    @Test
    fun formatDatePadsMonthAndDayBelowTen() {
        val pad = ColorStyle.decode(ColorStyle.padDigit())
        val march = Calendar.getInstance().apply { clear(); set(2024, Calendar.MARCH, 5, 12, 0) }.time
        val november = Calendar.getInstance().apply { clear(); set(2024, Calendar.NOVEMBER, 25, 12, 0) }.time
        assertEquals("2024" + separator + pad + "3" + separator + pad + "5", LicenseChecker.formatDate(march))
        assertEquals("2024" + separator + "11" + separator + "25", LicenseChecker.formatDate(november))
        assertNull(LicenseChecker.formatDate(null))
    }

    @Test
    fun applyDateLicenseOnAPastDateExpires() {
        val millis = LocalDate.of(2020, 3, 5).atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        LicenseChecker.applyDateLicense(millis.toString())
        assertEquals(page(STATE_EXPIRED), page(LicenseChecker.licenseState))
        assertEquals("2020" + separator + "03" + separator + "05", LicenseChecker.expirationDate)
        assertEquals(ColorStyle.decode(ColorStyle.dateStampCode()), ColorStyle.decode(LicenseChecker.checksumWords))
    }

    @Test
    fun applyDateLicenseOnANonNumberGivesNoNetwork() {
        LicenseChecker.applyDateLicense("12x")
        assertEquals(page(STATE_NO_NETWORK), page(LicenseChecker.licenseState))
    }

    @Test
    fun needsRefreshFollowsTheWindowOfTheState() {
        assertTrue(LicenseChecker.needsRefresh())

        val now = Config.nowSeconds()
        LicenseChecker.lastCheckMillis = now - 1000
        LicenseChecker.lastAttemptMillis = now - 2
        assertEquals(false, LicenseChecker.needsRefresh())

        LicenseChecker.lastAttemptMillis = now - 10
        LicenseChecker.lastCheckMillis = now - 30
        assertEquals(false, LicenseChecker.needsRefresh())
        LicenseChecker.lastAttemptMillis = now - 10
        LicenseChecker.lastCheckMillis = now - 40
        assertEquals(true, LicenseChecker.needsRefresh())

        LicenseChecker.licenseState = stored(STATE_NO_STAMP)
        LicenseChecker.lastAttemptMillis = now - 10
        LicenseChecker.lastCheckMillis = now - 3000
        assertEquals(false, LicenseChecker.needsRefresh())
        LicenseChecker.lastAttemptMillis = now - 10
        LicenseChecker.lastCheckMillis = now - 3100
        assertEquals(true, LicenseChecker.needsRefresh())
    }
}
