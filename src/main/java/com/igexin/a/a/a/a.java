/*
 * XORs each data byte with the UTF-8 key bytes, cycling through the key by index, so b encodes and
 * a decodes through the same call: applying the same XOR twice gives back the input.
 */
package com.igexin.a.a.a;

import java.nio.charset.StandardCharsets;

/**
 * Byte encoding of the stored rows 20 to 22: each byte is XORed with the key's bytes in turn.
 */
public class a
{

    /**
     * Gives back what b encoded with the same key (XOR undoes itself).
     */
    public static byte[] a(byte data[], String key)
    {
        return b(data, key);
    }

    public static byte[] b(byte data[], String key)
    {
        byte keyBytes[] = key.getBytes(StandardCharsets.UTF_8);
        byte result[] = new byte[data.length];
        for (int i = 0; i < data.length; i++)
        {
            // The key index wraps with i % length, so with a 3-byte key the fourth data byte (i =
            // 3) uses key byte 0 again.
            result[i] = (byte) (data[i] ^ keyBytes[i % keyBytes.length]);
        }
        return result;
    }
}
