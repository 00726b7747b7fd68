package com.talveno.android.feature.today.tasks.misc
