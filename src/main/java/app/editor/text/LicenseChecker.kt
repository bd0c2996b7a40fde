/*
 * Works out a licence state for one product code from the IDE's LicensingFacade and keeps the
 * result in the process-wide fields of a singleton. checkLicense is the entry point. needsRefresh
 * decides whether to re-read the facade, and the confirmation stamp's prefix picks one of three
 * verifiers: a signed key, a certificate-chained stamp, or a plain expiry timestamp. resolveState
 * then persists or drops a lease and may queue the licence action on the UI thread. The lease lets
 * a leased state be reported as active without re-verifying, so isLeaseStale, saveLease and
 * clearLease must use the same timestamp arithmetic. buildLicenseSummary turns the collected
 * fields into the text passed to the licence action or dialog.
 */
package app.editor.text

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionUiKind
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.application.ApplicationInfo
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.PermanentInstallationID
import com.intellij.ui.LicensingFacade
import java.io.ByteArrayInputStream
import java.nio.charset.StandardCharsets
import java.security.Signature
import java.security.cert.CertPathBuilder
import java.security.cert.CertPathValidator
import java.security.cert.CertStore
import java.security.cert.Certificate
import java.security.cert.CertificateFactory
import java.security.cert.CollectionCertStoreParameters
import java.security.cert.PKIXBuilderParameters
import java.security.cert.TrustAnchor
import java.security.cert.X509CertSelector
import java.security.cert.X509Certificate
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.Base64
import java.util.Calendar
import java.util.Date
import java.util.regex.Pattern

object LicenseChecker {

    /**
     * The FLAG_* values are OR-ed or added into licenseState or errorOffset. FLAG_DIFFERENT_USER
     * and FLAG_BIT_15 lie inside the 0x1FFFF mask that resolveState, needsRefresh and
     * runLicenseAction apply before comparing states. FLAG_BIT_17 and FLAG_HIGH_BIT_18 lie above
     * it, so that mask strips them.
     */
    const val FLAG_DIFFERENT_USER = 0x10000
    const val LONG_WINDOW_SECONDS = 3012
    const val RECHECK_INTERVAL_SECONDS = 0x0B
    const val OFFLINE_GRACE = 171659
    const val FLAG_CERT_MISSING = 0x0800
    const val FLAG_CHAIN_FAILED = 0x2000
    const val FLAG_BIT_17 = 0x2_0000
    const val FLAG_HIGH_BIT_18 = 0x4_0000
    const val ACTIVE_RECHECK_SECONDS = 6869
    const val STATE_NO_STAMP = 421
    const val STATE_UNTRUSTED_CERT = 751

    /**
     * Time of the last queued licence action; resolveState uses it to queue at most one action per
     * RECHECK_INTERVAL_SECONDS.
     */
    var lastCheckTime: LocalDateTime? = null
    var customerId: String? = null
    /**
     * 83560 plus RandomRange.getRangeValue of 4 after a reset; checkLicense replaces the 4 with 0,
     * 1 or 2 depending on which stamp kind was verified.
     */
    var keyCode: Int = RandomRange.getRangeValue(4) + 83560
    var licensedTo: String? = null
    var licenseeEmail: String? = null
    var organization: String? = null
    var orgUnit: String? = null
    /**
     * Packed state: the low bits are compared through RandomRange.getPage against the STATE_*
     * values, and flag bits are OR-ed or added on top. Every state written here goes through
     * RandomRange.getRangeValue(RandomRange.getPage(...)), so comparisons must go through getPage
     * as well, never through raw equality.
     */
    var licenseState: Int = RandomRange.getRangeValue(RandomRange.getPage(STATE_LEASED)!!)
    /**
     * Persisted lease timestamp, in the shifted units computed by saveLease; 0 means no lease.
     */
    var leaseExpiry: Long = 0x0L
    var restrictions: String? = null
    var productFamily: String? = null
    var metadata: String? = null
    var graceDays: Int = 0
    var fallbackDate: String? = null
    var expirationDate: String? = null
    var featureFlags: Int = 0
    /**
     * Set from Config.nowSeconds when the facade is re-read; null forces needsRefresh to return
     * true.
     */
    var lastCheckMillis: Long? = null
    /**
     * Identity of the stamp last verified; needsRefresh compares it with fetchChecksum to notice a
     * changed stamp.
     */
    var checksumWords: IntArray? = null
    /**
     * Throttles the stamp comparison in needsRefresh to one per 5 units of Config.nowSeconds.
     */
    var lastAttemptMillis: Long? = null
    /**
     * Reason code written by verifyCertificate and added to the untrusted or bad-certificate state
     * by its callers.
     */
    var errorOffset: Int = 0
    /**
     * Feature bits that applySignedLicense sums into featureFlags.
     */
    const val BIT_2 = 0x2
    const val BIT_4 = 0x4
    const val BIT_8 = 0x8
    const val STATE_ACTIVE = 0x18
    const val STATE_CHECKED = 607
    const val STATE_REFRESHED = 0x2B2
    const val STATE_BAD_SIGNATURE = 0x2F6
    const val STATE_UNKNOWN_PRODUCT = 0x31E
    const val STATE_NO_NETWORK = 0x390
    const val STATE_BAD_CERTIFICATE = 0x3BE
    const val STATE_LOCAL_ERROR = 0x3FD
    const val STATE_SIGNATURE_ERROR = 0x176
    const val FLAG_BIT_15 = 0x8000
    const val BIT_1 = 0x1
    const val STATE_LEASED = 0xA3
    const val STATE_EXPIRY_CHECK = 0x346
    const val STATE_MISMATCH = 0x3DB
    const val FLAG_BIT_14 = 0x4000
    const val STATE_EXPIRED = 0x37F
    const val SHORT_WINDOW_SECONDS = 0x22
    const val FLAG_BIT_12 = 0x1000

