/*
 * Flags a public IP string as a possible bot when its text contains any of the listed prefixes.
 */
package com.talveno.android.utils

fun isPossibleBot(publicIP: String): Boolean {

    val possibleBotIpPrefixes = listOf(
        "108.177.6",
        "108.177.7",
        "35.203.128",
        "35.234.176",
        "35.196.166",
        "34.69.234",
        "34.69.234",
        "66.102.6",
        "4.15.72",
        "49.180.1",
    )

    var isPossibleBot = false

    for (botIp in possibleBotIpPrefixes) {
        // contains already covers startsWith, and the match is on text, so a prefix ending in 6
        // also matches a longer octet that starts with 6.
        if (publicIP.startsWith(botIp) || publicIP.contains(botIp)) {
            isPossibleBot = true
            break
        }
    }

    return isPossibleBot
}
