package com.privevex.total.safetychecklist.util;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Patterns;

import java.io.UnsupportedEncodingException;
import java.text.Collator;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

	private static final String NORMALIZE_REGEXP = "[^\\p{ASCII}]";
	private static final Pattern REMOVE_ACCENTS_PATTERN = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");

	/**
	 * check string is empty or null
	 *
	 * @param s
	 * @return true if string is null or emty
	 */
	public static boolean isEmpty(CharSequence s) {
		// Whitespace-only text counts as empty, not just null or "".
		return s == null || TextUtils.isEmpty(s.toString().trim());
	}

    /**
     * Compare two string
     *
     * @param s
     * @return true if string equal
     */
	public static boolean isEquals(CharSequence s, CharSequence t) {
		// True when exactly one side is blank, so a blank and a non-blank string never compare
		// equal.
		if (isEmpty(s) ^ isEmpty(t)) {
			return false;
		} else if (isEmpty(s)) {
			return true;
		} else {
			// Surrounding whitespace is ignored, so " a" equals "a", but case still matters.
			return s.toString().trim().equals(t.toString().trim());
		}
	}

	/**
	 * Check whether one of them has is empty
	 *
	 * @param
	 * @return true one of them is empty
	 */
	public static boolean isEmpty(CharSequence...seq) {
		// Returns on the first blank argument; with no arguments it returns false.
		for (int i = 0; i < seq.length; i++) {
			if (isEmpty(seq[i]))
				return true;
		}
		return false;
	}

    /**
     * convert string array to string with comma splitting character
     *
     * @return joint string
     */
	public static String arrayToCommaString(List<String> value) {
		if (value == null) {
			return null;
		}
		String commaValue = "";
		for (int index = 0; index < value.size(); index++) {
			if (index == 0) {
				commaValue += value.get(index);
			} else {
				commaValue += "," + value.get(index);
			}
		}
		return commaValue;
	}

	public static List<String> stringToList(String str, String regex) {
		if (StringUtil.isEmpty(str)) {
			return null;
		}
		// split drops trailing empty strings; the copy gives a modifiable list.
		String[] array = str.split(regex);
		List<String> list = new ArrayList<String>(Arrays.asList(array));

		return list;
	}

	/**
	 * add string to existing string using comma as separator
	 *
	 * @return joint string
	 */
	public static String addStringToCommaString(String commaString, String value) {
		// An empty commaString yields value alone, avoiding a leading comma.
		if (!TextUtils.isEmpty(commaString)) {
			return commaString + "," + value;
		} else {
			return value;
		}
	}

    /**
     * Compare strings ignoring case and accents, using the default locale.
     */
    public static int compareIgnoreCaseAndAccents(String string1, String string2) {
        Collator collator = Collator.getInstance(Locale.getDefault());
        // PRIMARY strength makes the collator ignore case and accent differences, so only base
        // letters decide the order.
        collator.setStrength(Collator.PRIMARY);
        return collator.compare(string1, string2);
    }

    /**
     * Return if string2 is contained in string1 ignore case and accents.
     */
    @SuppressLint({"NewApi", "DefaultLocale" })
    public static boolean containsIgnoreCaseAndAccents(String string1, String string2) {
        string1 = string1.toLowerCase();
        string2 = string2.toLowerCase();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // NFD splits accented letters into base letter plus combining mark, and the pattern
            // strips the marks, so "é" matches "e".
            string1 = REMOVE_ACCENTS_PATTERN.matcher(Normalizer.normalize(string1, Normalizer.Form.NFD)).replaceAll("");
            string2 = REMOVE_ACCENTS_PATTERN.matcher(Normalizer.normalize(string2, Normalizer.Form.NFD)).replaceAll("");
        }
        return string1.contains(string2);
    }

	@SuppressWarnings("deprecation")
	public static void copyToClipboardForLowVersion(Context context, String input) {
		ClipboardManager clipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(input);
	}

	public static String normalizeString(String input) {
		if (input == null) {
			return null;
		}

		final String nfdNormalizedString = Normalizer.normalize(input,Normalizer.Form.NFD);
		// Drops every non-ASCII character left after decomposition, not only accents, so letters
		// with no ASCII base vanish entirely.
		return nfdNormalizedString.replaceAll(NORMALIZE_REGEXP, "");
	}

	public static String removeWhiteSpaces(String input) {
		return input.replaceAll("\\s+", "");
	}

	public static String reduceMultipleSpaces(String input) {
		return input.replaceAll("\\s+", " ");
	}

	public static boolean isNumeric(String str) {
		if (str == null) {
			return false;
		}
		int sz = str.length();
		for (int i = 0; i < sz; i++) {
			// Accepts any Unicode digit, not only 0-9, and an empty string returns true.
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	public static boolean isNull(String str){
		if(str == null){
			// Only the literal text "null" in any case is true; a real null reference gives false.
			return false;
		}

		return str.toLowerCase().equals("null");
	}

	/**
	 * Splits the specified array into chunks of the specified size.
	 *
	 * @param <T>       Any type is allowed in the array.
	 * @param array     The array to be chunked.
	 * @param chunkSize The size of each chunk.
	 * @return a List of T[] chunks.
	 */
	public static <T> List<T[]> chunk(T[] array, int chunkSize) {
		// A non-positive size would never advance i, so null is returned instead of looping.
		if (chunkSize <= 0) {
			return null;
		}

		List<T[]> result = new ArrayList<T[]>();

		int i = 0;
		int x = 0;
		// An empty array never enters the loop and yields an empty list; a null array throws here.
		if(chunkSize >= array.length) {
			x = array.length;
		} else {
			x = chunkSize;
		}

		while (i < array.length) {
			// Copies indices [i, x); x is always a chunk boundary, so only the last chunk can be
			// shorter. Example: 7 items, chunkSize 3 gives lengths 3, 3, 1.
			T[] arr = Arrays.copyOfRange(array, i, x);
			i = x;

			if ((x + chunkSize) <= array.length) {
				x += chunkSize;
			} else {
				x = array.length;
			}

			result.add(arr);
		}

		return result;
	}

	public static long getLengthStringByByte(String str){
		if(isEmpty(str)){
			return 0;
		}

		long stringLength;
		try {
			// Counts UTF-8 bytes, so "é" counts as 2; blank strings return 0 before encoding.
			stringLength = str.getBytes("UTF-8").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return 0;
		}

		return stringLength;
	}

	/*Check a string exist in a string array
	*
	* @param array String array
	* @param str: String for searching
	* */
	public static boolean isStringExistInStringArray(String[] array, String str){
		if(array == null || str == null) {
			return false;
		}

		for (int i = 0; i < array.length; i++) {
			if(array[i].equals(str)){
				return true;
			}
		}
		return false;
	}

	public static boolean isValidUrl(String url){
		Pattern p = Patterns.WEB_URL;
		Matcher m = p.matcher(url.toLowerCase());
		return m.matches();
	}

	public static boolean isEmailAddress(String email){
		email = email.trim();
		// The whole string must be one address.
		String expression = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,6})$";
		Pattern pattern = Pattern.compile(expression);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	/* Add "www." and "http://" prefixes to the url when missing
	*
	*
	* */
	public static String addHttpPrefix(String url){

		String temp = url.toLowerCase();
		if(!temp.startsWith("www.") && !temp.startsWith("http://") && !temp.startsWith("https://")){
			url = "www." + url;
		}
		if(!temp.startsWith("http://") && !temp.startsWith("https://")){
			url = "http://" + url;
		}
		return url;
	}

	/*Convert string to int
	* @param str:	String of number
	* @param defaultValue: Return value if str is not number
	* */
	public static int stringToInt(String str, int defaultValue){
		int returnValue = defaultValue;
		try {
			// Any parse failure, including null or out-of-range input, leaves defaultValue.
			returnValue = Integer.valueOf(str);
		}
		catch (Exception e){

		}
		return returnValue;
	}


    /**
     * Check for a valid password, the password must be equal or
     * greater than 4 character
     *
     * @param password String
     */
    public static boolean isPasswordValid(String password) {
        return password.length() >= 4;
    }

}