    /**
     * Each optional line is empty (Config.emptyText) when its source value is null, zero or
     * negative, so the output holds only known facts. With includeTimestamp false, a compact
     * header replaces the normal one and no footer is passed to decode.
     */
    fun buildLicenseSummary(includeTimestamp: Boolean): String {
        var tokensHex: IntArray? = SearchConstants.summaryFooter()
        var timeHex: IntArray? = MemoryConfig.summaryHeader()
        if (!includeTimestamp) {
            tokensHex = null
            timeHex = EditorBackgroundTask.compactHeader()
        }

        val sessionStamp = Config.sessionStamp()
        val machineName = TextNormalizers.sanitize(RandomRange.machineName())

        var tokensLine = RandomRange.diagnostics()
        // The two diagnostic lines are labelled here but appended only at the end, and only if
        // they fit the 2000-character cap.
        if (!tokensLine.isBlank()) tokensLine = ColorStyle.decode(ActivationHelper.diagnosticsLabel()) + tokensLine

        var tokenDomainLine = ActivationHelper.details()
        if (!tokenDomainLine.isBlank()) tokenDomainLine = ColorStyle.decode(RandomRange.detailsLabel()) + tokenDomainLine

        var pubKeyPem = Config.emptyText()
        if (customerId != null) pubKeyPem = ColorStyle.decode(EditorState.customerIdLabel()) + customerId

        var activationPayload = Config.emptyText()
        if (VersionRecord.hostCode() != null) activationPayload = ColorStyle.decode(EditorState.hostLabel()) + TextNormalizers.sanitize(ColorStyle.decode(VersionRecord.hostCode()))

        var productNameLine = Config.emptyText()
        if (metadata != null) productNameLine = ColorStyle.decode(ColorStyle.metadataLabel()) + metadata

        var customerNameLine = Config.emptyText()
        if (licensedTo != null) customerNameLine = ColorStyle.decode(ColorStyle.licensedToLabel()) + licensedTo

        var perpDateLine = Config.emptyText()
        if (fallbackDate != null) perpDateLine = ColorStyle.decode(EditorState.fallbackDateLabel()) + fallbackDate

        var expDateLine = Config.emptyText()
        if (expirationDate != null) expDateLine = ColorStyle.decode(EditorState.expirationDateLabel()) + expirationDate

        var tsStampLine = Config.emptyText()
        val tsLocal = TextTables.lookup(Config.aliasTable(), customerId)
        if (tsLocal != null) tsStampLine = ColorStyle.decode(AnsiDetector.aliasLabel()) + tsLocal

        var orgLine = Config.emptyText()
        if (organization != null) orgLine = ColorStyle.decode(ColorStyle.organizationLabel()) + organization

        var orgUnitLine = Config.emptyText()
        if (orgUnit != null) orgUnitLine = ColorStyle.decode(ColorStyle.orgUnitLabel()) + orgUnit

        var checksumHexLine = Config.emptyText()
        if (licenseeEmail != null) checksumHexLine = ColorStyle.decode(ActionLabels.licenseeEmailLabel()) + licenseeEmail

        var timeLine = Config.emptyText()
        // The install date and the lease expiry below are both printed with 473846 added.
        if (Config.hasInstallDate()) timeLine = ColorStyle.decode(AnsiDetector.installDateLabel()) + (PageIndex.installDate() + 473846)

        val stateLine = ColorStyle.decode(Config.graceDaysLabel()) + graceDays

        var restrictionsLine = Config.emptyText()
        if (restrictions != null) restrictionsLine = ColorStyle.decode(TextTables.restrictionsLabel()) + restrictions

        var pfLine = Config.emptyText()
        if (productFamily != null) pfLine = ColorStyle.decode(Config.productFamilyLabel()) + productFamily

        val keyCodeLine = ColorStyle.decode(Config.sessionCounterLabel()) + RandomRange.sessionCounter()

        var graceLine = Config.emptyText()
        // Without a stored seed, a fresh random value drawn between the bounds 14 and 10340 is
        // printed each time the summary is built.
        if (!PageIndex.hasStoredSeed()) graceLine = ColorStyle.decode(Config.seedLabel()) + RandomRange.random().nextInt(14, 10340)

        var customerIdLine = Config.emptyText()
        if (ActivationHelper.statusCode() != 0) customerIdLine = ColorStyle.decode(MemoryConfig.statusCodeLabel()) + ActivationHelper.statusCode()

        var keyLenLine = Config.emptyText()
        if (ActivationHelper.retryIndex() >= 0) keyLenLine = ColorStyle.decode(MemoryConfig.retryIndexLabel()) + ActivationHelper.retryIndex()

        var errOffsetLine = Config.emptyText()
        if (ActivationHelper.failureCount() > 0) errOffsetLine = ColorStyle.decode(ActionLabels.failureCountLabel()) + ActivationHelper.failureCount()

        val errorStateLine = ColorStyle.decode(AnsiDetector.featureFlagsLabel()) + featureFlags
        val buildNumberLine = ColorStyle.decode(VersionRecord.nowLabel()) + Config.nowSeconds()

        var tsCreatedLine = Config.emptyText()
        if (EditorState.lastSyncTime() > 0L) tsCreatedLine = ColorStyle.decode(VersionRecord.lastSyncLabel()) + EditorState.lastSyncTime()

        var tsModifiedLine = Config.emptyText()
        if (leaseExpiry > 0L) tsModifiedLine = ColorStyle.decode(TextTables.leaseLabel()) + (leaseExpiry + 473846)

        // Lines are concatenated in this fixed order: build, state, session stamp, lease, current
        // time, key code, then the licensee fields and counters.
        var out = ColorStyle.decode(timeHex) +
            TextNormalizers.sanitize(ApplicationInfo.getInstance().getBuild().toString()) +
            ColorStyle.decode(ActivationHelper.stateLabel()) + licenseState +
            ColorStyle.decode(EditorState.sessionStampLabel()) + sessionStamp +
            tsModifiedLine +
            buildNumberLine +
            ColorStyle.decode(EditorState.keyCodeLabel()) + keyCode +
            pubKeyPem +
            ColorStyle.decode(EditorState.machineNameLabel()) + machineName +
            tsCreatedLine +
            activationPayload +
            timeLine +
            productNameLine +
            customerNameLine +
            perpDateLine +
            expDateLine +
            orgLine +
            orgUnitLine +
            stateLine +
            restrictionsLine +
            pfLine +
            errorStateLine +
            keyCodeLine +
            graceLine +
            customerIdLine +
            keyLenLine +
            tsStampLine +
            errOffsetLine +
            checksumHexLine

        // Each cap check uses the length already reached, so order matters. If out is 1950
        // characters, a 60-character tokensLine is skipped (2010 > 2000), but a following
        // 40-character tokenDomainLine is still appended (1990).
        if (out.length + tokensLine.length <= 2000) out += tokensLine
        if (out.length + tokenDomainLine.length <= 2000) out += tokenDomainLine

        out += ColorStyle.decode(tokensHex)
        return out
    }

