/*
 * Pins down the address rules. A list separated by ';' or ',', spaces allowed, is valid only if
 * every entry is, so blanks or an empty trailing entry fail. extractEmail drops bad entries and
 * keeps the rest in input order.
 */
package com.belnotec.gaims.mail.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EmailUtilsTest {

    @Test
    public void validateEmailAcceptsOnlyListsOfValidAddresses() {
        assertTrue(EmailUtils.validateEmail("a@example.com; b@example.com,c@example.org"));
        assertFalse(EmailUtils.validateEmail("a@example.com;not-an-address"));
        assertFalse(EmailUtils.validateEmail("a@example.com;"));
        assertFalse(EmailUtils.validateEmail("  "));
    }

    @Test
    public void extractEmailKeepsValidAddressesInOrder() {
        assertArrayEquals(new String[] {"b@example.com", "a@example.com"},
                EmailUtils.extractEmail("b@example.com;nope, a@example.com"));
    }
}
