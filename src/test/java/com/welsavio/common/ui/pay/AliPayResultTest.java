/*
 * Checks that AliPayResult takes the text inside resultStatus's braces from a semicolon-separated
 * answer, wherever that field stands, and gives null when there is no answer.
 */
package com.welsavio.common.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The status the bill screen branches on, read out of Alipay's answer; no answer gives none. */
@RunWith(RobolectricTestRunner.class)
public class AliPayResultTest {

    @Test
    public void resultStatusIsTheTextInItsBracesWhereverItStands() {
        // The braces and quotes nested inside result must not disturb the read.
        assertEquals("9000", new AliPayResult("resultStatus={9000};memo={};result={partner=\"2088\"&success=\"true\"}")
                .getResultStatus());
        assertEquals("6001", new AliPayResult("memo={用户取消};resultStatus={6001};result={}").getResultStatus());
        assertNull(new AliPayResult(null).getResultStatus());
        assertNull(new AliPayResult("").getResultStatus());
    }
}
