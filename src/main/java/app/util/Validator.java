/*
 * Static format checks for person names, email addresses and card numbers, using regular
 * expressions and the Luhn checksum; each throws NullPointerException on null input.
 */
package app.util;

public class Validator {

    public static boolean isValidName(String name){
        return name.matches("[\\p{L}- ]+");
    }

    public static Boolean isValidEmail(String email) {
        Boolean isValid = false;
        String expression = "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+";
        if (email.matches(expression)) {
            isValid = true;
        }
        return isValid;
    }

    // The Luhn algorithm. Only digits count: an empty number or one with separators fails.
    public static boolean isValidCardNumber(String ccNumber) {
        if (!ccNumber.matches("[0-9]+")) return false;
        int sum = 0;
        boolean alternate = false;
        for (int i = ccNumber.length() - 1; i >= 0; i--) {
            int n = Integer.parseInt(ccNumber.substring(i, i + 1));
            // Every second digit from the right is doubled, and a result above 9 becomes its digit
            // sum: 16 gives 16 % 10 + 1 = 7. Example: "79927398713" sums to 70, so it passes.
            if (alternate) {
                n *= 2;
                if (n > 9) {
                    n = (n % 10) + 1;
                }
            }
            sum += n;
            alternate = !alternate;
        }

        return (sum % 10 == 0);
    }
}