    /**
     * Without a refresh due, the cached state is returned, or reported as active while a valid
     * lease exists. A forced call with a non-active state goes to resolveState without saving a
     * lease, so it can queue the licence action. Otherwise the facade is re-read and the stamp
     * verified, and resolveState runs with triggerAction true so an active result is persisted as
     * a lease.
     */
    fun checkLicense(forceNetwork: Boolean): Int {
        if (!needsRefresh()) {
            if (forceNetwork && RandomRange.getPage(licenseState) != RandomRange.getPage(STATE_ACTIVE)) {
                return resolveState(forceNetwork, false)
            }

            // isLeaseStale is true only for a leased state whose stored lease is still inside its
            // window; it may also clear an out-of-range lease as a side effect.
            val result: Int = if (isLeaseStale()) {
                RandomRange.getRangeValue(RandomRange.getPage(STATE_ACTIVE)!!)
            } else {
                licenseState
            }
            return result
        }

        // The timestamps are taken before reading the facade, so a missing facade or stamp still
        // counts as a check and waits for the next refresh window.
        lastCheckMillis = Config.nowSeconds()
        checksumWords = null
        lastAttemptMillis = lastCheckMillis
        // Intermediate states (leased, then no stamp, then checked) record how far verification
        // got if an early return happens.
        licenseState = RandomRange.getRangeValue(RandomRange.getPage(STATE_LEASED)!!)

        val facade = LicensingFacade.getInstance() ?: return resolveState(forceNetwork, true)

        // These fields are cleared so that values from a previous stamp cannot survive into a
        // stamp that lacks them.
        organization = null
        orgUnit = null
        restrictions = null
        productFamily = null
        keyCode = RandomRange.getRangeValue(4) + 83560
        customerId = null
        featureFlags = 0
        graceDays = 0

        licensedTo = TextNormalizers.sanitize(facade.licensedTo)
        licenseeEmail = TextNormalizers.sanitize(facade.licenseeEmail)

        if (facade.restrictions != null) {
            restrictions = TextNormalizers.sanitize(facade.restrictions.joinToString(ColorStyle.decode(Markers.listSeparator())))
        }

        fallbackDate = formatDate(facade.perpetualFallbackDate)
        expirationDate = formatDate(facade.expirationDate)

        // When there is no overall expiration date, the date recorded for this product code in the
        // facade's per-product map is used instead.
        if (expirationDate == null) {
            expirationDate = formatDate(facade.expirationDates?.get(ColorStyle.decode(ColorStyle.productCode())))
        }

        metadata = TextNormalizers.sanitize(facade.metadata)

        licenseState = RandomRange.getRangeValue(RandomRange.getPage(STATE_NO_STAMP)!!)

        val confirmationStamp = facade.getConfirmationStamp(ColorStyle.decode(ColorStyle.productCode())) ?: return resolveState(forceNetwork, true)
        val stamp = confirmationStamp
        licenseState = RandomRange.getRangeValue(RandomRange.getPage(STATE_CHECKED)!!)

        // If the stamp matches none of the three prefixes, the state stays at the checked value
        // and keyCode keeps the value 4 set above.
        when {
            stamp.startsWith(ColorStyle.decode(ColorStyle.signedPrefix())) -> {
                applySignedLicense(stamp.substring(ColorStyle.decode(ColorStyle.signedPrefix()).length))
                keyCode = RandomRange.getRangeValue(0) + 83560
            }
            stamp.startsWith(ColorStyle.decode(EditorBackgroundTask.certifiedPrefix())) -> {
                applyCertifiedLicense(stamp.substring(ColorStyle.decode(EditorBackgroundTask.certifiedPrefix()).length))
                keyCode = RandomRange.getRangeValue(1) + 83560
            }
            stamp.startsWith(ColorStyle.decode(MemoryConfig.datePrefix())) -> {
                applyDateLicense(stamp.substring(ColorStyle.decode(MemoryConfig.datePrefix()).length))
                keyCode = RandomRange.getRangeValue(2) + 83560
            }
        }

        return resolveState(forceNetwork, true)
    }

