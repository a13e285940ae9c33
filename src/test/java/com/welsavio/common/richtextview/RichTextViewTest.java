package com.welsavio.common.richtextview;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;

import org.junit.Test;
import org.junit.runner.RunWith;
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

        view.setText("{舒适型} 约{54.90}元 {未完");
        assertEquals("舒适型 约54.90元 {未完", view.getText().toString());
        Spanned text = (Spanned) view.getText();
        NoLineClickSpan[] spans = text.getSpans(0, text.length(), NoLineClickSpan.class);
        assertEquals(2, spans.length);
        assertEquals("舒适型", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
        assertEquals("54.90", text.subSequence(text.getSpanStart(spans[1]), text.getSpanEnd(spans[1])).toString());
    }
}
