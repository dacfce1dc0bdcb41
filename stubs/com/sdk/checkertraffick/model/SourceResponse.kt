// Stand-in for the traffic checker's model of a source.
package com.sdk.checkertraffick.model

data class SourceResponse(val utm_source: String, val utm_term: String?, val utm_medium: String?, val utm_campaign: String?)