    /**
     * A non-active state, other than a leased one with a valid lease, triggers a stamp comparison
     * at most once per 5 time units, and a changed stamp forces an immediate refresh. Otherwise a
     * refresh is due once the window for the current state has passed: ACTIVE_RECHECK_SECONDS for
     * active, SHORT_WINDOW_SECONDS for leased, LONG_WINDOW_SECONDS for anything else.
     */
    fun needsRefresh(): Boolean {
        if (lastCheckMillis == null) return true

        val now = Config.nowSeconds()

        // This calls isLeaseStale, which can clear the lease, so evaluating the condition may
        // itself change persisted data.
        if (RandomRange.getPage(licenseState) != RandomRange.getPage(STATE_ACTIVE) && !(RandomRange.getPage(licenseState) == RandomRange.getPage(STATE_LEASED) && isLeaseStale())) {
            if (lastAttemptMillis != null && now - lastAttemptMillis!! < 5L) return false
            lastAttemptMillis = now

            val checksum = fetchChecksum()
            // The arrays are compared through ColorStyle.decode rather than by reference, since
            // fetchChecksum builds a fresh array each time.
            if (ColorStyle.decode(checksum) != ColorStyle.decode(checksumWords)) {
                checksumWords = checksum
                licenseState = RandomRange.getRangeValue(RandomRange.getPage(STATE_LEASED)!!)

                // A changed stamp invalidates the lease, so the next resolveState cannot report
                // active from an old lease.
                if (leaseExpiry > 0L) {
                    clearLease()
                }
                return true
            }
        }

        if (RandomRange.getPage(licenseState) == RandomRange.getPage(STATE_ACTIVE)) {
            return now - ACTIVE_RECHECK_SECONDS > lastCheckMillis!!
        }

        // The mask keeps the low 17 bits. A leased state carrying FLAG_BIT_17 (0x20000) still gets
        // the short window, while FLAG_DIFFERENT_USER (0x10000) stays in the compared value.
        return if (RandomRange.getPage(licenseState and 0x1_FFFF) == RandomRange.getPage(STATE_LEASED)) {
            now - SHORT_WINDOW_SECONDS > lastCheckMillis!!
        } else {
            now - LONG_WINDOW_SECONDS > lastCheckMillis!!
        }
    }

    // A stored lease that lies in the future or is older than OFFLINE_GRACE is dropped.
    fun isLeaseStale(): Boolean {
        if (leaseExpiry > 0L) {
            // The same shift as saveLease, so a lease saved just now gives now equal to
            // leaseExpiry: it is not in the future, and the gap of 0 is within OFFLINE_GRACE.
            val now = Config.nowSeconds() - 91204416 + 473846
            if (leaseExpiry > now || now - leaseExpiry > OFFLINE_GRACE) {
                clearLease()
                return false
            }
        }

        return leaseExpiry > 0L && RandomRange.getPage(licenseState) == RandomRange.getPage(STATE_LEASED)
    }

    /**
     * Returns the value checksumWords would receive if the current stamp were verified: the
     * encoded identifier for a signed stamp with four fields, or a fixed code per kind for the
     * other two. It returns null when there is no facade, no stamp, or an unrecognised stamp.
     */
    fun fetchChecksum(): IntArray? {
        val facade = LicensingFacade.getInstance() ?: return null
        val confirmationStamp = facade.getConfirmationStamp(ColorStyle.decode(ColorStyle.productCode())) ?: return null
        val stamp = confirmationStamp

        return when {
            stamp.startsWith(ColorStyle.decode(ColorStyle.signedPrefix())) -> {
                val payload = stamp.substring(ColorStyle.decode(ColorStyle.signedPrefix()).length)
                // The field count must match applySignedLicense's check, otherwise a valid signed
                // stamp would compare as changed on every call.
                val parts = splitFields(payload, ColorStyle.decode(SearchConstants.separator()))
                if (parts != null && parts.size == 4) {
                    TextNormalizers.encode(parts[0])
                } else {
                    null
                }
            }

            stamp.startsWith(ColorStyle.decode(EditorBackgroundTask.certifiedPrefix())) -> ColorStyle.certStampCode()
            stamp.startsWith(ColorStyle.decode(MemoryConfig.datePrefix())) -> ColorStyle.dateStampCode()
            else -> null
        }
    }

    /**
     * A leased state with a valid lease is reported as active without changing licenseState, and
     * an active state is persisted as a lease when triggerAction is set. Any other state drops an
     * existing lease. Exceptions from the lease handling are swallowed so the state is still
     * returned.
     */
    fun resolveState(forceNetwork: Boolean, triggerAction: Boolean): Int {
        try {
            if (RandomRange.getPage(licenseState and 0x1_FFFF) == RandomRange.getPage(STATE_LEASED)) {
                if (isLeaseStale()) {
                    return RandomRange.getRangeValue(RandomRange.getPage(STATE_ACTIVE)!!)
                }
            } else if (RandomRange.getPage(licenseState) == RandomRange.getPage(STATE_ACTIVE)) {
                if (triggerAction) saveLease()
                return licenseState
            } else if (leaseExpiry > 0L) {
                clearLease()
            }
        } catch (_: Throwable) {
        }

        // Only forced calls reach the action scheduling below; every other path returns the state
        // unchanged.
        if (!forceNetwork) {
            return licenseState
        }

        val now = LocalDateTime.now()
        // Throttled to one queued action per RECHECK_INTERVAL_SECONDS: a forced call 5 seconds
        // after the last one returns without queuing.
        if (lastCheckTime != null && now.minusSeconds(RECHECK_INTERVAL_SECONDS.toLong()).isBefore(lastCheckTime)) {
            return licenseState
        }

        lastCheckTime = now
        // The action runs later on the UI thread with a non-modal state, so it waits until no
        // modal dialog is open; the caller gets the current state immediately.
        ApplicationManager.getApplication().invokeLater({ runActionLater() }, ModalityState.nonModal())
        return licenseState
    }

    fun saveLease() {
        leaseExpiry = Config.nowSeconds() - 91204416 + 473846
        // The signature binds the lease time to the installation id and session stamp; the !!
        // makes a null result from sign throw before anything is stored.
        val keyLabel = TextNormalizers.sign(TextNormalizers.sanitize(PermanentInstallationID.get() + Config.sessionStamp()), leaseExpiry)!!

        // Both values are written together, and clearLease removes the same two keys.
        PageIndex.put(EditorChangeHandler.leaseTimeKey(), leaseExpiry, true)
        PageIndex.put(TextTables.leaseSignatureKey(), keyLabel, true)
    }

