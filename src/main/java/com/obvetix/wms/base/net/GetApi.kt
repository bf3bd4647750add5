/*
 * Builds a GET request from url() and logs the url first. A url starting with "http" is used as
 * is; any other url is prefixed with Api.BASE.
 */
package com.obvetix.wms.base.net

import com.obvetix.wms.base.logger.RequestLogger
import okhttp3.Request

class GetApi : Api<GetApi>() {
    override fun loadRequest(): Request {
        val url = url()
        RequestLogger.log(url)
        return if (url.startsWith("http")) {
            requestBuilder
                    .url(url)
                    .method("GET", null)
                    .build()
        } else {
            requestBuilder
                    .url(Api.BASE + url)
                    .method("GET", null)
                    .build()
        }
    }
}
