/*
 * Checks Validator's static predicates against accepted and rejected samples for email addresses,
 * names and card numbers.
 */
package app.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The checks the booking order and the contact form rest on. */
public class ValidatorTest {

    @Test
    public void emailNeedsLocalPartAndDottedDomain() {
        assertTrue(Validator.isValidEmail("guest.name+trip@hotel-vienna.at"));
        // A domain without a dot is rejected, as are an empty local part and a space.
        assertFalse(Validator.isValidEmail("guest@localhost"));
        assertFalse(Validator.isValidEmail("@hotel.at"));
        assertFalse(Validator.isValidEmail("guest name@hotel.at"));
    }

    @Test
    public void namesTakeLettersHyphensAndSpaces() {
        assertTrue(Validator.isValidName("Anna-Lena Müller"));
        assertFalse(Validator.isValidName("R2D2"));
        assertFalse(Validator.isValidName(""));
    }

    @Test
    public void cardNumberPassesLuhnCheck() {
        // Luhn sum: doubling every second digit from the right turns the 4 into 8 and seven 1s
        // into 2s, plus eight undoubled 1s, 30 in all; ending in 2 gives 31, not a multiple of 10.
        assertTrue(Validator.isValidCardNumber("4111111111111111"));
        assertFalse(Validator.isValidCardNumber("4111111111111112"));
        assertFalse(Validator.isValidCardNumber(""));
        assertFalse(Validator.isValidCardNumber("4111-1111-1111-1111"));
    }
}
