/*
 * Converts stored text to display text. The span-string format is JSON {"t": text, "l": [spans]},
 * and each span has offsets "s"/"e" and a type. stringToSpanned rebuilds a SpannableStringBuilder
 * with bold, italic, underline, web and record-link spans, and falls back to raw text for anything
 * that is not such an object. stringToSpannedOrRtf reduces either HTML or a span string to plain
 * text.
 */
package com.taldatra.app.widgets.links;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;

import com.taldatra.app.util.Enums.FilterableOfferTypeEnum;
import com.onegravity.rteditor.converter.ConverterHtmlToText;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class SpanStringConverter {
	/**
	 * Simple class names of the four span classes that the span-string format covers.
	 */
	private static final String[] SAVEABLE_SPANS = new String[] {
			LinkClickableSpan.class.getSimpleName(),
			StyleSpan.class.getSimpleName(),
			MyUnderlineSpan.class.getSimpleName(),
			MyHttpSpan.class.getSimpleName() };

	/**
	 * Converts an HTML or span-string formatted string to plain text
	 */
	public static String stringToSpannedOrRtf(String input) {
		if (input != null) {
			// Every call is serialized on the shared MATCHER_HTML lock.
			synchronized (MATCHER_HTML) {
				// matches() must cover the whole string, and DOTALL lets ".*" cross newlines. Any
				// "<" followed by a letter and a later ">", or one of the four entities, therefore
				// marks the input as HTML. For example, "a &amp; b" counts as HTML, but "x < 3"
				// does not.
				final boolean isHtml = MATCHER_HTML.matcher(input).matches();
				if (isHtml) {
					// Strip the html down to its text, turning object
					// replacement characters and non-breaking spaces into
					// plain spaces.
					Spanned spanned = Html.fromHtml(input, null,
							new ConverterHtmlToText.HtmlToTextTagHandler());
					input = spanned.toString();
					input = input.replace((char) 0xfffc, (char) 0x20);
					input = input.replace((char) 0xa0, (char) 0x20);
				} else {
					// Non-HTML input loses its spans here: a span string yields only its "t" text,
					// and anything else is returned unchanged.
					Editable sp = SpanStringConverter.stringToSpanned(input);
					input = sp.toString();
				}
			}
		}

		return input;
	}

	/**
	 * Converts from spanstring format back to a spanned text
	 * 
	 * @param input
	 *            The span string
	 * @return An editable, or null if the input is null
	 */
	public static Editable stringToSpanned(String input) {
		SpannableStringBuilder spannable = null;
		if (input == null) {
			spannable = null;
		} else {
			spannable = new SpannableStringBuilder();
			try {
				// Only a top-level JSON object is parsed as a span string. Strings, numbers and
				// arrays take the raw-text branch.
				Object json = new JSONTokener(input).nextValue();
				if (json instanceof JSONObject) {
					JSONObject jo = (JSONObject) json;
					// A missing "t" or "l" throws JSONException, which is handled by the raw-text
					// fallback below.
					String text = jo.getString("t");
					spannable.append(text);
					JSONArray jspans = jo.getJSONArray("l");

					for (int i = 0; i < jspans.length(); i++) {
						JSONObject jspan = jspans.getJSONObject(i);
						// Offsets index into text and must satisfy 0 ≤ s ≤ e ≤ text length.
						// Otherwise substring or setSpan throws an exception, which this catch
						// does not handle.
						int start = jspan.getInt("s");
						int end = jspan.getInt("e");
						CharacterStyle span = null;
						// An unknown type string leaves span null, so that entry is skipped.
						if (jspan.has("t")) {
							String spanType = jspan.getString("t");
							if (spanType.equals("b")) {
								span = new StyleSpan(Typeface.BOLD);
							} else if (spanType.equals("i")) {
								span = new StyleSpan(Typeface.ITALIC);
							} else if (spanType.equals("u")) {
								span = new MyUnderlineSpan();
							} else if (spanType.equals("w")) {
								// The URL is the covered text itself. For example, text "abcdef"
								// with s=2 and e=5 gives "cde".
								String url = text.substring(start, end);
								span = new MyHttpSpan(url);
							} else if (spanType.equals("l")) {
								long id = jspan.getLong("i");
								FilterableOfferTypeEnum target = FilterableOfferTypeEnum.POINTS;
								// "f" is used only when it is stored as a JSON integer, so a
								// string value keeps the POINTS default.
								if (jspan.has("f")
										&& jspan.get("f") instanceof Integer) {
									target = FilterableOfferTypeEnum
											.findByValue(jspan.getInt("f"));
								}
								span = new LinkClickableSpan(id, target);
							}
						} else if (jspan.has("i")) {
							long id = jspan.getLong("i");
							span = new LinkClickableSpan(id,
									FilterableOfferTypeEnum.POINTS);
						}
						if (span != null) {
							// With EXCLUSIVE_EXCLUSIVE, text typed at either edge of the span
							// stays outside it.
							spannable.setSpan(span, start, end,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}
				} else {
					// Not json. Assume it's raw text.
					spannable.append(input);
				}
			} catch (JSONException e) {
				// Not json. Assume it's raw text.
				spannable.clear();
				// clear() drops any text already appended before the exception, so the raw input
				// is not added after partial output.
				spannable.append(input);
			}
		}

		return spannable;
	}

	/**
	 * The four entity alternatives catch HTML that contains no tags, such as escaped plain text.
	 */
	private static final Pattern MATCHER_HTML = Pattern
			.compile("(.*<[a-zA-Z][\\s\\S]*>.*)|(.*&nbsp;.*)|(.*&amp;.*)|(.*&lt;.*)|(.*&gt;.*)",
					Pattern.DOTALL);
}
