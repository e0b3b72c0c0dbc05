/*
 * Builds the Feign client setup: HEADERS-level logging, fixed connect and read timeouts, ISO
 * formatting for date and time parameters, and encoder and decoder chains that share the
 * application's HTTP message converters. The encoder wraps Spring's message-converter encoder in
 * form support and then in PageableQueryEncoder. The decoder wraps Spring's decoder in
 * ResponseEntity handling and then in FeignByteArrayDecoder, which sees each response first.
 */
package br.com.ralronex.client.config;

import feign.Logger;
import feign.Request;
import feign.codec.Decoder;
import feign.codec.Encoder;
import feign.form.spring.SpringFormEncoder;

import java.net.HttpURLConnection;

import org.springframework.beans.factory.ObjectFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.http.HttpMessageConverters;
import org.springframework.cloud.openfeign.FeignFormatterRegistrar;
import org.springframework.cloud.openfeign.support.ResponseEntityDecoder;
import org.springframework.cloud.openfeign.support.SpringDecoder;
import org.springframework.cloud.openfeign.support.SpringEncoder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.format.FormatterRegistry;
import org.springframework.format.datetime.standard.DateTimeFormatterRegistrar;

@Configuration
public class ClientFeignConfiguration {

    /**
     * Request.Options takes milliseconds, so 100000 allows 100 seconds to connect and 200000
     * allows 200 seconds to wait for data.
     */
    private static final int CONNECTIONTIMEOUT = 100000;
    private static final int READTIMEOUT = 200000;

    /**
     * Applies HttpUrlConnectionSupportPatch to HttpURLConnection each time this configuration is
     * constructed, before any of its bean methods can run on the instance.
     */
    public ClientFeignConfiguration() {
        new HttpUrlConnectionSupportPatch().apply(HttpURLConnection.class);
    }

    /**
     * Shared by the encoder and decoder chains, and handed to them as a factory rather than as a
     * resolved converter list.
     */
    @Autowired
    private ObjectFactory<HttpMessageConverters> messageConverters;

    @Bean
    public Logger.Level feignLoggerLevel() {
        return Logger.Level.HEADERS;
    }

    @Bean
    public Request.Options options() {
        return new Request.Options(CONNECTIONTIMEOUT, READTIMEOUT);
    }

    @Bean
    public FeignFormatterRegistrar localDateFeignFormatterRegistrar() {
        return new FeignFormatterRegistrar() {

            @Override
            public void registerFormatters(FormatterRegistry formatterRegistry) {
                DateTimeFormatterRegistrar registrar = new DateTimeFormatterRegistrar();
                // ISO formatting gives java.time parameters a fixed text form that does not depend
                // on the locale.
                registrar.setUseIsoFormat(true);
                registrar.registerFormatters(formatterRegistry);
            }
        };
    }

    @Bean
    @Primary
    public Encoder feignEncoder() {
        return new PageableQueryEncoder(new SpringFormEncoder(new SpringEncoder(messageConverters)));
    }

    @Bean
    @Primary
    public Decoder feignDecoder() {
        return new FeignByteArrayDecoder(new ResponseEntityDecoder(new SpringDecoder(messageConverters)));
    }
}
