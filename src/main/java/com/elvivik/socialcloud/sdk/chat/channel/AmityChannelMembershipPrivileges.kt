/*
 * A list of privilege strings whose overrides all forward straight to ArrayList, so it behaves
 * exactly as a plain ArrayList<String>.
 */
package com.elvivik.socialcloud.sdk.chat.channel

class AmityChannelMembershipPrivileges : ArrayList<String>() {
    override val size: Int
        get() = super.size

    override fun contains(element: String): Boolean {
        return super.contains(element)
    }

    override fun indexOf(element: String): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: String): Int {
        return super.lastIndexOf(element)
    }

    /**
     * Removes only the first matching element and returns false when nothing matches.
     */
    override fun remove(element: String): Boolean {
        return super.remove(element)
    }

    override fun removeAt(index: Int): String {
        return super.removeAt(index)
    }
}
