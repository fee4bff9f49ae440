// Stand-in for the ad service's AdRequest: carries nothing, since the stand-in AdView loads no ads.
package com.google.android.gms.ads

class AdRequest {
    class Builder {
        fun addTestDevice(deviceId: String): Builder = this

        fun build() = AdRequest()
    }
}
