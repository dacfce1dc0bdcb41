// Stand-in for the GDPR consent library: the landing page and an Accept button.
package com.makeapp.gdpr.act

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.widget.Button
import com.ma.loader.Loader

class GDPRBuilderAct : Activity() {
    fun setLoader(type: Loader.Type) = this

    fun sendEvent(callback: (String) -> Unit) = apply { event = callback }

    fun build(activity: Activity) {
        activity.startActivity(Intent(activity, GDPRBuilderAct::class.java))
        activity.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val accept = Button(this)
        accept.text = "Accept"
        accept.setOnClickListener {
            getSharedPreferences("local_name", MODE_PRIVATE).edit().putBoolean("gdpr", true).apply()
            event("accepted")
            startActivity(to)
            finish()
        }
        setContentView(WebView(this).also { it.loadUrl(url); it.addView(accept) })
        event("shown")
    }

    companion object {
        private lateinit var to: Intent
        private lateinit var url: String
        private var event: (String) -> Unit = {}

        fun init(to: Intent, url: String) = GDPRBuilderAct().also { this.to = to; this.url = url }
    }
}
