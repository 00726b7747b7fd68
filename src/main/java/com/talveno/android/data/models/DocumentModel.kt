/*
 * Records one supplement document by id, with an optional date and type.
 */
package com.talveno.android.data.models

import org.threeten.bp.LocalDate

data class DocumentModel(
        val groupMemberDetailSupplementId: String,
        val dateSubmitted: LocalDate?,
        val documentType: String?
)