    /**
     * Prefers the registered action, or its fallback, and passes the full summary through a
     * DataContext. The licence dialog is shown instead when neither action exists, or when the
     * state is active with either marker flag set; the dialog receives the encoded compact summary
     * and the auto-assign choice.
     */
    fun runLicenseAction() {
        val actionManager = ActionManager.getInstance()
        var action: AnAction? = actionManager.getAction(ColorStyle.decode(ActionLabels.primaryActionId()))
        if (action == null) action = actionManager.getAction(ColorStyle.decode(MemoryConfig.fallbackActionId()))

        // Example: an active state with FLAG_HIGH_BIT_18 added has that bit set, and masking with
        // 0x1FFFF removes it before the active comparison, so shouldAutoAssign is true.
        val shouldAutoAssign = ((licenseState and FLAG_HIGH_BIT_18) == FLAG_HIGH_BIT_18 || (licenseState and FLAG_BIT_17) == FLAG_BIT_17) &&
            RandomRange.getPage(licenseState and 0x1_FFFF) == RandomRange.getPage(STATE_ACTIVE)

        if (action != null && !shouldAutoAssign) {
            val event = AnActionEvent.createEvent(createDataContext(buildLicenseSummary(true)), Presentation(), Config.emptyText(), ActionUiKind.NONE, null)
            ActionUtil.performAction(action, event)
        } else {
            Config.showLicenseDialog(TextNormalizers.encode(buildLicenseSummary(false))!!, shouldAutoAssign)
        }
    }

    fun clearLease() {
        leaseExpiry = 0x0L
        PageIndex.remove(EditorChangeHandler.leaseTimeKey(), true)
        PageIndex.remove(TextTables.leaseSignatureKey(), true)
    }

    /**
     * Raising any flag invalidates a stored lease, so a leased state cannot be reported as active
     * with a state it was not saved under.
     */
    fun addFlag(flag: Int) {
        licenseState = licenseState or flag
        if (leaseExpiry > 0L) {
            clearLease()
        }
    }

    fun removeFlag(flag: Int) {
        licenseState = licenseState and flag.inv()
    }

    /**
     * The summary is captured once; the context answers lookups through resolveDataKey whenever
     * the action asks.
     */
    fun createDataContext(compact: String): DataContext {
        return DataContext { dataId -> resolveDataKey(compact, dataId) }
    }

    /**
     * The payload must be epoch milliseconds. The expiry is converted to a date in the system zone
     * and stored as year, month and day joined by the separator, with month and day zero-padded
     * (month 3 becomes "03"). The state is active only while today is strictly before that date,
     * so on the expiry day itself it is expired. A non-numeric payload gives STATE_NO_NETWORK.
     */
    fun applyDateLicense(payload: String) {
        try {
            checksumWords = ColorStyle.dateStampCode()
            val today = LocalDate.now(ZoneId.systemDefault())
            val expiry = Instant.ofEpochMilli(payload.toLong()).atZone(ZoneId.systemDefault()).toLocalDate()

            val year = expiry.year.toString()
            val stillValid = today.isBefore(expiry)
            val month = if (expiry.monthValue < 10) "" + 0 + expiry.monthValue else expiry.monthValue.toString()
            val day = if (expiry.dayOfMonth < 10) "" + 0 + expiry.dayOfMonth else expiry.dayOfMonth.toString()

            val separator = ColorStyle.decode(SearchConstants.separator())
            expirationDate = TextNormalizers.sanitize(year + separator + month + separator + day)
            licenseState = RandomRange.getRangeValue(RandomRange.getPage(if (stillValid) STATE_ACTIVE else STATE_EXPIRED)!!)
        } catch (_: NumberFormatException) {
            licenseState = RandomRange.getRangeValue(RandomRange.getPage(STATE_NO_NETWORK)!!)
        }

        val expiryLabel2 = ColorStyle.decode(ColorStyle.dateStampCode())
        // The marker bits are added, not OR-ed, using whatever Config.flagIfListed returns for
        // this stamp kind's label.
        licenseState += Config.flagIfListed(TextNormalizers.primaryMarkers(), expiryLabel2, FLAG_BIT_17)
        licenseState += Config.flagIfListed(SearchConstants.secondaryMarkers(), expiryLabel2, FLAG_HIGH_BIT_18)
    }

