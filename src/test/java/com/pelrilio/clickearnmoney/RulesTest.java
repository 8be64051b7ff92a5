/*
 * Plain JUnit tests, run without the Android runtime, of the ten-digit mobile rule and of how
 * isFieldEmpty treats whitespace.
 */
package com.pelrilio.clickearnmoney;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelrilio.clickearnmoney.utils.AppUtils;

import org.junit.Test;

/** The field rules that the login form rests on. */
public class RulesTest {

    @Test
    public void mobileIsExactlyTenDigits() {
        assertTrue(AppUtils.isMobileValid("9876543210"));
        // Nine and eleven digits surround the exact length; a hyphen fails even when the string
        // has ten characters.
        assertFalse(AppUtils.isMobileValid("987654321"));
        assertFalse(AppUtils.isMobileValid("98765432101"));
        assertFalse(AppUtils.isMobileValid("98765-3210"));
    }

    @Test
    public void blankFieldCountsAsEmpty() {
        // Input made only of whitespace is empty once trimmed.
        assertTrue(AppUtils.isFieldEmpty("  ", 2));
        assertFalse(AppUtils.isFieldEmpty("a", 2));
    }
}
