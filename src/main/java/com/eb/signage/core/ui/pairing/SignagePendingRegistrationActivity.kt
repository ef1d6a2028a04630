/*
 * Drives the pairing of an unlinked device. onCreate binds the views and shows the stored
 * reference and pairing code, then starts QR rendering and a polling loop that runs only while the
 * screen is at least STARTED. Registration saves the server's codes to preferences before it
 * updates the UI. Polling asks for the claim status of the stored unique code and counts
 * consecutive failures. A linked answer stores the session parsed from the player URL. Views and
 * counters are internal so same-package helpers, such as showRegisterWarning and the update
 * objects, can change them.
 */
package com.eb.signage.core.ui.pairing

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.eb.signage.core.R
import com.eb.signage.core.SignageCore
import com.eb.signage.core.data.model.SignageStandaloneRegisterRequest
import com.eb.signage.core.util.EventLandifyConfig
import com.eb.signage.core.util.PreferencesHelper
import com.eb.signage.core.util.SignageSessionManager
import com.eb.signage.core.util.SignageUrlParser
import kotlinx.coroutines.launch

/**
 * Pairing screen of an unlinked device: registers it, shows its codes and QR, and polls until the
 * device is claimed, then opens the player.
 */
class SignagePendingRegistrationActivity : FragmentActivity() {

    /**
     * These must be assigned in onCreate before any helper or coroutine touches them, or lateinit
     * access throws.
     */
    internal lateinit var textPollStatus: TextView
    internal lateinit var textStatusLabel: TextView
    internal lateinit var textDeviceRef: TextView
    internal lateinit var textRegisterWarning: TextView
    internal lateinit var pollProgress: ProgressBar
    internal lateinit var imageQr: ImageView
    internal lateinit var buttonVerify: Button
    private lateinit var textPairingCode: TextView
    private lateinit var textPairingCodeLabel: TextView

    /**
     * Counts consecutive polls that ended in an HTTP error or an exception. Any 2xx response
     * resets it to 0, even one whose body reports failure. Example: a 503 makes it 1, and a
     * dropped connection after that makes it 2.
     */
    internal var pollFailStreak = 0
    internal var autoRegisterStarted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout comes from the host through SignageCore. It must contain every ID looked up
        // below.
        setContentView(SignageCore.registrationLayoutRes)
        textPollStatus = findViewById(R.id.textPollStatus)
        textStatusLabel = findViewById(R.id.textStatusLabel)
        textDeviceRef = findViewById(R.id.textDeviceRef)
        textRegisterWarning = findViewById(R.id.textRegisterWarning)
        pollProgress = findViewById(R.id.pollProgress)
        imageQr = findViewById(R.id.imageQr)
        buttonVerify = findViewById(R.id.buttonVerify)
        textPairingCode = findViewById(R.id.textPairingCode)
        textPairingCodeLabel = findViewById(R.id.textPairingCodeLabel)

        val kinds = SignageCore.deviceKindProvider
        findViewById<TextView>(R.id.textDeviceKind).text = kinds.label(kinds.detect(this))
        // Before the first registration no unique code is stored, so the reference shows blank.
        textDeviceRef.text = PreferencesHelper.getUniqueCode(this).orEmpty()
        showPairingCode(PreferencesHelper.getSignagePairingCode(this))
        textPollStatus.setText(R.string.tv_pending_poll_initial)

        // The verify coroutine runs in lifecycleScope, so it is cancelled if the activity is
        // destroyed mid-request.
        buttonVerify.setOnClickListener { lifecycleScope.launch { verifyWithButtonLocked() } }
        findViewById<Button>(R.id.buttonCopyDevice).setOnClickListener {
            copyToClipboard(textDeviceRef.text, R.string.signage_copy_device_ok)
        }
        findViewById<Button>(R.id.buttonCopyPairing).setOnClickListener {
            copyToClipboard(textPairingCode.text, R.string.signage_copy_pairing_ok)
        }
        findViewById<Button>(R.id.buttonResetDevice).setOnClickListener {
            SignageSessionManager.resetAndOpenRegistration(this)
        }