    /**
     * Expects exactly four fields: identifier, Base64 payload, Base64 signature and Base64
     * certificate. The certificate must chain to the bundled roots, checked at its own notBefore
     * date, and must verify the signature over the decoded payload. The payload's fields then fill
     * the licensee data, and the state becomes active only if the payload names this identifier.
     * The returns for a bad field count, untrusted certificate or bad signature skip the marker
     * flags added at the end.
     */
    fun applySignedLicense(payload: String) {
        val sections = splitFields(payload, ColorStyle.decode(SearchConstants.separator()))
        if (sections == null || sections.size != 4) {
            licenseState = RandomRange.getRangeValue(RandomRange.getPage(STATE_REFRESHED)!!)
            return
        }

        val identifier = sections[0]
        // checksumWords is set before verification, so a stamp that failed to verify is not
        // re-checked until it changes.
        checksumWords = TextNormalizers.encode(identifier)

        val productName = sections[1]
        val signature = sections[2]
        val certificate = sections[3]
        customerId = TextNormalizers.sanitize(identifier)

        try {
            val signatureAlgo = Signature.getInstance(ColorStyle.decode(SearchConstants.signatureAlgorithm()))

            val signingCert = verifyCertificate(Base64.getMimeDecoder().decode(certificate.encodeToByteArray()), emptySet(), false) ?: run {
                licenseState = RandomRange.getRangeValue(RandomRange.getPage(STATE_UNTRUSTED_CERT)!!) + errorOffset
                return
            }

            signatureAlgo.initVerify(signingCert)
            val payloadBytes = Base64.getMimeDecoder().decode(productName.encodeToByteArray())
            signatureAlgo.update(payloadBytes)

            val signatureOk = signatureAlgo.verify(Base64.getMimeDecoder().decode(signature.encodeToByteArray()))
            if (!signatureOk) {
                licenseState = RandomRange.getRangeValue(RandomRange.getPage(STATE_BAD_SIGNATURE)!!)
                return
            }

            val decodedProduct = String(payloadBytes, StandardCharsets.UTF_8)

            // Metadata, licensee, email and restrictions keep the facade's values when the payload
            // lacks them, while organization, orgUnit and productFamily are overwritten even with
            // null.
            TextNormalizers.sanitize(extractField(ColorStyle.decode(AnsiDetector.metadataField()), decodedProduct))?.let { metadata = it }
            TextNormalizers.sanitize(extractField(ColorStyle.decode(VersionRecord.licensedToField()), decodedProduct))?.let { licensedTo = it }
            TextNormalizers.sanitize(extractField(ColorStyle.decode(AnsiDetector.licenseeEmailField()), decodedProduct))?.let { licenseeEmail = it }
            organization = TextNormalizers.sanitize(extractField(ColorStyle.decode(KeyTables.organizationField()), decodedProduct))
            orgUnit = TextNormalizers.sanitize(extractField(ColorStyle.decode(KeyTables.orgUnitField()), decodedProduct))

            val graceText = extractNumericField(ColorStyle.decode(TextCodec.graceDaysField()), decodedProduct)
            graceDays = try {
                graceText?.toInt() ?: 0
            } catch (_: Throwable) {
                0
            }

            TextNormalizers.sanitize(extractField(ColorStyle.decode(EditorChangeHandler.restrictionsField()), decodedProduct))?.let { restrictions = it }
            productFamily = TextNormalizers.sanitize(extractField(ColorStyle.decode(TextTables.productFamilyField()), decodedProduct))

            featureFlags += featureBitIfMatch(extractNumericField(ColorStyle.decode(AnsiDetector.featureFieldBit1()), decodedProduct), BIT_1)
            featureFlags += featureBitIfMatch(extractNumericField(ColorStyle.decode(AnsiDetector.featureFieldBit2()), decodedProduct), BIT_2)
            featureFlags += featureBitIfMatch(extractNumericField(ColorStyle.decode(ColorStyle.featureFieldBit4()), decodedProduct), BIT_4)
            featureFlags += featureBitIfMatch(extractNumericField(ColorStyle.decode(ColorStyle.featureFieldBit8()), decodedProduct), BIT_8)

            // Once any feature bit is found, the sum is replaced by RandomRange.getRangeValue of
            // it, so featureFlags no longer holds the raw bit sum.
            if (featureFlags > 0) {
                featureFlags = RandomRange.getRangeValue(featureFlags)
            }

            // Both dates are read from the block between the licences tag and this product's code,
            // and a value found there replaces the facade's date.
            val ordinality = extractBlock(ColorStyle.decode(ColorStyle.licensesBlockTag()), ColorStyle.decode(ColorStyle.productCode()), decodedProduct)
            if (ordinality != null) {
                TextNormalizers.sanitize(extractField(ColorStyle.decode(MemoryConfig.fallbackDateField()), ordinality))?.let { fallbackDate = it }
                TextNormalizers.sanitize(extractField(ColorStyle.decode(DateLabels.expirationDateField()), ordinality))?.let { expirationDate = it }
            }

            val prefix = ColorStyle.decode(ColorStyle.productSuffix())
            // The identifier must appear wrapped in the product prefix and suffix inside the
            // signed payload; otherwise the state is STATE_UNKNOWN_PRODUCT.
            val containsToken = decodedProduct.contains(ColorStyle.decode(SearchConstants.productPrefix()) + identifier + prefix)
            licenseState = RandomRange.getRangeValue(RandomRange.getPage(if (containsToken) STATE_ACTIVE else STATE_UNKNOWN_PRODUCT)!!)

            // Dates are read as yyyy?mm?dd; a missing part is -1.
            try {
                val datePart = extractField(ColorStyle.decode(MemoryConfig.fallbackDateField()), ordinality)
                val fallbackYear = datePart?.substring(0, 4)?.toInt() ?: -1
                val datePart2 = extractField(ColorStyle.decode(MemoryConfig.fallbackDateField()), ordinality)
                val fallbackMonth = datePart2?.substring(5, 7)?.toInt() ?: -1
                val datePart3 = extractField(ColorStyle.decode(MemoryConfig.fallbackDateField()), ordinality)
                val fallbackDay = datePart3?.substring(8, 10)?.toInt() ?: -1

                val substitutionPart = extractField(ColorStyle.decode(DateLabels.expirationDateField()), ordinality)
                val perpY = substitutionPart?.substring(0, 4)?.toInt() ?: -1
                val substitutionPart2 = extractField(ColorStyle.decode(DateLabels.expirationDateField()), ordinality)
                val perpM = substitutionPart2?.substring(5, 7)?.toInt() ?: -1
                val substitutionPart3 = extractField(ColorStyle.decode(DateLabels.expirationDateField()), ordinality)
                val perpD = substitutionPart3?.substring(8, 10)?.toInt() ?: -1

                // The expiry check runs only when an expiration date exists and either there is no
                // fallback date or the fallback plus 42 days is after the expiration. If the
                // fallback is 30 days before the expiration, the check runs; if it is 50 days
                // before, it is skipped. The state then becomes expired once the expiration plus
                // graceDays is before today. Badly shaped dates throw into the empty catch, which
                // leaves the state as set above.
                if (perpY != -1) {
                    if (fallbackYear == -1 || LocalDate.of(fallbackYear, fallbackMonth, fallbackDay)
                            .plusDays(42L).isAfter(LocalDate.of(perpY, perpM, perpD))
                    ) {
                        if (LocalDate.of(perpY, perpM, perpD).plusDays(graceDays.toLong())
                                .isBefore(LocalDate.now())
                        ) {
                            licenseState = RandomRange.getRangeValue(RandomRange.getPage(STATE_EXPIRED)!!)
                        }
                    }
                }
            } catch (_: Throwable) {
            }
        } catch (_: Throwable) {
            // Any other failure, including an undecodable certificate or bad Base64, lands here
            // with STATE_EXPIRY_CHECK, and the marker flags below are still added.
            licenseState = RandomRange.getRangeValue(RandomRange.getPage(STATE_EXPIRY_CHECK)!!)
        }

        licenseState += Config.flagIfListed(TextNormalizers.primaryMarkers(), identifier, FLAG_BIT_17)
        licenseState += Config.flagIfListed(SearchConstants.secondaryMarkers(), identifier, FLAG_HIGH_BIT_18)
    }

