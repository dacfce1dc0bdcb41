/*
 * Runs the splash activity under Robolectric against a fake Play Store install-referrer service,
 * then checks which activity it starts next and what it reports to AppMetrica. launch installs the
 * fake store package, binds its referrer service to a stub that answers with the given referrer,
 * and pumps the main looper until the splash's idfa is set. opened then takes the next started
 * activity from the application's queue. ShadowYandexMetrica is a singleton, so its list keeps
 * growing across launches in a JVM, and the tests read it from its end.
 */
package com.Fennotra.UltimateHockey

import android.content.*
import android.content.pm.*
import android.os.*
import android.view.ViewGroup
import android.webkit.WebView
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.makeapp.gdpr.act.GDPRBuilderAct
import com.onesignal.OneSignal
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.profile.UserProfile
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers.getField

// Play services' advertising id, which Robolectric's device lacks.
@Implements(AdvertisingIdClient::class)
object ShadowAdvertisingIdClient {
    /**
     * The id comes from the idfa system property, or is empty when that is unset, and
     * limit-ad-tracking is reported as off.
     */
    @JvmStatic @Implementation
    fun getAdvertisingIdInfo(context: Context) = AdvertisingIdClient.Info(System.getProperty("idfa", ""), false)
}

// Records the events and profile attributes that the app reports to AppMetrica.
@Implements(YandexMetrica::class)
object ShadowYandexMetrica {
    /**
     * Holds events as strings and profile updates as lists of strings; it is never cleared.
     */
    val sent = mutableListOf<Any>()

    @JvmStatic @Implementation
    fun reportEvent(event: String) = sent.add(event)

    @JvmStatic @Implementation
    fun reportUserProfile(profile: UserProfile) = sent.add(profile.userProfileUpdates.map { getField<String>(it.userProfileUpdatePatcher, "a") })
}

// Launches the app on a device whose Play Store gives this install referrer.
fun launch(referrer: String?): AdvSplashActivity {
    val store = ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService")
    // The store package is installed with this service declared so that the install referrer
    // client can resolve it and bind to it.
    shadowOf(getApplication().packageManager).installPackage(PackageInfo().apply {
        packageName = store.packageName
        versionCode = 80837300
        services = arrayOf(ServiceInfo().apply { packageName = store.packageName; name = store.className })
    })
    shadowOf(getApplication()).setComponentNameAndServiceForBindService(store, object : IGetInstallReferrerService.Stub() {
        // A null referrer is stored as null; the traffic stub then parses "?null", finds no
        // utm_source and reports the install as organic.
        override fun a(request: Bundle) = Bundle().apply { putString("install_referrer", referrer) }
    })
    val splash = Robolectric.buildActivity(AdvSplashActivity::class.java).setup().get()
    // Polls at most 500 times with 10 ms sleeps, so about 5 seconds, and returns even if idfa is
    // still null.
    repeat(500) { if (splash.idfa.value == null) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() } }
    return splash
}

/**
 * Robolectric's nextStartedActivity removes the intent from the queue, so each call reads the
 * following start and fails with a null error when none is left.
 */
fun opened() = shadowOf(getApplication()).nextStartedActivity.component!!.className

// Runs the app with -Didfa and -Dreferrer; prints the activity it opens.
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        // Sends android.util.Log output to the console so that a manual run shows the app's
        // logging.
        ShadowLog.stream = System.out
        launch(System.getProperty("referrer"))
        println(opened())
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowYandexMetrica::class])
class AppTest {
    /**
     * The class name that opened returns when the stubbed game activity is started.
     */
    private val game = "com.unity3d.player.UnityPlayerActivity"

    // AppMetrica would refuse App's auto-tracking unless activated.
    @Test
    fun adLaunchReportsItsSourceAndStartsTheGame() {
        assertEquals(OneSignal.OSInFocusDisplayOption.Notification, OneSignal.currentInFocusDisplayOption())
        // The referrer carries all four utm fields, so all four keys are expected in the profile
        // update.
        assertTrue(launch("utm_source=ads&utm_term=hockey&utm_medium=cpc&utm_campaign=spring").isFinishing)
        assertEquals(listOf("utm_source", "utm_term", "utm_medium", "utm_campaign"), ShadowYandexMetrica.sent.last())
        assertEquals(game, opened())
    }

    @Test
    fun organicLaunchesAskForConsentOnce() {
        launch(null)
        // Robolectric only records started activities, so the consent screen is built separately;
        // in the stub its WebView's first child is the Accept button.
        assertEquals(GDPRBuilderAct::class.java.name, opened())
        val page = Robolectric.setupActivity(GDPRBuilderAct::class.java).findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
        assertEquals("https://consent-redirect.example/landing/", shadowOf(page).lastLoadedUrl)
        page.getChildAt(0).performClick()
        // Expected order: a profile with only utm_source, the sole field filled for an organic
        // install, then "shown" from onCreate, then "accepted" from the click.
        assertEquals(listOf(listOf("utm_source"), "shown", "accepted"), ShadowYandexMetrica.sent.takeLast(3))
        assertEquals(game, opened())
        // The Accept click stored gdpr=true in preferences, so this second organic launch is
        // expected to go straight to the game.
        launch(null)
        assertEquals(game, opened())
    }
}
