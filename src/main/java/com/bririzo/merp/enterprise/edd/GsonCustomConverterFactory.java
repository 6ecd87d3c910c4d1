package com.bririzo.merp.enterprise.edd;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Reads the licence server's JSON replies with Gson. A reply that is not one whole JSON document
 * (an empty body, HTML, trailing text) fails the call, so it reaches the callback's onFailure.
 */
public final class GsonCustomConverterFactory extends Converter.Factory {

    private final Gson gson;

    private GsonCustomConverterFactory(Gson gson) {
        this.gson = gson;
    }

    public static GsonCustomConverterFactory create() {
        return new GsonCustomConverterFactory(new Gson());
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        final TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return body -> {
            try (ResponseBody value = body) {
                JsonReader reader = gson.newJsonReader(value.charStream());
                Object result = adapter.read(reader);
                if (reader.peek() != JsonToken.END_DOCUMENT) {
                    throw new JsonIOException("JSON document was not fully consumed.");
                }
                return result;
            }
        };
    }
}
