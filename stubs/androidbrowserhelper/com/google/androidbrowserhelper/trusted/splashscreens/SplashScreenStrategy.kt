// Stand-in for Android Browser Helper's splash-screen strategy type (not served): the sign-in library
// names it in TwaLauncher.launch and passes none.
package com.google.androidbrowserhelper.trusted.splashscreens

interface SplashScreenStrategy
