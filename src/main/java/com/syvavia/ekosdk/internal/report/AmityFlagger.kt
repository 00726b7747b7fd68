package com.syvavia.ekosdk.internal.report

/**
 * Base of the flaggers: each reports (flags) or withdraws the report of one object.
 */
abstract class AmityFlagger
