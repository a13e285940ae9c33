/*
 * Checks RichTextView's brace markup: each closed {…} pair becomes a NoLineClickSpan over the
 * inner text with the braces removed, and an unclosed brace stays as typed. The second test builds
 * a real MainActivity so the span's click has an activity to start the dial intent from.
 */
package com.welsavio.common.richtextview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;

import com.welsavio.TestSupport;
import com.welsavio.dzzc.surface.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The price line: text without braces shows unchanged; each {…} part shows without braces, as a span. */
@RunWith(RobolectricTestRunner.class)
public class RichTextViewTest {

    @Test
    public void bracePartsBecomeSpansAndPlainTextStaysAsItIs() {
        RichTextView view = new RichTextView(RuntimeEnvironment.getApplication());
        view.setText("约54.90元");
        assertEquals("约54.90元", view.getText().toString());

        // Two closed pairs and a trailing unclosed one: two spans, with the last brace left in the
        // text.
        view.setText("{舒适型} 约{54.90}元 {未完");
        assertEquals("舒适型 约54.90元 {未完", view.getText().toString());
        Spanned text = (Spanned) view.getText();
        NoLineClickSpan[] spans = text.getSpans(0, text.length(), NoLineClickSpan.class);
        assertEquals(2, spans.length);
        // Span bounds are measured in the text after the braces are removed, so they cover exactly
        // the inner words.
        assertEquals("舒适型", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
        assertEquals("54.90", text.subSequence(text.getSpanStart(spans[1]), text.getSpanEnd(spans[1])).toString());
    }

    @Test
    public void aTapOnAPhoneNumberPartDialsIt() {
        TestSupport.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RichTextView view = new RichTextView(main);
        view.setText("司机电话 {13800000000}");
        Spanned text = (Spanned) view.getText();
        // Clicking the only span, which covers the number, must start a dial intent with a tel:
        // URI.
        text.getSpans(0, text.length(), NoLineClickSpan.class)[0].onClick(view);
        Intent dial = shadowOf(main).getNextStartedActivity();
        // The null check makes a missing intent fail here with a clear message instead of a
        // NullPointerException on the next line.
        assertEquals(Intent.ACTION_DIAL, dial == null ? null : dial.getAction());
        assertEquals("tel:13800000000", dial.getDataString());
    }
}
