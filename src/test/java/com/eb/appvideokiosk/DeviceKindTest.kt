/*
 * Tests the order in which SignageDeviceKind.detect decides. A forced kind stored in preferences
 * comes first, then the model name, then the TV system features, then screen size and orientation.
 * Labels for each kind and DeviceUtils.getDeviceType are also covered. ShadowBuild sets the model,
 * the shadow package manager sets features, and setQualifiers changes the configuration.
 */
package com.eb.appvideokiosk

import android.content.pm.PackageManager
import com.eb.appvideokiosk.util.SignageDeviceKind
import com.eb.signage.core.util.DeviceUtils
import com.eb.signage.core.util.PreferencesHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class DeviceKindTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * A feature set here stays set for the rest of the test method.
     */
    private fun feature(name: String) = shadowOf(app.packageManager).setSystemFeature(name, true)

    private fun detect(model: String): String {
        ShadowBuild.setModel(model)
        return SignageDeviceKind.detect(app)
    }

    @Test
    fun forcedKindThenSignageNamesWinOverTvFeatures() {
        feature(PackageManager.FEATURE_LEANBACK)
        assertEquals("mupi", detect("Xibo Player"))
        // The forced kind is expected to be trimmed and lowercased, and to beat the model name.
        PreferencesHelper.saveForcedDeviceKind(app, " Smart_TV ")
        assertEquals("smart_tv", detect("Xibo Player"))
    }

    @Test
    fun tvFeaturesAndBoxNamesTellBoxFromSmartTv() {
        // A box-like model name gives tv_box even with no TV feature present.
        assertEquals("tv_box", detect("MiBOX S"))
        @Suppress("DEPRECATION")
        feature(PackageManager.FEATURE_TELEVISION)
        assertEquals("tv_box", detect("SHIELD"))
        // With the television feature set, a model without a box-like name gives smart_tv.
        assertEquals("smart_tv", detect("Bravia 4K"))
    }

    @Test
    fun largePortraitScreenIsMupiAndOtherwiseBrowser() {
        assertEquals("browser", detect("Pixel"))
        // A large portrait screen gives mupi. The same size in landscape falls back to browser.
        RuntimeEnvironment.setQualifiers("sw800dp-w800dp-h1280dp-port")
        assertEquals("mupi", detect("Pixel"))
        RuntimeEnvironment.setQualifiers("sw800dp-w1280dp-h800dp-land")
        assertEquals("browser", detect("Pixel"))
    }

    @Test
    fun labelsNameEachKind() {
        assertEquals("TV Box / STB Android", SignageDeviceKind.label("tv_box"))
        assertEquals("Smart TV", SignageDeviceKind.label("smart_tv"))
        assertEquals("MUPI / tótem", SignageDeviceKind.label("mupi"))
        assertEquals("Tablet / pantalla Android", SignageDeviceKind.label("browser"))
        assertEquals("Pantalla digital", SignageDeviceKind.label("desk"))
    }

    @Test
    fun deviceTypeIsTvThenTabletByScreenSizeElseMobile() {
        // The default configuration is mobile. An xlarge screen makes it tablet, and the TV
        // feature beats both.
        assertEquals("mobile", DeviceUtils.getDeviceType(app))
        RuntimeEnvironment.setQualifiers("xlarge")
        assertEquals("tablet", DeviceUtils.getDeviceType(app))
        @Suppress("DEPRECATION")
        feature(PackageManager.FEATURE_TELEVISION)
        assertEquals("tv", DeviceUtils.getDeviceType(app))
    }
}
