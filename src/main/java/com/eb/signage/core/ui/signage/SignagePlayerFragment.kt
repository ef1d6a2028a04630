/*
 * Runs a full-screen signage player: it reads the stored organisation token and device code,
 * fetches a bootstrap holding the active campaign, and shows that campaign's items one after
 * another. Images advance on a handler timer, while video and audio advance when their ExoPlayer
 * reports the end of playback or an error. A realtime client pushes campaign updates and
 * connection-state changes. A polling loop re-fetches the bootstrap, more often while that client
 * is disconnected. The campaign, item index, connection state and job fields are shared by all
 * these paths. Failed bootstraps are retried with growing delays, and an unauthorized answer wipes
 * the session and reopens registration.
 */
package com.eb.signage.core.ui.signage

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.bumptech.glide.Glide
import com.eb.signage.core.R
import com.eb.signage.core.SignageCore
import com.eb.signage.core.data.model.SignageCampaign
import com.eb.signage.core.data.model.SignageCampaignItem
import com.eb.signage.core.data.model.SignagePlayerBootstrap
import com.eb.signage.core.data.network.SignageApiClient
import com.eb.signage.core.data.network.SignageSignalRClient
import com.eb.signage.core.util.EventLandifyConfig
import com.eb.signage.core.util.PreferencesHelper
import com.eb.signage.core.util.ScreenAwakeHelper
import com.eb.signage.core.util.SignageSessionManager
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SignagePlayerFragment : Fragment() {

    private var loadingView: ProgressBar? = null
    private var errorPanel: View? = null
    private var errorView: TextView? = null
    private var retryButton: Button? = null
    private var resetFromPlayerButton: Button? = null
    private var resetFromWaitingButton: Button? = null
    private var mediaContainer: FrameLayout? = null
    private var imageView: ImageView? = null
    private var playerView: PlayerView? = null
    private var exoPlayer: ExoPlayer? = null
    private var waitingScroll: ScrollView? = null
    private var waitingOrgName: TextView? = null
    private var waitingDeviceCode: TextView? = null
    private var connectionStatus: TextView? = null

    /**
     * Both stay empty until onViewCreated reads preferences; deviceCode may later be replaced by
     * the value the server returns.
     */
    private var orgToken: String = ""
    private var deviceCode: String = ""
    /**
     * Shown on the waiting screen and as the audio title fallback until a bootstrap supplies the
     * real name.
     */
    private var orgName: String = "Brightmoor Display"
    private var campaign: SignageCampaign? = null
    /**
     * Indexes the list sorted by sortOrder, not the raw item list; every applied campaign resets
     * it to 0.
     */
    private var itemIndex = 0

    /**
     * Bound to the main looper so rotation callbacks run on the UI thread; rotationRunnable tracks
     * the one pending callback so it can be removed.
     */
    private val rotationHandler = Handler(Looper.getMainLooper())
    private var rotationRunnable: Runnable? = null

    private var signalRClient: SignageSignalRClient? = null
    private var pollJob: Job? = null
    private var bootstrapRetryJob: Job? = null
    /**
     * Counts consecutive failed bootstraps and drives the retry delay; a success or a manual retry
     * sets it back to 0.
     */
    private var bootstrapRetryAttempt = 0
    /**
     * Starts as CONNECTING, so the label reads as reconnecting until the client reports; it also
     * picks the polling interval.
     */
    private var connectionState: SignageSignalRClient.ConnectionState = SignageSignalRClient.ConnectionState.CONNECTING
    private var lastSyncedAt: Date? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(SignageCore.playerLayoutRes, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
        bindActions()

        val ctx = requireContext()
        orgToken = PreferencesHelper.getSignageOrgToken(ctx).orEmpty()
        deviceCode = PreferencesHelper.getUniqueCode(ctx).orEmpty()

        // Without both values no request is made; showUnauthorized hides the retry button, so only
        // the reset buttons remain.
        if (orgToken.isBlank() || deviceCode.isBlank()) {
            showUnauthorized(getString(R.string.signage_error_missing_params))
            return
        }

        lifecycleScope.launch {
            bootstrapAndConnect()
        }
    }

    private fun bindViews(view: View) {
        loadingView = view.findViewById(R.id.signageLoading)
        errorPanel = view.findViewById(R.id.signageErrorPanel)
        errorView = view.findViewById(R.id.signageError)
        retryButton = view.findViewById(R.id.buttonRetryBootstrap)
        resetFromPlayerButton = view.findViewById(R.id.buttonResetFromPlayer)
        resetFromWaitingButton = view.findViewById(R.id.buttonResetFromWaiting)
        mediaContainer = view.findViewById(R.id.signageMediaContainer)
        waitingScroll = view.findViewById(R.id.signageWaitingScroll)
        waitingOrgName = view.findViewById(R.id.signageWaitingOrgName)
        waitingDeviceCode = view.findViewById(R.id.signageWaitingDeviceCode)
        connectionStatus = view.findViewById(R.id.signageConnectionStatus)
    }

    private fun bindActions() {
        retryButton?.setOnClickListener {
            // Zeroing the counter makes the next automatic retry after this attempt wait 15 s
            // again.
            bootstrapRetryAttempt = 0
            lifecycleScope.launch { bootstrapAndConnect() }
        }
        resetFromPlayerButton?.setOnClickListener { confirmReset() }
        resetFromWaitingButton?.setOnClickListener { confirmReset() }
    }

    private fun confirmReset() {
        SignageSessionManager.resetAndOpenRegistration(requireContext())
    }

    private suspend fun bootstrapAndConnect() {
        showLoading()
        // When this call runs inside the retry job itself, cancelling that job would abort this
        // very call, so only a different pending retry is cancelled.
        val currentJob = currentCoroutineContext()[Job]
        if (bootstrapRetryJob !== currentJob) bootstrapRetryJob?.cancel()

        try {
            val data = fetchBootstrap()
            bootstrapRetryAttempt = 0
            orgName = data.orgName
            // A blank device code from the server keeps the locally stored one.
            deviceCode = data.deviceCode.ifBlank { deviceCode }
            // applyCampaign already renders once; the later renderCurrentState runs after
            // hideLoading and the realtime and polling setup.
            applyCampaign(data.activeCampaign)
            lastSyncedAt = Date()

            // Connects with the possibly server-corrected code and then starts polling, so polling
            // exists before any state callback tries to restart it.
            connectSignalR(deviceCode)
            startBootstrapPolling()
            hideLoading()
            renderCurrentState()
        } catch (error: Exception) {
            // A cancelled bootstrap (view destroyed, or a newer attempt started) is no failure.
            if (error is CancellationException) throw error
            Log.e(TAG, "Bootstrap error: ${error.message}", error)
            handleBootstrapFailure(error)
        }
    }

    private suspend fun fetchBootstrap(): SignagePlayerBootstrap =
        withContext(Dispatchers.IO) {
            val response = SignageApiClient.api.bootstrap(orgToken, deviceCode)
            val body = response.body()
            val data = body?.data

            // Three cases count as failure: a non-2xx response, a body whose success flag is not
            // true (a missing body included), or missing data. For example, a 200 response with
            // success false and the message "Dispositivo no encontrado" throws with isUnauthorized
            // true.
            if (!response.isSuccessful || body?.success != true || data == null) {
                val message = body?.message?.takeIf { it.isNotBlank() }
                    ?: getString(R.string.signage_error_bootstrap)
                throw BootstrapException(
                    message = message,
                    isUnauthorized = isUnauthorizedMessage(message)
                )
            }
            data
        }

    private fun handleBootstrapFailure(error: Exception) {
        // An unauthorized failure shows its message, waits 1.5 s, then resets the session; no
        // retry is scheduled in that case.
        if (error is BootstrapException && error.isUnauthorized) {
            showUnauthorized(error.message ?: getString(R.string.signage_error_unauthorized))
            lifecycleScope.launch {
                delay(1500)
                SignageSessionManager.resetAndOpenRegistration(requireContext())
            }
            return
        }

        // Network I/O failures get a generic network message; other exceptions show their own
        // message or the generic bootstrap error.
        val message = when (error) {
            is IOException -> getString(R.string.signage_error_network)
            else -> error.message ?: getString(R.string.signage_error_bootstrap)
        }
        showError(message)
        scheduleBootstrapRetry()
    }

    /**
     * Any pending retry is replaced, so at most one is waiting at a time.
     */
    private fun scheduleBootstrapRetry() {
        bootstrapRetryJob?.cancel()
        bootstrapRetryJob = lifecycleScope.launch {
            bootstrapRetryAttempt++
            // Back off linearly, capped at four steps
            val delayMs = (15_000L * bootstrapRetryAttempt.coerceAtMost(4))
            delay(delayMs)
            if (isActive) {
                bootstrapAndConnect()
            }
        }
    }

    private fun connectSignalR(deviceCode: String) {
        // The old client is disconnected before it is replaced, so only one client feeds the
        // callbacks.
        signalRClient?.disconnect()
        // Both callbacks are moved to the UI thread with runOnUiThread; when the activity is gone
        // they are dropped.
        signalRClient = SignageSignalRClient(
            deviceCode,
            { updated ->
                activity?.runOnUiThread {
                    // Posted before the view was torn down: nothing is touched once detached.
                    if (!isAdded) return@runOnUiThread
                    // A changed campaign restarts from item 0, while an unchanged one leaves the
                    // current item playing.
                    applyCampaignIfChanged(updated)
                    lastSyncedAt = Date()
                    renderCurrentState(rebuildMedia = false)
                }
            },
            { state ->
                activity?.runOnUiThread {
                    if (!isAdded) return@runOnUiThread
                    // A failed retry repeats the state: the label and the polling interval stay.
                    if (connectionState == state) return@runOnUiThread
                    connectionState = state
                    updateConnectionLabel()
                    // Restarts the loop so the new state's interval takes effect at once instead
                    // of after the wait already in progress.
                    restartBootstrapPolling()
                }
            }
        )
        signalRClient?.connect()
    }

    private fun startBootstrapPolling() {
        pollJob?.cancel()
        pollJob = lifecycleScope.launch {
            // Each pass waits first and then fetches; the interval is read from connectionState at
            // the start of each wait.
            while (isActive) {
                // Poll more often while the realtime channel is down
                val intervalMs = when (connectionState) {
                    SignageSignalRClient.ConnectionState.DISCONNECTED -> EventLandifyConfig.BOOTSTRAP_POLL_DISCONNECTED_MS
                    else -> EventLandifyConfig.BOOTSTRAP_POLL_MS
                }
                delay(intervalMs)
                refreshBootstrapQuietly()
            }
        }
    }

    private fun restartBootstrapPolling() {
        // Only a running poll loop is restarted, so state changes before the first successful
        // bootstrap do not start polling.
        pollJob?.takeIf { it.isActive }?.let {
            it.cancel()
            startBootstrapPolling()
        }
    }

    /**
     * Used by the poll loop. Failures other than unauthorized are ignored: the current content
     * stays, and the next tick tries again.
     */
    private suspend fun refreshBootstrapQuietly() {
        try {
            val data = fetchBootstrap()
            orgName = data.orgName
            applyCampaignIfChanged(data.activeCampaign)
            lastSyncedAt = Date()
            activity?.runOnUiThread {
                // Clears an error panel left from an earlier failure and makes the retry button
                // visible again.
                hideError()
                renderCurrentState(rebuildMedia = false)
            }
        } catch (error: Exception) {
            if (error is BootstrapException && error.isUnauthorized) {
                activity?.runOnUiThread {
                    SignageSessionManager.resetAndOpenRegistration(requireContext())
                }
            }
        }
    }

    /**
     * Replaces the campaign, starts at the first item, re-arms the timer for that item and
     * rebuilds the media view.
     */
    private fun applyCampaign(next: SignageCampaign?) {
        campaign = next
        itemIndex = 0
        scheduleRotation()
        renderCurrentState()
    }

    private fun applyCampaignIfChanged(next: SignageCampaign?) {
        if (campaignsEqual(campaign, next)) return
        applyCampaign(next)
    }

    /**
     * Compares the campaign id and, position by position in server order, each item's sourceUrl,
     * itemType, durationSeconds and sortOrder. Other fields, such as the title, are ignored, so
     * changing only those does not restart playback; changing one item's duration from 10 to 15
     * does.
     */
    private fun campaignsEqual(a: SignageCampaign?, b: SignageCampaign?): Boolean {
        if (a == null && b == null) return true
        if (a == null || b == null) return false
        if (a.campaignId != b.campaignId) return false
        if (a.items.size != b.items.size) return false
        return a.items.indices.all { i ->
            val left = a.items[i]
            val right = b.items.getOrNull(i) ?: return@all false
            left.sourceUrl == right.sourceUrl &&
                left.itemType == right.itemType &&
                left.durationSeconds == right.durationSeconds &&
                left.sortOrder == right.sortOrder
        }
    }

    /**
     * The list is sorted again on each call; sortedBy is stable, so items with equal sortOrder
     * keep the server's order. A null campaign gives an empty list.
     */
    private fun getSortedItems(): List<SignageCampaignItem> =
        campaign?.items?.sortedBy { it.sortOrder } ?: emptyList()

    private fun getCurrentItem(): SignageCampaignItem? {
        val items = getSortedItems()
        return items.getOrNull(itemIndex)
    }

    private fun nextItem() {
        val items = getSortedItems()
        if (items.isEmpty()) return
        // Wraps around: with 3 items, index 2 moves to 0. The timer is re-armed before the new
        // item is rendered.
        itemIndex = (itemIndex + 1) % items.size
        scheduleRotation()
        renderMedia()
    }

    private fun scheduleRotation() {
        // The previous callback is removed first, so one rotation timer at most is pending.
        rotationRunnable?.let { rotationHandler.removeCallbacks(it) }
        // A paused player keeps no timer; onResume schedules it again.
        if (!isResumed) return
        val item = getCurrentItem() ?: return
        val isVideo = item.itemType.equals("video", true)
        val isAudio = item.itemType.equals("audio", true)
        // Video and audio get no timer, because their players call nextItem on STATE_ENDED.
        if (isVideo || isAudio) return

        // A missing duration becomes 12 s, and values below 5 are raised to 5: durationSeconds 3
        // posts after 5000 ms, while 20 posts after 20000 ms.
        val durationSeconds = (item.durationSeconds ?: 12).coerceAtLeast(5)
        rotationRunnable = Runnable { nextItem() }
        rotationHandler.postDelayed(rotationRunnable!!, durationSeconds * 1000L)
    }

    /**
     * A changed campaign is rendered by applyCampaign; an unchanged one passes rebuildMedia = false
     * so the current item keeps playing.
     */
    private fun renderCurrentState(rebuildMedia: Boolean = true) {
        // An empty campaign or no campaign shows the waiting screen with the org name and device
        // code; the connection label is refreshed in either case.
        val items = getSortedItems()
        if (items.isEmpty()) {
            showWaiting()
        } else {
            showMedia()
            if (rebuildMedia) renderMedia()
        }
        updateConnectionLabel()
    }

    private fun renderMedia() {
        // A paused player builds no media; onResume renders the current item.
        if (!isResumed) return
        val item = getCurrentItem() ?: return
        val ctx = requireContext()
        // The previous player is released and its views removed before the new item is built, so
        // only one player exists at a time.
        releasePlayer()
        mediaContainer?.removeAllViews()
        imageView = null
        playerView = null

        // Types are matched case-insensitively. An unrecognised type is skipped by moving to the
        // next item, unless no item of the campaign can be played.
        when (item.itemType.lowercase(Locale.US)) {
            "image" -> renderImage(item)
            "video" -> renderVideo(ctx, item)
            "audio" -> renderAudio(ctx, item)
            else -> if (getSortedItems().any { it.itemType.lowercase(Locale.US) in PLAYABLE_TYPES }) nextItem()
        }
    }

    private fun renderImage(item: SignageCampaignItem) {
        val view = ImageView(requireContext()).apply {
            layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        imageView = view
        mediaContainer?.addView(view)
        // Glide.with(this) ties the load to this fragment's lifecycle; the image is replaced when
        // the rotation timer fires.
        Glide.with(this).load(item.sourceUrl).into(view)
    }

    private fun renderVideo(ctx: Context, item: SignageCampaignItem) {
        // The controls are hidden and the zoom resize mode fills the container, cropping video
        // whose aspect ratio differs.
        val view = PlayerView(ctx).apply {
            layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
            useController = false
            resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
        }
        playerView = view
        mediaContainer?.addView(view)

        exoPlayer = ExoPlayer.Builder(ctx).build().also { player ->
            player.volume = 1f
            player.setMediaItem(MediaItem.fromUri(item.sourceUrl))
            // With repeat off, playback reaches STATE_ENDED, which advances to the next item.
            player.repeatMode = Player.REPEAT_MODE_OFF
            player.prepare()
            player.playWhenReady = true
            player.addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(state: Int) {
                    if (state == Player.STATE_ENDED) nextItem()
                    // On each READY state, volume and auto-play are set again.
                    if (state == Player.STATE_READY) {
                        player.volume = 1f
                        player.playWhenReady = true
                    }
                }

                override fun onPlayerError(error: PlaybackException) {
                    // After a playback error, the next item is shown 250 ms later through the
                    // rotation timer.
                    rotationRunnable = Runnable { nextItem() }
                    rotationHandler.postDelayed(rotationRunnable!!, 250)
                }
            })
        }
        // The player is attached to the view after its listener is registered, then playback is
        // requested once more.
        playerView?.player = exoPlayer
        retryVideoPlayback()
    }

    private fun retryVideoPlayback() {
        exoPlayer?.let {
            it.volume = 1f
            it.playWhenReady = true
        }
    }

    private fun renderAudio(ctx: Context, item: SignageCampaignItem) {
        // Audio has no PlayerView; an overlay shows the item's title, or the org name when the
        // title is blank, and playerView stays null.
        val overlay = layoutInflater.inflate(R.layout.signage_audio_overlay, mediaContainer, false)
        overlay.findViewById<TextView>(R.id.signageAudioTitle)?.text =
            item.title?.takeIf { it.isNotBlank() } ?: orgName
        mediaContainer?.addView(overlay)

        exoPlayer = ExoPlayer.Builder(ctx).build().also { player ->
            player.volume = 1f
            player.setMediaItem(MediaItem.fromUri(item.sourceUrl))
            player.repeatMode = Player.REPEAT_MODE_OFF
            player.prepare()
            player.playWhenReady = true
            player.addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(state: Int) {
                    if (state == Player.STATE_ENDED) nextItem()
                }

                override fun onPlayerError(error: PlaybackException) {
                    // Like video, a playback error moves on after 250 ms through the rotation
                    // handler.
                    rotationRunnable = Runnable { nextItem() }
                    rotationHandler.postDelayed(rotationRunnable!!, 250)
                }
            })
        }
    }

    /**
     * The loading, error, waiting and media panels are mutually exclusive; each show function
     * makes one visible and hides the rest, while hideLoading only hides the spinner.
     */
    private fun showLoading() {
        loadingView?.visibility = View.VISIBLE
        errorPanel?.visibility = View.GONE
        mediaContainer?.visibility = View.GONE
        waitingScroll?.visibility = View.GONE
    }

    private fun hideLoading() {
        loadingView?.visibility = View.GONE
    }

    private fun showError(message: String) {
        loadingView?.visibility = View.GONE
        errorPanel?.visibility = View.VISIBLE
        errorView?.text = message
        mediaContainer?.visibility = View.GONE
        waitingScroll?.visibility = View.GONE
    }

    /**
     * The retry button stays hidden until hideError makes it visible again after a later
     * successful quiet refresh.
     */
    private fun showUnauthorized(message: String) {
        showError(message)
        retryButton?.visibility = View.GONE
    }

    private fun hideError() {
        errorPanel?.visibility = View.GONE
        retryButton?.visibility = View.VISIBLE
    }

    private fun showWaiting() {
        loadingView?.visibility = View.GONE
        errorPanel?.visibility = View.GONE
        mediaContainer?.visibility = View.GONE
        waitingScroll?.visibility = View.VISIBLE
        waitingOrgName?.text = orgName
        waitingDeviceCode?.text = deviceCodeDisplay(deviceCode)
    }

    private fun showMedia() {
        loadingView?.visibility = View.GONE
        errorPanel?.visibility = View.GONE
        waitingScroll?.visibility = View.GONE
        mediaContainer?.visibility = View.VISIBLE
    }

    /**
     * Codes of up to 16 characters are shown whole; a 20-character code shows its first 8, an
     * ellipsis and its last 6, which makes 15 characters.
     */
    private fun deviceCodeDisplay(code: String): String {
        if (code.length <= 16) return code
        return code.take(8) + "…" + code.takeLast(6)
    }

    private fun updateConnectionLabel() {
        val status = when (connectionState) {
            SignageSignalRClient.ConnectionState.CONNECTED ->
                getString(R.string.signage_connection_live)
            SignageSignalRClient.ConnectionState.CONNECTING ->
                getString(R.string.signage_connection_reconnecting)
            SignageSignalRClient.ConnectionState.DISCONNECTED ->
                getString(R.string.signage_connection_fallback)
        }
        // Before the first successful sync there is no suffix; afterwards the time is formatted as
        // HH:mm in the device locale.
        val synced = lastSyncedAt?.let {
            val fmt = SimpleDateFormat("HH:mm", Locale.getDefault())
            " · ${getString(R.string.signage_last_sync, fmt.format(it))}"
        }.orEmpty()
        connectionStatus?.text = status + synced
    }

    private fun releasePlayer() {
        // The field is cleared after release so later calls never reuse a released player, and the
        // view is detached from it.
        exoPlayer?.release()
        exoPlayer = null
        playerView?.player = null
    }

    override fun onResume() {
        super.onResume()
        ScreenAwakeHelper.keepScreenOn(this)
        applyImmersiveMode()
        // onPause releases the player and stops the timer, so the current item is rendered again
        // and its timer restarts.
        scheduleRotation()
        if (getCurrentItem() != null) renderMedia()
    }

    override fun onPause() {
        super.onPause()
        ScreenAwakeHelper.clearKeepScreenOn(this)
        // Only the timer and the player stop here; the poll loop and the realtime client keep
        // running while paused.
        rotationRunnable?.let { rotationHandler.removeCallbacks(it) }
        releasePlayer()
    }

    override fun onDestroyView() {
        // Stops the timer, the poll and retry jobs, the realtime client and the player before the
        // view is destroyed; callbacks that are already posted check isAdded.
        rotationRunnable?.let { rotationHandler.removeCallbacks(it) }
        pollJob?.cancel()
        bootstrapRetryJob?.cancel()
        signalRClient?.disconnect()
        releasePlayer()
        super.onDestroyView()
    }

    @Suppress("DEPRECATION")
    private fun applyImmersiveMode() {
        // These deprecated flags hide the status and navigation bars, and the sticky immersive
        // flag brings them back only briefly after a swipe.
        activity?.window?.decorView?.systemUiVisibility =
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    }

    /**
     * Carries the unauthorized flag so handleBootstrapFailure and refreshBootstrapQuietly can send
     * the device back to registration.
     */
    private class BootstrapException(
        message: String,
        val isUnauthorized: Boolean
    ) : Exception(message)

    private fun isUnauthorizedMessage(message: String): Boolean {
        /**
         * The server message is matched by substring after lowercasing, in Spanish or English; a
         * "no encontrado" (not found) message is treated as unauthorized too.
         */
        val lower = message.lowercase(Locale.getDefault())
        return lower.contains("no autorizado") ||
            lower.contains("not authorized") ||
            lower.contains("no encontrado")
    }

    companion object {
        private const val TAG = "SignagePlayer"
        /**
         * Lowercase names compared against lowercased item types when deciding whether any item of
         * a campaign can be played.
         */
        private val PLAYABLE_TYPES = setOf("image", "video", "audio")
    }
}
