package com.talveno.android.feature.account.sponsor
