/*
 * Wraps every Gson type adapter so a JSON object carrying result_code is checked before parsing. A
 * code other than 1 throws WrongResultException; otherwise only its result_data member is parsed.
 * Writing is passed to the delegate unchanged.
 */
package com.peldatia.bandpix.data.remote;

import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonWriter;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;

import java.io.IOException;

public class ItemTypeAdapterFactory implements TypeAdapterFactory {
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // getDelegateAdapter skips this factory, so the delegate is the adapter Gson would
        // otherwise use and the wrapper does not wrap itself again.
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);

        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, value);
            }

            @Override
            public T read(com.google.gson.stream.JsonReader in) throws IOException {
                // The value is read into a tree first so the envelope can be inspected, e.g.
                // {"result_code":1,"result_data":{...}} yields just the inner object.
                JsonElement jsonElement = elementAdapter.read(in);

                if(jsonElement.isJsonObject()) {
                    JsonObject jsonObject = jsonElement.getAsJsonObject();

                    if (jsonObject.has("result_code")) {
                        int resultCode = jsonObject.get("result_code").getAsInt();

                        if (1 != resultCode) {
                            throw new WrongResultException(resultCode);
                        }

                        jsonElement = jsonObject.get("result_data");
                    }
                }

                return delegate.fromJsonTree(jsonElement);
            }
        }.nullSafe();
    }
}
