package com.drasalor.common.tools.passwordpolicy;

import com.drasalor.common.tools.exceptions.SafeGuard;
import com.drasalor.common.tools.logging.Logger;

import java.security.SecureRandom;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.text.RandomStringGenerator;

/**
 * This class gives the possibility to generate and verify passwords for the demanded policies
 */
public class PasswordPolicy {

    /**
     * User policy: 10 to 19 characters with at least one digit, one uppercase letter and one
     * special character, and no user name inside the password.
     */
    public final static class DefaultUserPasswordPolicy {
        public final static int minCharsCount = 10;
        public final static int maxCharsCount = 19;
        public final static int minNumbersCount = 1;
        public final static int minUppercaseCharsCount = 1;
        public final static int minSpecialCharsCount = 1;
        public final static boolean userNameAsPassword = false;
    }

    /**
     * This is the Password  Policy for the database
     */
    public final static class DefaultDatabasePasswordPolicy { // specific password policy of the database

        /**
         * The database policy fixes the length at exactly 19. That is also the upper bound
         * checkPassword applies to every policy, and the length generateRandomPassword always
         * produces.
         */
        public final static int minCharsCount = 19;
        public final static int maxCharsCount = 19;

        public final static int minNumbersCount = 2;
        public final static int minUppercaseCharsCount = 2;
        public final static int minSpecialCharsCount = 2;

        public final static boolean userNameAsPassword = false;
    }

    /**
     * This method checks if the password is fullfill specific password policy
     * @param userName is needed to compare if user has as password same as login
     * @param password that need to be check
     * @param minCharsCount minimum number of chars in string.
     * @param maxCharsCount the maximum number of chars in string.
     * @param minUppercaseCharsCount the minimum number of uppercase chars in string.
     * @param minNumbersCount the minimum number of numbers in string.
     * @param minSpecialCharsCount the minimum number of special chars in string.
     * @param userNameAsPassword true if the password may contain the user name
     * @return true if string check the password policy and false by the other case
     */
    public static boolean checkPassword(String userName, String password, final int minCharsCount,
                                         final int maxCharsCount, final int minUppercaseCharsCount, final int minNumbersCount,
                                         final int minSpecialCharsCount, final boolean userNameAsPassword) {
        // Stays false when the length is out of range; the character checks below only run for
        // lengths within all bounds.
        boolean ret = false;
        SafeGuard.notNull(userName, "User name is 'null'!");
        SafeGuard.notNull(password, "Password is 'null'!");

        // The extra bound caps every policy at 19 characters, so a caller's larger maxCharsCount
        // has no effect.
        if ((password.length() >= minCharsCount) && (password.length() <= maxCharsCount)
                && (password.length() <= DefaultDatabasePasswordPolicy.maxCharsCount)) {

            // Only ASCII A-Z, a-z and 0-9 count as letters and digits; everything else, including
            // spaces and accented letters, counts as special. Example: "Abcdefghi1!" has 11 chars,
            // 1 upper, 8 lower, 1 digit, so 11-1-1-8 = 1 special. Requiring uppercase also
            // requires at least one lowercase letter.
            boolean naming = false;
            boolean numbers = false;
            boolean specSings = false;

            // First check the actual number of uppercase and lowercase char
            naming = !(minUppercaseCharsCount > 0)
                    || (hasSomeFromRange(password, 'A', 'Z', minUppercaseCharsCount) && hasSomeFromRange(password, 'a', 'z', 0));

            // Second, check if you have the minimum number of numbers in password
            numbers = !(minNumbersCount > 0) || hasSomeFromRange(password, '0', '9', minNumbersCount);

            // Third, check the minimum number of special chars (neither digits nor letters)
            specSings = !(minSpecialCharsCount > 0)
                    || (minSpecialCharsCount <= (password.length() - countSomeFromRange(password, '0', '9')
                    - countSomeFromRange(password, 'A', 'Z') - countSomeFromRange(password, 'a', 'z')));

            // Last, check that the password is not and does not contain the user name
            boolean userNameIsPassword = userNameAsPassword;
            // Compared ignoring case, so user "admin" rejects "xxADMINxx1!". The variable holds
            // true when the check passes; with userNameAsPassword true no name check is made.
            if (!userNameAsPassword) {
                userNameIsPassword = (!userName.equalsIgnoreCase(password) && !password.toUpperCase().contains(userName.toUpperCase()));
            }

            // Finally return the result
            ret = naming && numbers && specSings && userNameIsPassword;
        }

        return ret;
    }

    /**
     * generates a random password by using the regulations due to the configured password policy.
     *
     * @param minUppercaseCharsCount the minimum number of uppercase chars included in generated string.
     * @param minNumbersCount        the minimum number of numbers included in generated string.
     * @param minSpecialCharsCount   the minimum number of special chars included in generated string.
     * @return a string that awakes the password policy
     */

