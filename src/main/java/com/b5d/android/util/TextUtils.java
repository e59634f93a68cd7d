/*
 * Turns post text from the API into either styled Android text or adjusted HTML. For TextViews,
 * getStyledPostBody flattens the text with cleanSnippetForTextView, runs one pass per tag pair
 * that deletes the tags and spans the inner text, then decodes three entities.
 * buildMultiColorSnippet does the same for the type, em, norm and post tags. The passes edit one
 * SpannableStringBuilder in place, and each takes a fresh string copy when it starts.
 * cleanForWebview instead rewrites img and code tags for a WebView, and failures are reported
 * through ErrorUtils.recordError.
 */
package com.b5d.android.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import com.b5d.android.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtils {
    private static final String TAG = LogUtils.makeLogTag(TextUtils.class);

    /**
     * Styles the post body retrieved from the API by turning its
     * HTML tags into spans.
     *
     * @param snippet the snippet to be styled
     * @param mContext the context used to resolve colors
     * @return a spannable object containing the styled string
     */
    public static Spannable getStyledPostBody(String snippet, Context mContext) {
        // All newline and tag cleanup must happen first, because the span passes below only
        // recognise the exact bare tags that are left. The &gt;, &lt; and &amp; entities are
        // decoded after the passes, so escaped brackets stay text and are never taken for tags.
        String mClearedSnippet = cleanSnippetForTextView(snippet);

        // Every pass below edits this one builder and returns it, so sp remains the same object
        // throughout.
        SpannableStringBuilder sp = new SpannableStringBuilder(mClearedSnippet);

        // If a pass throws, the later passes are skipped, but the edits and spans already made
        // stay in sp and the entity decoding below still runs.
        try {
            // Each pass rescans a copy of the current text, so it only looks for its own tags, and
            // spans set by earlier passes move with the text as later tags are deleted.
            sp = buildStyledParagraph(sp, mContext);
            sp = buildStyledCode(sp, mContext);
            sp = buildStyledStrong(sp);
            sp = buildStyledBold(sp);
            // This overload only italicises; the one taking a Context also colours the text.
            sp = buildStyledEm(sp);
            // Heading levels are handled one at a time, each with its own size factor chosen in
            // buildStyledH.
            sp = buildStyledH(sp, "h1");
            sp = buildStyledH(sp, "h2");
            sp = buildStyledH(sp, "h3");
            sp = buildStyledH(sp, "h4");
            sp = buildStyledH(sp, "h5");
            sp = buildStyledH(sp, "h6");
        } catch (Exception e) {
            // The report carries the cleaned snippet rather than the raw input.
            ErrorUtils.recordError("getStyledPostBody", "Styling api body", e.getMessage(), mClearedSnippet);
        }
        decodeEntity(sp, "&gt;", ">");
        decodeEntity(sp, "&lt;", "<");
        // &amp; is decoded last, so "&amp;lt;" ends as the visible text "&lt;" and never turns
        // into "<".
        decodeEntity(sp, "&amp;", "&");

        return sp;
    }

    /** Replaces each entity in sp with its character, keeping the spans set around it. */
    private static void decodeEntity(SpannableStringBuilder sp, String entity, String character) {
        // Each search runs on a fresh string of the edited builder and starts one past the
        // replaced spot, so the inserted character is never rescanned: "&amp;amp;" becomes
        // "&amp;", not "&".
        for (int i = sp.toString().indexOf(entity); i != -1; i = sp.toString().indexOf(entity, i + 1)) {
            sp.replace(i, i + entity.length(), character);
        }
    }

    /**
     * No newline cleanup or entity decoding runs here; only the type, em, norm and post tags
     * become spans, each with its own colour resource.
     */
    public static Spannable buildMultiColorSnippet(String snippet, Context mContext) {
        String mCleanedSnippet = cleanSnippetFrom(snippet);

        SpannableStringBuilder sp = new SpannableStringBuilder(mCleanedSnippet);

        try {
            sp = buildStyledType(sp, mContext);
            // The Context overload gives em text the snippet_em colour as well as italics.
            sp = buildStyledEm(sp, mContext);
            sp = buildStyledNorm(sp, mContext);
            sp = buildStyledPost(sp, mContext);
        } catch (Exception e) {
            ErrorUtils.recordError("buildMultiColorSnippet", "Styling app post", e.getMessage(), mCleanedSnippet);
        }

        return sp;
    }


    private static String cleanSnippetFrom(String str) {
        // replaceAll takes a regex, but this pattern has no special characters, so each literal
        // "new_answer" becomes "answer", even inside a longer word.
        String clean = str.replaceAll("new_answer", "answer");

        return clean;
    }

    public static String cleanForWebview(String str) {
        // Each step returns its input unchanged on failure, so a failed image rewrite still lets
        // the code tags get their class.
        String mImgCleaned = imageHundred(str);
        mImgCleaned = addPrettyPrintClass(mImgCleaned);

        return mImgCleaned;
    }


    /**
     * Replace the width of the image with 100%
     *
     * @param str to be cleaned
     * @return cleared string
     */
    private static String imageHundred(String str) {
        try {
            String resultString = str;
            // Every img tag is rebuilt with only its src and width="100%", so other attributes are
            // dropped. DOTALL lets a tag span several lines; the tag ends at its own '>'.
            String regex_Img = "<img.+?src=\"(.+?)\"[^>]*?/?>";
            StringBuffer sb = new StringBuffer();

            Pattern regexImg = Pattern.compile(regex_Img, Pattern.DOTALL);
            Matcher matcherImg = regexImg.matcher(resultString);

            while (matcherImg.find()) {
                // The src is quoted, since appendReplacement treats $ and \ specially.
                matcherImg.appendReplacement(sb, "<img src=\"" + Matcher.quoteReplacement(matcherImg.group(1)) + "\" width=\"100%\" />");
            }
            // Copies the text after the last img tag unchanged. Example: <img alt="x" src="a.png"
            // width="50"> becomes <img src="a.png" width="100%" />. An img whose src is not in
            // double quotes does not match and stays as it was.
            matcherImg.appendTail(sb);

            resultString = sb.toString();
            return resultString;
        } catch (Exception e) {
            // On any exception the error is reported and the untouched input is returned.
            ErrorUtils.recordError("TextUtils/imageHundred", "Changing image width", e.getMessage(), str);

            return str;
        }
    }

    private static String addPrettyPrintClass(String str) {
        try {
            String resultString = str;
            // Only a bare <code> opening tag matches, so code tags that already carry attributes
            // are left alone. The lazy group plus DOTALL pairs each opening tag with the nearest
            // closing tag, even across lines.
            String regex_Code = "<code>(.*?)</code>";
            StringBuffer sb = new StringBuffer();

            Pattern regexCode = Pattern.compile(regex_Code, Pattern.DOTALL);
            Matcher matcherCode = regexCode.matcher(resultString);

            while (matcherCode.find()) {
                // Example: <code>a$b</code> becomes <code class="prettyprint">a$b</code>; quoting
                // keeps the $ literal.
                matcherCode.appendReplacement(sb, "<code class=\"prettyprint\">" + Matcher.quoteReplacement(matcherCode.group(1)) + "</code>");
            }
            matcherCode.appendTail(sb);

            resultString = sb.toString();
            return resultString;

        } catch (Exception e) {
            // Same fallback as imageHundred: the error is reported and the input is returned
            // unchanged.
            ErrorUtils.recordError("TextUtils/addPrettyPrintClass", "Adding pretty print class", e.getMessage(), str);

            return str;
        }
    }

    private static String cleanSnippetForTextView(String str) {
        // Example: "a\n\n\nb" becomes "a\n\nb" after the first replacement, because matches do not
        // overlap. It then becomes "a<br><br>b", and at the end it holds two newlines again.
        String clear_snippet = str;
        String regex_Pre = "<pre>(.*?)</pre>";
        String regex_DoubleLine = "\\n\\n";
        String regex_SingleLine = "\\n";
        String regex_Break = "<br>";
        // Without DOTALL, "." stops at newlines, and the lazy ".*?" ends each match at the first
        // </a>. The whole link, including its text, is replaced by "[link]".
        String regex_Anchor = "(<a[^>]*>.*?</a>)";
        // Order matters here. Double newlines collapse first, then single ones become <br>, so
        // "a\n\nb" becomes "a<br>b". Because newlines are already <br> by the time the anchor
        // regex runs, it also matches links that spanned lines. "&gt;", "&lt;" and "&amp;" are
        // left for getStyledPostBody to decode. Pre tags with attributes are reduced to "<pre>"
        // before being removed. Self-closing breaks become "<br>" and so newlines.
        clear_snippet = clear_snippet.replaceAll(regex_DoubleLine, "\n").replaceAll(regex_SingleLine, regex_Break)
                .replaceAll("<pre.*?>", "<pre>")
                .replaceAll("<pre>", "")
                .replaceAll("</pre>", "")
                .replaceAll("&nbsp;", " ")
                .replaceAll("<br/>", regex_Break)
                .replaceAll("<br />", regex_Break)
                .replaceAll("<hr>", "")
                .replaceAll("<hr/>", "")
                .replaceAll("<hr />", "")
                .replaceAll("<ol>", "")
                .replaceAll("</ol>", "")
                .replaceAll("<ul>", "")
                .replaceAll("</ul>", "")
                .replaceAll("</li>", "")
                .replaceAll("<li>", "* ")
                .replaceAll("<blockquote>", "\"")
                .replaceAll("</blockquote>", "\"")
                .replaceAll(regex_Anchor, "[link]")
                .replaceAll("[<](/)?img[^>]*[>]", "[image]");

        // drop a trailing line break
        if (clear_snippet.length() >= 4
                && clear_snippet.substring(clear_snippet.length() - 4, clear_snippet.length()).equalsIgnoreCase(regex_Break)) {
            // Four is the length of "<br>": "a<br>" becomes "a", while "a<br><br>" loses only its
            // last break.
            clear_snippet = clear_snippet.substring(0, clear_snippet.length() - 4);
        }

        // Every remaining <br>, whether from the source or from a converted newline, now becomes a
        // real newline for the TextView.
        clear_snippet = clear_snippet.replaceAll(regex_Break, "\n");

        StringBuffer sb = new StringBuffer();

        Pattern regexPre = Pattern.compile(regex_Pre);

        Matcher matcherPre = regexPre.matcher(clear_snippet);

        while (matcherPre.find()) {
            matcherPre.appendReplacement(sb, ""
                    + matcherPre.group(1));
        }

        matcherPre.appendTail(sb);

        return sb.toString();
    }

    /**
     * Removes each <type>…</type> pair and makes the inner text bold in the snippet_type colour.
     * Positions come from a copy of the text taken before any edit, and totalDeleted maps them
     * onto the shrinking builder. Every build method below uses this same scheme.
     */
    private static SpannableStringBuilder buildStyledType(SpannableStringBuilder mStringBuilder, Context mContext) {
        String mSnippetString = mStringBuilder.toString();
        // A negative start index makes indexOf search from the beginning of the string.
        int startIndexPlushTags, stopIndexPlushTags, refer_start = -1;
        int totalDeleted = 0;
        String plushTags_start = "<type>";
        String plushTags_stop = "</type>";

        while ((startIndexPlushTags = mSnippetString.indexOf(plushTags_start, refer_start)) != -1) {
            // The closing tag is searched from the opening one. If there is none, stopIndex is -1
            // and the second delete gets a negative start and throws. That ends this pass and,
            // through the caller's try, every pass after it.
            stopIndexPlushTags = mSnippetString.indexOf(plushTags_stop, startIndexPlushTags);

            mStringBuilder.delete(startIndexPlushTags - totalDeleted, startIndexPlushTags - totalDeleted + plushTags_start.length());
            // The closing tag now sits one opening-tag length further left. It is one character
            // longer than the opening tag, so stop+1 is its exclusive end. Example: in
            // "x<type>ab</type>y", start is 1 and stop is 9; the first delete leaves
            // "xab</type>y", and this one removes 3..10, giving "xaby".
            mStringBuilder.delete(stopIndexPlushTags - totalDeleted - plushTags_start.length(), stopIndexPlushTags - totalDeleted + 1);

            // A new span object is made for each pair, since setting one span instance again would
            // move it rather than add a second range.
            ForegroundColorSpan sForeColorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.snippet_type));
            StyleSpan sBoldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
            // The span covers exactly the inner text, 1..3 ("ab") in the example;
            // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge unstyled.
            mStringBuilder.setSpan(sForeColorSpan, startIndexPlushTags - totalDeleted, stopIndexPlushTags - totalDeleted - plushTags_start.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mStringBuilder.setSpan(sBoldSpan, startIndexPlushTags - totalDeleted, stopIndexPlushTags - totalDeleted - plushTags_start.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The next opening tag is searched after this closing tag, using positions in the
            // copy.
            refer_start = stopIndexPlushTags;

            // Each pair removes 13 characters here. So in "x<type>ab</type>y<type>c</type>", the
            // second pair at position 17 in the copy is deleted at builder position 4.
            totalDeleted = totalDeleted + plushTags_start.length() + plushTags_stop.length();
        }

        return mStringBuilder;
    }

    /**
     * Same steps as buildStyledType, for <em>: the inner text gets the snippet_em colour and
     * italics. Only buildMultiColorSnippet calls this overload.
     */
    private static SpannableStringBuilder buildStyledEm(SpannableStringBuilder mStringBuilder, Context mContext) {
        String mSnippetString = mStringBuilder.toString();
        int startIndexPlushTags, stopIndexPlushTags, refer_start = -1;
        int totalDeleted = 0;
        String plushTags_start = "<em>";
        String plushTags_stop = "</em>";

        while ((startIndexPlushTags = mSnippetString.indexOf(plushTags_start, refer_start)) != -1) {
            stopIndexPlushTags = mSnippetString.indexOf(plushTags_stop, startIndexPlushTags);

            mStringBuilder.delete(startIndexPlushTags - totalDeleted, startIndexPlushTags - totalDeleted + plushTags_start.length());
            mStringBuilder.delete(stopIndexPlushTags - totalDeleted - plushTags_start.length(), stopIndexPlushTags - totalDeleted + 1);

            ForegroundColorSpan sForeColorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.snippet_em));
            StyleSpan sItalicSpan = new StyleSpan(android.graphics.Typeface.ITALIC);
            mStringBuilder.setSpan(sForeColorSpan, startIndexPlushTags - totalDeleted, stopIndexPlushTags - totalDeleted - plushTags_start.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mStringBuilder.setSpan(sItalicSpan, startIndexPlushTags - totalDeleted, stopIndexPlushTags - totalDeleted - plushTags_start.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            refer_start = stopIndexPlushTags;

            totalDeleted = totalDeleted + plushTags_start.length() + plushTags_stop.length();
        }

        return mStringBuilder;
    }

    /**
     * Same steps for <norm>, giving the inner text the snippet_text colour and bold.
     */
    private static SpannableStringBuilder buildStyledNorm(SpannableStringBuilder mStringBuilder, Context mContext) {
        String mSnippetString = mStringBuilder.toString();
        int startIndexPlushTags, stopIndexPlushTags, refer_start = -1;
        int totalDeleted = 0;
        String plushTags_start = "<norm>";
        String plushTags_stop = "</norm>";

        while ((startIndexPlushTags = mSnippetString.indexOf(plushTags_start, refer_start)) != -1) {
            stopIndexPlushTags = mSnippetString.indexOf(plushTags_stop, startIndexPlushTags);

            mStringBuilder.delete(startIndexPlushTags - totalDeleted, startIndexPlushTags - totalDeleted + plushTags_start.length());
            mStringBuilder.delete(stopIndexPlushTags - totalDeleted - plushTags_start.length(), stopIndexPlushTags - totalDeleted + 1);

            ForegroundColorSpan sForeColorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.snippet_text));
            StyleSpan sBoldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
            mStringBuilder.setSpan(sForeColorSpan, startIndexPlushTags - totalDeleted, stopIndexPlushTags - totalDeleted - plushTags_start.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mStringBuilder.setSpan(sBoldSpan, startIndexPlushTags - totalDeleted, stopIndexPlushTags - totalDeleted - plushTags_start.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            refer_start = stopIndexPlushTags;

            totalDeleted = totalDeleted + plushTags_start.length() + plushTags_stop.length();
        }

        return mStringBuilder;
    }

    /**
     * Same steps for <post>, which only sets the snippet_post colour.
     */
    private static SpannableStringBuilder buildStyledPost(SpannableStringBuilder mStringBuilder, Context mContext) {
        String mSnippetString = mStringBuilder.toString();
        int startIndexPlushTags, stopIndexPlushTags, refer_start = -1;
        int totalDeleted = 0;
        String plushTags_start = "<post>";
        String plushTags_stop = "</post>";

        while ((startIndexPlushTags = mSnippetString.indexOf(plushTags_start, refer_start)) != -1) {
            stopIndexPlushTags = mSnippetString.indexOf(plushTags_stop, startIndexPlushTags);

            mStringBuilder.delete(startIndexPlushTags - totalDeleted, startIndexPlushTags - totalDeleted + plushTags_start.length());
            mStringBuilder.delete(stopIndexPlushTags - totalDeleted - plushTags_start.length(), stopIndexPlushTags - totalDeleted + 1);

            ForegroundColorSpan sForeColorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.snippet_post));
            mStringBuilder.setSpan(sForeColorSpan, startIndexPlushTags - totalDeleted, stopIndexPlushTags - totalDeleted - plushTags_start.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            refer_start = stopIndexPlushTags;

            totalDeleted = totalDeleted + plushTags_start.length() + plushTags_stop.length();
        }

        return mStringBuilder;
    }


    /**
     * Same steps for <p>, giving the inner text the snippet_text colour. Deleting the tags adds no
     * line break, so paragraphs are separated only by the newlines the cleanup kept.
     */
    private static SpannableStringBuilder buildStyledParagraph(SpannableStringBuilder mStringBuilder, Context mContext) {
        String mSnippetString = mStringBuilder.toString();
        int startIndexPlushTags, stopIndexPlushTags, refer_start = -1;
        int totalDeleted = 0;
        String plushTags_start = "<p>";
        String plushTags_stop = "</p>";

        while ((startIndexPlushTags = mSnippetString.indexOf(plushTags_start, refer_start)) != -1) {
            stopIndexPlushTags = mSnippetString.indexOf(plushTags_stop, startIndexPlushTags);

            mStringBuilder.delete(startIndexPlushTags - totalDeleted, startIndexPlushTags - totalDeleted + plushTags_start.length());
            mStringBuilder.delete(stopIndexPlushTags - totalDeleted - plushTags_start.length(), stopIndexPlushTags - totalDeleted + 1);

            ForegroundColorSpan sForeColorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.snippet_text));
            mStringBuilder.setSpan(sForeColorSpan, startIndexPlushTags - totalDeleted, stopIndexPlushTags - totalDeleted - plushTags_start.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            refer_start = stopIndexPlushTags;

            totalDeleted = totalDeleted + plushTags_start.length() + plushTags_stop.length();
        }

        return mStringBuilder;
    }


    /**
     * Same steps for bare <code> tags, coloured with snippet_code. The cleanup has already
     * stripped the pre wrappers, so code that was inside them is treated like inline code.
     */
    private static SpannableStringBuilder buildStyledCode(SpannableStringBuilder mStringBuilder, Context mContext) {
        String mSnippetString = mStringBuilder.toString();
        int startIndexPlushTags, stopIndexPlushTags, refer_start = -1;
        int totalDeleted = 0;
        String plushTags_start = "<code>";
        String plushTags_stop = "</code>";

        while ((startIndexPlushTags = mSnippetString.indexOf(plushTags_start, refer_start)) != -1) {
            stopIndexPlushTags = mSnippetString.indexOf(plushTags_stop, startIndexPlushTags);

            mStringBuilder.delete(startIndexPlushTags - totalDeleted, startIndexPlushTags - totalDeleted + plushTags_start.length());
            mStringBuilder.delete(stopIndexPlushTags - totalDeleted - plushTags_start.length(), stopIndexPlushTags - totalDeleted + 1);

            ForegroundColorSpan sForeColorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.snippet_code));
            mStringBuilder.setSpan(sForeColorSpan, startIndexPlushTags - totalDeleted, stopIndexPlushTags - totalDeleted - plushTags_start.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            refer_start = stopIndexPlushTags;

            totalDeleted = totalDeleted + plushTags_start.length() + plushTags_stop.length();
        }

        return mStringBuilder;
    }

    /**
     * Same steps for <strong>, applying bold only; it needs no Context because no colour is looked
     * up.
     */
    private static SpannableStringBuilder buildStyledStrong(SpannableStringBuilder mStringBuilder) {
        String mSnippetString = mStringBuilder.toString();
        int startIndexPlushTags, stopIndexPlushTags, refer_start = -1;
        int totalDeleted = 0;
        String plushTags_start = "<strong>";
        String plushTags_stop = "</strong>";

        while ((startIndexPlushTags = mSnippetString.indexOf(plushTags_start, refer_start)) != -1) {
            stopIndexPlushTags = mSnippetString.indexOf(plushTags_stop, startIndexPlushTags);

            mStringBuilder.delete(startIndexPlushTags - totalDeleted, startIndexPlushTags - totalDeleted + plushTags_start.length());
            mStringBuilder.delete(stopIndexPlushTags - totalDeleted - plushTags_start.length(), stopIndexPlushTags - totalDeleted + 1);

            StyleSpan sBoldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
            mStringBuilder.setSpan(sBoldSpan, startIndexPlushTags - totalDeleted, stopIndexPlushTags - totalDeleted - plushTags_start.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            refer_start = stopIndexPlushTags;

            totalDeleted = totalDeleted + plushTags_start.length() + plushTags_stop.length();
        }

        return mStringBuilder;
    }

    /**
     * Same steps for the heading tag passed in, adding bold and a size factor relative to the
     * surrounding text.
     */
    private static SpannableStringBuilder buildStyledH(SpannableStringBuilder mStringBuilder, String tag) {
        String mSnippetString = mStringBuilder.toString();
        int startIndexPlushTags, stopIndexPlushTags, refer_start = -1;
        int totalDeleted = 0;
        // The tags are built from tag exactly as given, while the size lookup below ignores case.
        String plushTags_start = "<" + tag + ">";
        String plushTags_stop = "</" + tag + ">";


        // A tag outside h1 to h6 keeps factor 1, so its text is only bolded.
        float mRelativeSize = 1;
        if (tag.equalsIgnoreCase("h1")) {
            mRelativeSize = (float) 1.115;
        } else if (tag.equalsIgnoreCase("h2")) {
            mRelativeSize = (float) 1.100;
        } else if (tag.equalsIgnoreCase("h3")) {
            mRelativeSize = (float) 1.075;
        } else if (tag.equalsIgnoreCase("h4")) {
            mRelativeSize = (float) 1.050;
        } else if (tag.equalsIgnoreCase("h5")) {
            mRelativeSize = (float) 1.025;
        } else if (tag.equalsIgnoreCase("h6")) {
            mRelativeSize = (float) 1.005;
        }

        while ((startIndexPlushTags = mSnippetString.indexOf(plushTags_start, refer_start)) != -1) {
            stopIndexPlushTags = mSnippetString.indexOf(plushTags_stop, startIndexPlushTags);

            mStringBuilder.delete(startIndexPlushTags - totalDeleted, startIndexPlushTags - totalDeleted + plushTags_start.length());
            mStringBuilder.delete(stopIndexPlushTags - totalDeleted - plushTags_start.length(), stopIndexPlushTags - totalDeleted + 1);

            StyleSpan sBoldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
            RelativeSizeSpan sRelativeSizeSpan = new RelativeSizeSpan(mRelativeSize);
            mStringBuilder.setSpan(sBoldSpan, startIndexPlushTags - totalDeleted, stopIndexPlushTags - totalDeleted - plushTags_start.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mStringBuilder.setSpan(sRelativeSizeSpan, startIndexPlushTags - totalDeleted, stopIndexPlushTags - totalDeleted - plushTags_start.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            refer_start = stopIndexPlushTags;

            totalDeleted = totalDeleted + plushTags_start.length() + plushTags_stop.length();
        }

        return mStringBuilder;
    }

    /**
     * Same steps for <b>, bold only, matching buildStyledStrong.
     */
    private static SpannableStringBuilder buildStyledBold(SpannableStringBuilder mStringBuilder) {
        String mSnippetString = mStringBuilder.toString();
        int startIndexPlushTags, stopIndexPlushTags, refer_start = -1;
        int totalDeleted = 0;
        String plushTags_start = "<b>";
        String plushTags_stop = "</b>";

        while ((startIndexPlushTags = mSnippetString.indexOf(plushTags_start, refer_start)) != -1) {
            stopIndexPlushTags = mSnippetString.indexOf(plushTags_stop, startIndexPlushTags);

            mStringBuilder.delete(startIndexPlushTags - totalDeleted, startIndexPlushTags - totalDeleted + plushTags_start.length());
            mStringBuilder.delete(stopIndexPlushTags - totalDeleted - plushTags_start.length(), stopIndexPlushTags - totalDeleted + 1);

            StyleSpan sBoldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
            mStringBuilder.setSpan(sBoldSpan, startIndexPlushTags - totalDeleted, stopIndexPlushTags - totalDeleted - plushTags_start.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            refer_start = stopIndexPlushTags;

            totalDeleted = totalDeleted + plushTags_start.length() + plushTags_stop.length();
        }

        return mStringBuilder;
    }

    /**
     * Same steps for <em>, with italics and no colour; getStyledPostBody uses this overload.
     */
    private static SpannableStringBuilder buildStyledEm(SpannableStringBuilder mStringBuilder) {
        String mSnippetString = mStringBuilder.toString();
        int startIndexPlushTags, stopIndexPlushTags, refer_start = -1;
        int totalDeleted = 0;
        String plushTags_start = "<em>";
        String plushTags_stop = "</em>";

        while ((startIndexPlushTags = mSnippetString.indexOf(plushTags_start, refer_start)) != -1) {
            stopIndexPlushTags = mSnippetString.indexOf(plushTags_stop, startIndexPlushTags);

            mStringBuilder.delete(startIndexPlushTags - totalDeleted, startIndexPlushTags - totalDeleted + plushTags_start.length());
            mStringBuilder.delete(stopIndexPlushTags - totalDeleted - plushTags_start.length(), stopIndexPlushTags - totalDeleted + 1);

            StyleSpan sItalicSpan = new StyleSpan(android.graphics.Typeface.ITALIC);
            mStringBuilder.setSpan(sItalicSpan, startIndexPlushTags - totalDeleted, stopIndexPlushTags - totalDeleted - plushTags_start.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            refer_start = stopIndexPlushTags;

            totalDeleted = totalDeleted + plushTags_start.length() + plushTags_stop.length();
        }

        return mStringBuilder;
    }
}
