package com.peldatia.bandpix.data.remote;

import com.google.a.c.a_2;
import com.google.a.d.c_2;
import com.google.a.f;
import com.google.a.l;
import com.google.a.o;
import com.google.a.v;
import com.google.a.w;

import java.io.IOException;

public class ItemTypeAdapterFactory implements w {
    @Override
    public <T> v<T> create(f gson, a_2<T> type) {
        final v<T> delegate = gson.a(this, type);
        final v<l> elementAdapter = gson.N(l.class);

        return new v<T>() {
            @Override
            public void write(c_2 out, T value) throws IOException {
                delegate.write(out, value);
            }

            @Override
            public T read(com.google.a.d.a_2 in) throws IOException {
                // The whole element is read first so result_code can be checked before the
                // delegate sees anything.
                l jsonElement = elementAdapter.read(in);

                if(jsonElement.Yg()) {
                    o jsonObject = jsonElement.Yj();

                    if (jsonObject.has("result_code")) {
                        int resultCode = jsonObject.eI("result_code").getAsInt();

                        // On 1 only result_data goes to the delegate, so models describe the
                        // payload. Elements without result_code pass through unchanged.
                        if (1 != resultCode) {
                            throw new WrongResultException(resultCode);
                        }

                        jsonElement = jsonObject.eI("result_data");
                    }
                }

                return delegate.fromJsonTree(jsonElement);
            }
        }.nullSafe();
    }
}