    public static String generateRandomPassword(int minUppercaseCharsCount, int minNumbersCount, int minSpecialCharsCount) {
        //This a random password generator, which based on 4 different generators of
        //special signs "!", ":", "@", numbers from 0 to 9 and uppercase/lowercase chars from A-Z,a-z
        StringBuilder pass = new StringBuilder();

        //add a number of signs "!",":","@"
        RandomStringGenerator.Builder specialSignBuilder =
                new RandomStringGenerator.Builder().selectFrom('!', ':', '@');
        // Each character class gets its own SecureRandom, whose bounded nextInt supplies the index
        // RandomStringGenerator picks with.
        SecureRandom specialSignRandom = new SecureRandom();
        RandomStringGenerator generatorSpecialSigns = specialSignBuilder.usingRandom(specialSignRandom::nextInt).get();
        pass.append(generatorSpecialSigns.generate(minSpecialCharsCount));

        //add a random number of numbers
        RandomStringGenerator.Builder numbersBuilder =
                new RandomStringGenerator.Builder().withinRange('0', '9');
        SecureRandom numbersRandom = new SecureRandom();
        RandomStringGenerator generatorNumbers = numbersBuilder.usingRandom(numbersRandom::nextInt).get();
        pass.append(generatorNumbers.generate(minNumbersCount));

        //add the uppercase chars
        RandomStringGenerator.Builder upperCaseBuilder =
                new RandomStringGenerator.Builder().withinRange('A', 'Z');
        SecureRandom upperCaseRandom = new SecureRandom();
        RandomStringGenerator generatorUpperCase = upperCaseBuilder.usingRandom(upperCaseRandom::nextInt).get();
        pass.append(generatorUpperCase.generate(minUppercaseCharsCount));

        //add 19-length of pass remaining chars as lowercase chars
        RandomStringGenerator.Builder lowerCaseBuilder =
                new RandomStringGenerator.Builder().withinRange('a', 'z');
        SecureRandom lowerCaseRandom = new SecureRandom();
        RandomStringGenerator generatorLowerCase = lowerCaseBuilder.usingRandom(lowerCaseRandom::nextInt).get();
        // Pads the result to 19 characters. With the database minimums, 2+2+2 = 6, this adds 13
        // lowercase letters. Minimums summing to more than 19 give a negative length, which
        // RandomStringGenerator rejects.
        pass.append(generatorLowerCase.generate(19 - pass.length()));

        //the password will be convert and shake
        final char[] chars = pass.toString().toCharArray();
        // Without shuffling, the classes would stay in blocks, specials first and lowercase last.
        ArrayUtils.shuffle(chars); //first shaking
        //Password should not have 2 next to each other characters are same.
        int timesShuffled = 0;
        // Reshuffles until no two neighbours are equal, as isDatabasePasswordOK demands. The loop
        // has no upper bound and logs every 100 attempts.
        while (hasSameCharacterNextToEachOther(new String(chars))) {
            ArrayUtils.shuffle(chars);
            timesShuffled += 1;
            if (timesShuffled % 100 == 0) {
                Logger.APPLICATION.error(String.format("Password shuffled %d times", timesShuffled));
            }
        }

        return new String(chars);
    }

    /**
     * A count of zero or less is satisfied without scanning the string.
     */
    public static boolean hasSomeFromRange(String password, char from, char to, int count) {
        if (count > 0) {
            return count <= countSomeFromRange(password, from, to);
        } else {
            return true;
        }
    }

    /**
     * Bounds are inclusive and compared per UTF-16 char.
     */
    public static long countSomeFromRange(String password, char from, char to) {
        return password.chars().filter(c -> ((from <= c) && (c <= to))).count();
    }

    /**
     * Yields from..to inclusive. It is empty whenever from >= to, so ('a','a') also gives "".
     */
    public static String getRange(char from, char to) {
        StringBuilder builder = new StringBuilder();
        for (int i = from; from < to && i <= to; i++) {
            builder.append((char) i);
        }
        return builder.toString();
    }

    /**
     * This is the specific password policy for the database
     * @param userName
     * @param password
     * @return true or false
     */
    public static boolean isDatabasePasswordOK(String userName, String password) {
        // Database rules: exactly 19 characters, at least two digits, two uppercase and two
        // special characters, and no user name.
        boolean checkPasswordResult = checkPassword(userName, password, DefaultDatabasePasswordPolicy.minCharsCount,
                DefaultDatabasePasswordPolicy.maxCharsCount,
                DefaultDatabasePasswordPolicy.minUppercaseCharsCount,
                DefaultDatabasePasswordPolicy.minNumbersCount,
                DefaultDatabasePasswordPolicy.minSpecialCharsCount,
                DefaultDatabasePasswordPolicy.userNameAsPassword);
        //Avoid similar characters next to each other.
        boolean specificDatabasePasswordPolicy = !hasSameCharacterNextToEachOther(password);
        return (checkPasswordResult && specificDatabasePasswordPolicy);
    }

    /**
     * Case-sensitive, so "aA" has no pair; strings under two characters never have one.
     */
    public static boolean hasSameCharacterNextToEachOther(String password) {
        if (password.length() < 2) {
            return false;
        }
        for( int i = 0; i < (password.length()-1); i++ ) {
            if (password.charAt(i) == password.charAt(i+1) ) {
                return true;
            }
        }
        return false;
    }
}
