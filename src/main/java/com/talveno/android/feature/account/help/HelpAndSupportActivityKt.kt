/*
 * Holds the condition ids that getHelplineFor compares, by exact string value, against
 * medicalConditionId from the user's conditions. Because the comparison is plain equality, each
 * value must match the stored id character for character, or that condition falls to the default
 * helpline.
 */
package com.talveno.android.feature.account.help

internal const val stroke = "00f9e269-aded-4e37-b342-75518938899b"

internal const val kidney = "b539d32c-7835-448d-a8a5-2db21f457746"

internal const val parkinson = "501b8975-a6af-4e3e-bcb4-a809a97b32fa"

internal const val epilepsy = "e1e53f64-945c-464d-b123-e543023b271f"

internal const val COPD = "6d47076b-48ca-4252-8132-93054f955127"

internal const val mentalHealth = "eeffabd7-6268-49b1-815c-b180e54f9532"

internal const val asthma = "5420dcb4-c998-4e05-b894-ab4c80fc5ccf"

internal const val eye = "8d0701cf-ce4c-4c79-9e4e-0a0d93cc8f31"

/**
 * Constants sharing a prefix sit together in one when branch, so their numbering and order here do
 * not change the result.
 */
internal const val arthritis3 = "6c494ca1-48a1-49dc-b0fe-e46fb7993d83"

internal const val arthritis2 = "2293418a-d523-4ced-9d0c-00633fc45d63"

internal const val arthritis1 = "ef6f2a1d-a5eb-457e-a9f5-b7121fb70e70"

internal const val arthritis4 = "58b33d02-d1a3-496c-b9db-1bc73906ffd5"

internal const val heart3 = "4d6cf710-2709-4357-920d-026b0bd1dc5a"

internal const val heart1 = "76235f2a-f70b-43c5-811f-8d8d459cca2e"

internal const val heart4 = "a75b525b-22b2-4e7f-b88a-332abf4d8456"

internal const val heart2 = "6d13a6b0-2725-4865-b986-4d21ec648ea5"

internal const val diabetes2 = "80dd4913-8bc4-4909-92b4-37f4bd5a7f1b"

internal const val diabetes1 = "a7350b34-91f7-40e3-a9ed-4f7ada4acf72"
