/*
 * Decodes Feign responses by reading the whole body into memory when the caller asks for a
 * ByteArrayInputStream. Every other target type goes to the wrapped decoder unchanged.
 */
package br.com.ralronex.client.config;

import feign.Response;
import feign.codec.Decoder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Type;

import lombok.AllArgsConstructor;

import org.apache.commons.io.IOUtils;

@AllArgsConstructor
public class FeignByteArrayDecoder implements Decoder {

    private final Decoder delegate;

    @Override
    public Object decode(Response response, Type type) throws IOException {
        // This is an exact type match, so InputStream or byte[] targets still go to the delegate.
        if (type.equals(ByteArrayInputStream.class)) {
            return new ByteArrayInputStream(IOUtils.toByteArray(response.body().asInputStream()));
        }
        return delegate.decode(response, type);
    }
}