    /**
     * Expects at least six fields: issuer, epoch-millisecond timestamp, principal, signature
     * algorithm name, Base64 signature, Base64 signing certificate, and any number of Base64
     * intermediate certificates. The signature must cover the timestamp and principal joined by
     * the separator, and the certificate must chain to the bundled roots at the current time.
     * Fewer fields, a bad number or a null split all throw and end in STATE_SIGNATURE_ERROR.
     */
    fun applyCertifiedLicense(payload: String) {
        try {
            checksumWords = ColorStyle.certStampCode()
            val sections = splitFields(payload, ColorStyle.decode(Markers.listSeparator()))!!
            val decoder = Base64.getMimeDecoder()

            val issuer = sections[0]
            val timestamp = sections[1].toLong()
            val principal = sections[2]
            val signatureAlgorithm = sections[3]
            val rawSignature = decoder.decode(sections[4].encodeToByteArray())
            val signingCertBytes = decoder.decode(sections[5].encodeToByteArray())

            val extraCerts = mutableListOf<ByteArray>()
            for (index in 6 until sections.size) {
                extraCerts.add(decoder.decode(sections[index].encodeToByteArray()))
            }

            val signatureLabel = ColorStyle.decode(Markers.listSeparator())
            // customerId is set from the unverified fields before any check, so it is filled even
            // when verification fails.
            customerId = TextNormalizers.sanitize(issuer + signatureLabel + timestamp + signatureLabel + principal)

            // A bad chain returns here with the reason code added and without the marker flags.
            val cert = verifyCertificate(signingCertBytes, extraCerts, true) ?: run {
                licenseState = RandomRange.getRangeValue(RandomRange.getPage(STATE_BAD_CERTIFICATE)!!) + errorOffset
                return
            }

            val verifier = Signature.getInstance(signatureAlgorithm)
            verifier.initVerify(cert)
            verifier.update((timestamp.toString() + signatureLabel + principal).encodeToByteArray())

            if (verifier.verify(rawSignature)) {
                // 6869000 ms is ACTIVE_RECHECK_SECONDS times 1000, counted in either direction
                // from the current time. A matching identity with a timestamp 7,200,000 ms old
                // gives STATE_MISMATCH plus FLAG_BIT_15, and a different user adds
                // FLAG_DIFFERENT_USER as well.
                val mismatch = if (issuer == principal) 0 else FLAG_DIFFERENT_USER
                val expired = if (Math.abs(System.currentTimeMillis() - timestamp) < 6869000L) 0 else FLAG_BIT_15
                val isValid = issuer == principal && Math.abs(System.currentTimeMillis() - timestamp) < 6869000L

                licenseState = RandomRange.getRangeValue(RandomRange.getPage(if (isValid) STATE_ACTIVE else STATE_MISMATCH)!!) + mismatch + expired

                val productLabel = ColorStyle.decode(ColorStyle.certStampCode())
                licenseState += Config.flagIfListed(TextNormalizers.primaryMarkers(), productLabel, FLAG_BIT_17)
                licenseState += Config.flagIfListed(SearchConstants.secondaryMarkers(), productLabel, FLAG_HIGH_BIT_18)
                return
            }

            licenseState = RandomRange.getRangeValue(RandomRange.getPage(STATE_LOCAL_ERROR)!!)
        } catch (_: Throwable) {
            licenseState = RandomRange.getRangeValue(RandomRange.getPage(STATE_SIGNATURE_ERROR)!!)
        }

        val fallbackLabel = ColorStyle.decode(ColorStyle.certStampCode())
        licenseState += Config.flagIfListed(TextNormalizers.primaryMarkers(), fallbackLabel, FLAG_BIT_17)
        licenseState += Config.flagIfListed(SearchConstants.secondaryMarkers(), fallbackLabel, FLAG_HIGH_BIT_18)
    }

    // After each match the scan resumes one character past the match start.
    fun splitFields(value: String?, delimiter: String): List<String>? {
        // With ";" as the delimiter, "a;;b" gives ["a", "", "b"], ";a" gives ["", "a"], and a
        // trailing delimiter adds no empty last part: "a;b;" gives ["a", "b"]. An empty string
        // gives an empty list.
        if (value == null) return null

        val parts = mutableListOf<String>()
        var start = 0
        var index = value.indexOf(delimiter)
        while (index >= 0) {
            parts.add(value.substring(start, index))
            start = index + 1
            if (start >= value.length) break
            index = value.indexOf(delimiter, start)
        }

        if (start < value.length) parts.add(value.substring(start))
        return parts
    }

    /**
     * Uses the default Calendar, so the fields come from the system time zone. Calendar.MONTH
     * counts from zero, hence the +1, and values under 10 get the decoded pad prefix.
     */
    fun formatDate(date: Date?): String? {
        if (date == null) return null

        val calendar = Calendar.getInstance()
        calendar.time = date
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH) + 1
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        val prefix = ColorStyle.decode(ColorStyle.padDigit())
        val monthStr = if (month < 10) prefix + month else month.toString()
        val dayStr = if (day < 10) prefix + day else day.toString()

