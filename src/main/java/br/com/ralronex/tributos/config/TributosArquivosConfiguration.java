/*
 * Builds the MinIO-backed file clients from ArquivoStorageProperties. A prototype-scoped
 * MinioClient is configured from the host, port, credentials, region and secure flag. Two file
 * clients, one for the main bucket and one for the temp bucket, each receive a lazy MinioClient.
 * All three beans are @Primary, so they are chosen over other candidates of the same types.
 */
package br.com.ralronex.tributos.config;

import br.com.ralronex.arquivos.client.ArquivoClient;
import br.com.ralronex.arquivos.client.ArquivoTempClient;
import br.com.ralronex.arquivos.client.minio.ArquivoClientMinio;
import br.com.ralronex.arquivos.client.minio.ArquivoTempClientMinio;
import br.com.ralronex.arquivos.properties.ArquivoStorageProperties;
import br.com.ralronex.arquivos.util.LogginOutputStream;

import io.minio.MinioClient;
import io.minio.errors.InvalidEndpointException;
import io.minio.errors.InvalidPortException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Primary;
import org.springframework.context.annotation.Scope;

@Configuration
@EnableConfigurationProperties(ArquivoStorageProperties.class)
public class TributosArquivosConfiguration {

    /**
     * Named after ArquivoClientMinio rather than this class, so MinIO trace output appears under
     * that logger category.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ArquivoClientMinio.class);

    @Bean
    @Primary
    public ArquivoClient arquivoClientMinio(final ArquivoStorageProperties properties,
        @Lazy final MinioClient minioClient) {
        return new ArquivoClientMinio(minioClient, properties.getBucketName());
    }

    @Bean
    @Scope(value = "prototype")
    @Primary
    public MinioClient minioClient(final ArquivoStorageProperties properties)
        throws InvalidPortException, InvalidEndpointException {

        // Throws InvalidPortException or InvalidEndpointException for a bad port or host. Behind
        // the lazy proxies, that error appears when a client is first used, not at startup.
        MinioClient minioClient = new MinioClient(properties.getHost(), properties.getPort(), properties.getAccessKeyId(),
            properties.getAccessKeySecret(), properties.getRegion(), properties.getSecure());

        // Boolean.TRUE.equals treats a null enableLog as false, so tracing stays off unless the
        // property is set to true.
        if (Boolean.TRUE.equals(properties.getEnableLog())) {
            // Trace output goes through LOGGER at the configured log level.
            minioClient.traceOn(new LogginOutputStream(LOGGER, properties.getLogLevel()));
        }

        return minioClient;
    }

    @Bean
    @Primary
    public ArquivoTempClient arquivoClientMinioTemp(final ArquivoStorageProperties properties,
        @Lazy final MinioClient minioClient) {
        // Same lazy MinioClient lookup as the main client; only the bucket name differs.
        return new ArquivoTempClientMinio(minioClient, properties.getBucketTempName());
    }

}
