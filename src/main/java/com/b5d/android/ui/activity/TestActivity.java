/*
 * Shows a toast on a test layout, then tries text spans and regular expressions on fixed strings
 * and reports the results through the log.
 */
package com.b5d.android.ui.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.Toast;

import com.b5d.android.R;
import com.b5d.android.util.LogUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TestActivity extends ActionBarActivity {

	private static final String TAG = LogUtils.makeLogTag(TestActivity.class);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test);

		LogUtils.LOGI(TAG, "oncreated");


		Toast.makeText(getApplicationContext(), "TEST", Toast.LENGTH_LONG)
				.show();
		

					
		Spannable sb = new SpannableString("<p><font color='red'>haha</font></p>\n\nline2");
		
				final ForegroundColorSpan fcs = new ForegroundColorSpan(Color.rgb(158, 158, 158));
				final BackgroundColorSpan bcs = new BackgroundColorSpan(Color.rgb(71, 95, 119));
				final StyleSpan bss = new StyleSpan(Typeface.BOLD);
				// Set the text color for first 4 characters
				sb.setSpan(fcs, 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				// The background covers only indices 0 to 1; with INCLUSIVE_EXCLUSIVE, text
				// inserted at index 0 joins the span but text inserted at index 2 does not.
				sb.setSpan(bcs, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				sb.setSpan(bss, 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

				StringBuffer builder=new StringBuffer();
				
				
				final String subjectString = "<a>link1</a>\n<a>link2</a>";
				final String regex = "(?i)<a>(.+?)</a>";
				// (?i) ignores case and the lazy +? stops at the first closing tag, so each whole
				// <a>…</a> element becomes its inner text and the log shows link1 and link2 on two
				// lines.
				LogUtils.LOGD(TAG, subjectString.replaceAll(regex, "$1"));
				
				// DOTALL lets the dot cross newlines, but the lazy *? still ends each match at the
				// nearest </a>, giving two matches. The flags are separate bits, so adding them
				// equals OR-ing them.
				final Pattern titleFinder = Pattern.compile("<a>(.*?)</a>", Pattern.DOTALL + Pattern.CASE_INSENSITIVE);
				final Matcher regexMatcher = titleFinder.matcher(subjectString);
				LogUtils.LOGI(TAG,regexMatcher.toString());
								
			
				while ( regexMatcher.find() ){	
					// appendReplacement copies the text before the match plus "found<…>" into
					// builder. start() gives the match offset, 0 and then 13 for this subject,
					// since the first element is 12 characters followed by a newline.
					regexMatcher.appendReplacement(builder, "found<" + regexMatcher.group(1) + ">");
				    LogUtils.LOGI(TAG,regexMatcher.start() + " : matched : " + regexMatcher.group(1));
				}			
		
	}
}
