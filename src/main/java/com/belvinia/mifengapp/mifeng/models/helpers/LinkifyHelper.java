/*
 * Counts non-overlapping #…# topic spans in text, each a run of non-# characters between two
 * hashes; "#a##b#" counts two.
 */
package com.belvinia.mifengapp.mifeng.models.helpers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkifyHelper {

	private static final String subjectRegex = "#[^#]+#";

	public static int subjectLinkHandleableCount(String text) {

		Pattern pattern = Pattern.compile(subjectRegex, Pattern.CASE_INSENSITIVE);

		Matcher matcher = pattern.matcher(text);
		int count = 0;
		while (matcher.find()) {
			count++;
		}

		return count;
	}
}
