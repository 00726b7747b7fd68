package com.talveno.android.feature.preauth.login

import com.talveno.android.utils.PasswordHelper
import com.talveno.android.utils.PasswordStrength
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Sign-up with email: the password strength rule the screen's checklist and button follow. */
class PasswordRuleTest {

    @Test
    fun strengthCountsCharacterClassesOnlyFromTenCharactersOn() {
        assertEquals(PasswordStrength.WEAK, PasswordHelper.passwordStrength("Ab1!xyz"))          // too short, all classes
        assertEquals(PasswordStrength.WEAK, PasswordHelper.passwordStrength("abcdefghij1"))      // two classes
        assertEquals(PasswordStrength.MODERATE, PasswordHelper.passwordStrength("Abcdefghij1"))
        assertEquals(PasswordStrength.STRONG, PasswordHelper.passwordStrength("Harbour#2026"))
        // a space is not a symbol; a digit or symbol satisfies the checklist line
        assertFalse(PasswordHelper.passwordContainsNumberOrSymbol("only letters here"))
        assertTrue(PasswordHelper.passwordContainsNumberOrSymbol("letters.and"))
    }
}
