/*
 * Shows a splash screen, reads the advertising ID, and uses it to run a traffic-source check that
 * decides the next screen. The ID is read on an IO coroutine and passed back to the main thread
 * through a LiveData, and that LiveData's observer starts the check. The check's result is first
 * sent as a metrics user profile. A source of exactly "organic" then goes through a one-time
 * consent check, and any other source opens the Unity player at once.
 */
package com.Fennotra.UltimateHockey

import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.ma.loader.Loader
import com.makeapp.gdpr.act.GDPRBuilderAct
import com.sdk.checkertraffick.AppPipe
import com.sdk.checkertraffick.model.SourceResponse
import com.unity3d.player.UnityPlayerActivity
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig
import com.yandex.metrica.profile.Attribute
import com.yandex.metrica.profile.UserProfile

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AdvSplashActivity : AppCompatActivity() {
    /**
     * Set only from the main thread, so the observer added in onCreate gets each advertising ID
     * and starts a source check for it.
     */
    val idfa = MutableLiveData<String>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_adv)

        // getAdvertisingIdInfo blocks, so it runs on the IO dispatcher, and the result is handed
        // to Main because LiveData.value may only be set on the main thread.
        GlobalScope.launch(Dispatchers.IO) {
            val id = AdvertisingIdClient.getAdvertisingIdInfo(applicationContext).id
            launch(Dispatchers.Main) {
                idfa.value = id
            }
        }

        idfa.observe(this, Observer {
            Log.i("TEST", "idfa.observe = $it")
            initAppPipe(it)
        })
    }

    /**
     * The two check callbacks only log; the routing decision is made in the observer of the
     * LiveData that build() returns.
     */
    private fun initAppPipe(idfa: String) {
        AppPipe.Builder(this, this)
            .keyAppCheck(idfa) {
                Log.i("TEST", "keyAppCheck:" + it?.utm_source)
            }
            .offlinePFICheck {
                Log.i("TEST", "offlinePFICheck:" + it?.utm_source)
            }
            .build().observe(this, Observer {
                Log.i("TEST", "observe:$it")
                sendYAMetric(it)
                // The comparison is exact and case-sensitive, so any other value, including a
                // missing utm_source, goes straight to the game.
                if (it?.utm_source == "organic") {
                    check()
                } else {
                    startGame()
                }
            })
    }

    // Shows the GDPR consent screen until it has been accepted once.
    private fun check() {

        val preferences = getSharedPreferences("local_name", MODE_PRIVATE)
        // A missing flag reads as false, so the first run shows the consent screen.
        val gdpr = preferences.getBoolean("gdpr", false)

        if (gdpr) {
            startGame()

        } else {
            // The consent builder gets the same Unity player target that startGame opens.
            val to = Intent(this, UnityPlayerActivity::class.java)
            GDPRBuilderAct
                    .init(to, "https://consent-redirect.example/landing/")
                    .setLoader(Loader.Type.BALLS)
                    .sendEvent { s ->
                        YandexMetrica.reportEvent(s)
                    }
                    .build(this)
        }
    }

    private fun startGame() {
        startActivity(Intent(baseContext, UnityPlayerActivity::class.java))
        // Finishing the splash removes it from the back stack, so Back from the game does not
        // return here.
        finish()
    }

    private fun sendYAMetric(source: SourceResponse) {
        // Activates metrics again with the same key that App uses before the profile is reported.
        val config = YandexMetricaConfig.newConfigBuilder(getString(R.string.yandex_api_key)).build()
        YandexMetrica.activate(this, config)
        val builder = UserProfile.newBuilder()

        builder.apply(Attribute.customString("utm_source").withValue(source.utm_source))
        // utm_source is always sent, while utm_term, utm_medium and utm_campaign are added only
        // when present.
        if (source.utm_term != null)
            builder.apply(Attribute.customString("utm_term").withValue(source.utm_term))
        if (source.utm_medium != null)
            builder.apply(Attribute.customString("utm_medium").withValue(source.utm_medium))
        if (source.utm_campaign != null)
            builder.apply(Attribute.customString("utm_campaign").withValue(source.utm_campaign))
        YandexMetrica.reportUserProfile(builder.build())
    }


}