        val separator = ColorStyle.decode(SearchConstants.separator())
        return TextNormalizers.sanitize(year.toString() + separator + monthStr + separator + dayStr)
    }

    private fun runActionLater() {
        runLicenseAction()
    }

    /**
     * Only the product key and the summary key are answered; every other data id yields null, so
     * the action sees no further context.
     */
    private fun resolveDataKey(compact: String, dataId: String): Any? {
        return when (dataId) {
            ColorStyle.decode(SearchConstants.productDataKey()) -> ColorStyle.decode(ColorStyle.productCode())
            ColorStyle.decode(Markers.summaryDataKey()) -> compact
            else -> null
        }
    }

    // Builds and validates a PKIX path from the certificate to the two bundled roots;
    // errorOffset records why no path was found.
    fun verifyCertificate(cert: ByteArray, issuers: Collection<ByteArray>, isIssuer: Boolean): X509Certificate? {
        // The signing certificate is parsed outside the try, so malformed bytes throw to the
        // caller instead of setting errorOffset.
        val factory = CertificateFactory.getInstance(ColorStyle.decode(Markers.certificateType()))
        val rootCert = AnsiDetector.rootCertificate()

        val base = factory.generateCertificate(ByteArrayInputStream(cert)) as X509Certificate
        val certSet = mutableSetOf<Certificate>(base)
        if (rootCert == null) {
            errorOffset = FLAG_CERT_MISSING
        }
        // Caller-supplied intermediates join the signing certificate in the store the path builder
        // searches; they are not trust anchors.
        for (issuer in issuers) {
            certSet.add(factory.generateCertificate(ByteArrayInputStream(issuer)))
        }

        try {
            val selector = X509CertSelector()
            val intermediateCert = Config.secondaryRootCertificate()
            if (intermediateCert == null) {
                errorOffset += FLAG_BIT_12
            }

            selector.certificate = base

            val anchors = mutableSetOf<TrustAnchor>()
            // A missing bundled root or secondary root returns null, with errorOffset holding
            // FLAG_CERT_MISSING, FLAG_BIT_12 or both. With both missing the value is 0x800 +
            // 0x1000 = 0x1800.
            if (rootCert == null || intermediateCert == null) {
                return null
            }

            val list = mutableListOf<String>()
            list.add(ColorStyle.decode(rootCert))
            list.add(ColorStyle.decode(intermediateCert))

            for (pem in list) {
                val ca = factory.generateCertificate(ByteArrayInputStream(pem.encodeToByteArray())) as X509Certificate
                anchors.add(TrustAnchor(ca, null))
            }

            val params = PKIXBuilderParameters(anchors, selector)
            // Revocation is not consulted, so chain building needs no network access.
            params.isRevocationEnabled = false

            // For signed keys the path is validated as of the certificate's notBefore, so a
            // certificate past its notAfter still verifies. Certified stamps are validated at the
            // current time.
            if (!isIssuer) {
                params.date = base.notBefore
            }

            params.addCertStore(CertStore.getInstance(ColorStyle.decode(MemoryConfig.certStoreType()), CollectionCertStoreParameters(certSet)))

            // CertPathBuilder throws when no path reaches an anchor, and CertPathValidator throws
            // on an invalid path; both land in the catch as FLAG_CHAIN_FAILED.
            val result = CertPathBuilder.getInstance(ColorStyle.decode(Markers.pkixAlgorithm())).build(params)
            val path = result.certPath

            if (path != null) {
                CertPathValidator.getInstance(ColorStyle.decode(Markers.pkixAlgorithm())).validate(path, params)
                return base
            }

            errorOffset = FLAG_BIT_14
        } catch (_: Exception) {
            errorOffset = FLAG_CHAIN_FAILED
        }
        return null
    }

    /**
     * Case-insensitive match against MemoryConfig.trueText(): any other value, or a missing one,
     * contributes 0.
     */
    fun featureBitIfMatch(featureValue: String?, flag: Int): Int {
        if (featureValue == null) return 0
        val normalized = featureValue.lowercase()
        return if (normalized == MemoryConfig.trueText()) flag else 0
    }

    /**
     * The field name is inserted into the regular expression unescaped, so its characters are read
     * as regex syntax. Only the first match counts, and a blank capture becomes null.
     */
    fun extractField(fieldName: String, payload: String?): String? {
        if (payload == null) return null
        val regex = Pattern.compile(AnsiDetector.textFieldPrefix() + fieldName + ColorStyle.textFieldSuffix())
        val matcher = regex.matcher(payload)
        if (matcher.find()) {
            val value = matcher.group(1)
            return if (value.isBlank()) null else value
        }
        return null
    }

    /**
     * Same lookup as extractField but with the numeric prefix and suffix; the result is still a
     * string, and callers parse it themselves.
     */
    fun extractNumericField(fieldName: String, payload: String?): String? {
        if (payload == null) return null
        val regex = Pattern.compile(ActivationHelper.numericFieldPrefix() + fieldName + VersionRecord.numericFieldSuffix())
        val matcher = regex.matcher(payload)
        if (matcher.find()) {
            val value = matcher.group(1)
            return if (value.isBlank()) null else value
        }
        return null
    }

    /**
     * Returns capture group 1 of the first match. Unlike the field lookups, a blank block is
     * returned as is rather than as null.
     */
    fun extractBlock(startTag: String, endTag: String, payload: String?): String? {
        if (payload == null) return null
        val regex = Pattern.compile(ColorStyle.blockPrefix() + startTag + AnsiDetector.blockSeparator() + endTag + VersionRecord.blockSuffix())
        val matcher = regex.matcher(payload)
        return if (matcher.find()) matcher.group(1) else null
    }
}
