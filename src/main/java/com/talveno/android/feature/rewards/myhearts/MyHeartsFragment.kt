package com.talveno.android.feature.rewards.myhearts

/**
 * Request code for the survey result. It must not match any other request code this fragment
 * handles.
 */
private const val REQUEST_SURVEY: Int = 199
private const val TUTORIAL_MODE = "tutorialMode"
