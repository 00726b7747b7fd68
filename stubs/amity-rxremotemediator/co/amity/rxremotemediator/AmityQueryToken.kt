// Stand-in for the social SDK's companion library co.amity.rxremotemediator (not served): the
// result of fetching one page (its query, the ids it returned, and the tokens around it).
package co.amity.rxremotemediator

import java.security.MessageDigest

/**
 * next leads to the page after this one in the list's order, previous to the page before it;
 * null means there is none.
 */
open class AmityQueryToken(
    val queryMap: Map<String, Any>,
    val iDs: List<String>,
    val next: String?,
    val previous: String?
)

/**
 * One stable key per set of query parameters: entries sorted by key, collections and maps written
 * out element by element, then hashed (SHA-1, hex). Mediator and DAO given equal maps get the same
 * key in every process.
 */
internal fun queryHash(queryParameters: Map<String, Any>): String {
    val text = StringBuilder()
    appendCanonical(text, queryParameters)
    val digest = MessageDigest.getInstance("SHA-1").digest(text.toString().toByteArray(Charsets.UTF_8))
    return digest.joinToString("") { "%02x".format(it) }
}

private fun appendCanonical(out: StringBuilder, value: Any?) {
    when (value) {
        null -> out.append("null")
        is Map<*, *> -> {
            out.append('{')
            value.entries.sortedBy { it.key.toString() }.forEach {
                out.append(it.key.toString()).append('=')
                appendCanonical(out, it.value)
                out.append(';')
            }
            out.append('}')
        }
        is Iterable<*> -> {
            out.append('[')
            value.forEach { appendCanonical(out, it); out.append(',') }
            out.append(']')
        }
        is Array<*> -> appendCanonical(out, value.asList())
        is Enum<*> -> out.append(value.name)
        is String -> out.append('"').append(value.replace("\"", "\\\"")).append('"')
        else -> out.append(value.toString())
    }
}
