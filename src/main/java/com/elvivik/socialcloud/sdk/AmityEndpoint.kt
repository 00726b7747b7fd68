package com.elvivik.socialcloud.sdk

/**
 * The regional service hosts. The http and upload endpoints are the same host.
 */
enum class AmityEndpoint(val httpEndpoint: String) {
    SG("https://api.sg.amity.co/"),
    EU("https://api.eu.amity.co/"),
    US("https://api.us.amity.co/")
}