        lifecycleScope.launch { showQrCode() }
        lifecycleScope.launch {
            // The loop is cancelled when the activity stops and started again on the next start,
            // so polling pauses while the screen is in the background.
            repeatOnLifecycle(Lifecycle.State.STARTED) { autoPollLoop(this) }
        }
    }

    /**
     * The request combines the persisted client device ID (created on first use), the detected
     * device kind, the site label and a user agent. Example user agent: the prefix followed by
     * "(maker model; Android 13)".
     */
    internal suspend fun runStandaloneRegister() {
        val request = SignageStandaloneRegisterRequest(
            clientDeviceId = PreferencesHelper.getOrCreateTvClientDeviceId(this),
            deviceKind = SignageCore.deviceKindProvider.detect(this),
            siteName = PreferencesHelper.getTvSiteLabel(this),
            userAgent = "${EventLandifyConfig.USER_AGENT_PREFIX} (${Build.MANUFACTURER} ${Build.MODEL}; " +
                "Android ${Build.VERSION.RELEASE})"
        )
        try {
            val response = registerStandalone(request)
            // On a non-2xx status nothing is saved. Only the warning is shown.
            if (!response.isSuccessful) {
                showRegisterWarning(responseMessage(response))
                return
            }
            val body = response.body()
            val data = body?.data
            // On a 2xx status whose body is missing, unsuccessful or has no data, the failure
            // update gets the possibly null body.
            if (body?.success != true || data == null) {
                RunStandaloneRegisterFailureUpdate(this, body)()
                return
            }
            // The codes are saved before the success update, so the polls that follow query with
            // the new unique code.
            PreferencesHelper.saveUniqueCode(this, data.uniqueCode)
            PreferencesHelper.saveDeviceId(this, data.deviceId)
            PreferencesHelper.saveSignagePairingCode(this, data.pairingCode)
            RunStandaloneRegisterSuccessUpdate(this, data)()
        } catch (e: Exception) {
            showRegisterWarning(e)
        }
    }

    /**
     * userInitiated reaches the not-linked update as manual, which lets a button press get
     * different feedback than an automatic poll.
     */
    internal suspend fun pollClaimOnce(userInitiated: Boolean = false) {
        showPollChecking()
        try {
            // An empty code is sent if registration has not stored one yet.
            val response = PollClaimRequest(PreferencesHelper.getUniqueCode(this).orEmpty())()
            if (!response.isSuccessful) {
                pollFailStreak++
                PollClaimHttpErrorUpdate(this, response)()
                return
            }
            // The streak is reset only after an HTTP success, so failures reported in the body
            // still keep it at 0.
            pollFailStreak = 0
            val body = response.body()
            val data = body?.data
            if (body?.success != true || data == null) {
                PollClaimMessageUpdate(this, body)()
                return
            }
            if (!data.linked) {
                data.orgName?.let { showWaitingNamed(it) }
                PollClaimNotLinkedUpdate(this, manual = userInitiated)()
                return
            }
            // If the player URL cannot be parsed, it is reported like an unsuccessful body, and no
            // session is stored.
            val params = SignageUrlParser.parsePlayerUrl(data.playerUrl)
                ?: return PollClaimMessageUpdate(this, body)()
            PreferencesHelper.applySignageSession(this, params.orgToken, params.deviceCode)
            showLinked(data)
        } catch (e: Exception) {
            pollFailStreak++
            PollClaimExceptionUpdate(this, e)()
        } finally {
            // Runs on every path, including the early returns and the exception, so the progress
            // indicator never stays visible.
            PollClaimHideProgress(this)()
        }
    }

    internal fun showPairingCode(code: String?) {
        // A null or blank code hides both the code and its label.
        val visibility = if (code.isNullOrBlank()) View.GONE else View.VISIBLE
        textPairingCode.text = code.orEmpty()
        textPairingCode.visibility = visibility
        textPairingCodeLabel.visibility = visibility
    }

    internal fun openPlayerClearingBackStack() {
        // NEW_TASK with CLEAR_TASK leaves the player as the only activity, so Back cannot return
        // to pairing.
        startActivity(
            Intent(this, SignageCore.playerActivityClass)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
        finish()
    }

    private fun copyToClipboard(text: CharSequence, toastRes: Int) {
        getSystemService(ClipboardManager::class.java)
            .setPrimaryClip(ClipData.newPlainText("signage", text))
        Toast.makeText(this, toastRes, Toast.LENGTH_SHORT).show()
    }
}
