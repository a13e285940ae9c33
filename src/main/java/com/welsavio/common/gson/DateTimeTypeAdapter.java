/*
 * Gson TypeAdapter for DateTime. write formats with Constant.DEFAULT_DATETIME_FORMATTER. read
 * parses the same pattern into epoch milliseconds and builds a DateTime from them. JSON null
 * passes through unchanged in both directions.
 */
package com.welsavio.common.gson;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.welsavio.common.util.Constant;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import datetime.DateTime;

/**
 * DateTime 与 "yyyy-MM-dd HH:mm:ss" 文字互转，null 原样保留
 */
public class DateTimeTypeAdapter extends TypeAdapter<DateTime> {

	@Override
	public void write(JsonWriter out, DateTime value) throws IOException {
		if (value == null) {
			out.nullValue();
		} else {
			out.value(value.toString(Constant.DEFAULT_DATETIME_FORMATTER));
		}
	}

	@Override
	public DateTime read(JsonReader in) throws IOException {
		if (in.peek() == JsonToken.NULL) {
			// The null token must be consumed, or the reader would still be on it for the next
			// value.
			in.nextNull();
			return null;
		}
		String text = in.nextString();
		try {
			return new DateTime(new SimpleDateFormat(Constant.DEFAULT_DATETIME_FORMATTER).parse(text).getTime());
		} catch (ParseException e) {
			// The unparsable text becomes the exception message.
			throw new JsonSyntaxException(text, e);
		}
	}
}
