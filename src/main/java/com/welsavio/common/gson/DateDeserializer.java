/*
 * Gson deserializer that turns a JSON number into a Date from epoch milliseconds. Any other
 * primitive is parsed as text with Constant.DEFAULT_DATETIME_FORMATTER. JSON null gives null.
 */
package com.welsavio.common.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.welsavio.common.util.Constant;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date 反序列化：数字按毫秒，文字按 yyyy-MM-dd HH:mm:ss
 */
public class DateDeserializer implements JsonDeserializer<Date> {

	@Override
	public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		if (json == null || json.isJsonNull()) {
			return null;
		}
		// getAsJsonPrimitive throws for an object or array, so only primitives get past here.
		JsonPrimitive primitive = json.getAsJsonPrimitive();
		if (primitive.isNumber()) {
			return new Date(primitive.getAsLong());
		}
		try {
			// A new formatter per call keeps SimpleDateFormat, which is not thread-safe, from
			// being shared. Text that does not match becomes a JsonParseException.
			return new SimpleDateFormat(Constant.DEFAULT_DATETIME_FORMATTER).parse(primitive.getAsString());
		} catch (ParseException e) {
			throw new JsonParseException(e);
		}
	}
}
