// Stand-in for the traffic checker: the source is in the Play install referrer, for the key too.
package com.sdk.checkertraffick

import android.content.Context
import android.net.Uri
import androidx.lifecycle.*
import com.android.installreferrer.api.*
import com.sdk.checkertraffick.model.SourceResponse

class AppPipe {
    class Builder(context: Context, lifecycleOwner: LifecycleOwner) : InstallReferrerStateListener {
        private val checks = mutableListOf<(SourceResponse?) -> Unit>()
        private val client = InstallReferrerClient.newBuilder(context).build()
        private val source = MutableLiveData<SourceResponse>()

        fun keyAppCheck(key: String, callback: (SourceResponse?) -> Unit) = apply { checks += callback }

        fun offlinePFICheck(callback: (SourceResponse?) -> Unit) = apply { checks += callback }

        fun build(): LiveData<SourceResponse> = source.also { client.startConnection(this) }

        override fun onInstallReferrerSetupFinished(responseCode: Int) {
            val referrer = if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK)
                client.installReferrer.installReferrer else null
            client.endConnection()
            val query = Uri.parse("?$referrer")
            fun utm(name: String) = query.getQueryParameter("utm_$name")
            // Play marks organic installs with utm_medium "organic".
            val medium = utm("medium")
            val result = SourceResponse(utm("source").takeIf { medium != "organic" } ?: "organic", utm("term"), medium, utm("campaign"))
            checks.forEach { it(result) }
            source.postValue(result)
        }

        override fun onInstallReferrerServiceDisconnected() {}
    }
}
