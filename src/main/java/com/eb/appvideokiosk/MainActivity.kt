/*
 * Hosts the signage player and routes each launch. Every incoming intent is first applied by
 * SignageIntentParser. A reset request is then handed to SignageSessionManager. An unlinked device
 * is sent to the pending registration screen, and a linked one gets a SignagePlayerFragment in
 * main_browse_fragment. The screen is kept awake from creation until destroy, and the system bars
 * are hidden each time the window regains focus.
 */
package com.eb.appvideokiosk

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.eb.signage.core.ui.pairing.SignagePendingRegistrationActivity
import com.eb.signage.core.ui.signage.SignagePlayerFragment
import com.eb.signage.core.util.PreferencesHelper
import com.eb.signage.core.util.ScreenAwakeHelper
import com.eb.signage.core.util.SignageIntentParser
import com.eb.signage.core.util.SignageSessionManager

class MainActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleLaunchIntent(intent)
        val signageIntent = SignageIntentParser.parse(intent)
        // This returns before keepScreenOn and setContentView, so a reset launch never inflates
        // the player layout.
        if (signageIntent.resetSession) {
            SignageSessionManager.resetAndOpenRegistration(this)
            return
        }
        ScreenAwakeHelper.keepScreenOn(this)
        // finish() removes this activity, so it does not stay behind the registration screen.
        // onDestroy still runs and clears the keep-awake flag set just above.
        if (!PreferencesHelper.isSignageLinked(this)) {
            startActivity(
                Intent(this, SignagePendingRegistrationActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            )
            finish()
            return
        }
        setContentView(R.layout.activity_main)
        // The player is added only on a fresh start. After recreation the fragment manager
        // restores the existing fragment, so adding another would stack a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.main_browse_fragment, SignagePlayerFragment())
                .commitAllowingStateLoss()
        }
    }

    /**
     * This runs when the activity is already alive and receives a new intent. setIntent makes
     * later getIntent calls return that new intent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleLaunchIntent(intent)
        val signageIntent = SignageIntentParser.parse(intent)
        if (signageIntent.resetSession) {
            SignageSessionManager.resetAndOpenRegistration(this)
            return
        }
        // Unlike onCreate, an unlinked device is not redirected here and the current content
        // stays. A linked device gets any current player fragment replaced by a new one.
        if (PreferencesHelper.isSignageLinked(this)) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.main_browse_fragment, SignagePlayerFragment())
                .commitAllowingStateLoss()
        }
    }

    /**
     * This undoes the keepScreenOn from onCreate, including when onCreate stopped early for an
     * unlinked device.
     */
    override fun onDestroy() {
        ScreenAwakeHelper.clearKeepScreenOn(this)
        super.onDestroy()
    }

    /**
     * The flags are applied again each time focus returns, because other windows or a swipe can
     * bring the bars back.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            hideSystemUI()
        }
    }

    private fun handleLaunchIntent(intent: Intent) {
        SignageIntentParser.applyLaunchIntent(this, intent)
    }

    @Suppress("DEPRECATION")
    private fun hideSystemUI() {
        // The legacy flags carry the deprecation suppression. Sticky immersive lets a swipe show
        // the bars briefly, and the LAYOUT flags draw content behind them without reflowing it.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }
}
