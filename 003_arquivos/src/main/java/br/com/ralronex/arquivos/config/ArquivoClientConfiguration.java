/*
 * Wires the MinIO-backed ArquivoClient into Spring. A MinioClient is built from the host, port,
 * credentials, region and secure flag in ArquivoStorageProperties and then handed to
 * ArquivoClientMinio.
 */
package br.com.ralronex.arquivos.config;

import static org.springframework.beans.factory.config.ConfigurableBeanFactory.SCOPE_PROTOTYPE;

import br.com.ralronex.arquivos.client.ArquivoClient;
import br.com.ralronex.arquivos.client.minio.ArquivoClientMinio;
import br.com.ralronex.arquivos.properties.ArquivoStorageProperties;

import io.minio.MinioClient;
import io.minio.errors.InvalidEndpointException;
import io.minio.errors.InvalidPortException;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;

@Configuration
@EnableConfigurationProperties(ArquivoStorageProperties.class)
public class ArquivoClientConfiguration {

    @Bean
    public ArquivoClient arquivoClientMinio(@Lazy MinioClient minioClient) {
        return new ArquivoClientMinio(minioClient);
    }

    /**
     * Prototype scope means each resolution of this bean constructs a new MinioClient.
     */
    @Scope(SCOPE_PROTOTYPE)
    @Bean
    public MinioClient minioClient(ArquivoStorageProperties properties) throws InvalidPortException, InvalidEndpointException {
        return new MinioClient(properties.getHost(),
            properties.getPort(),
            properties.getAccessKeyId(),
            properties.getAccessKeySecret(),
            properties.getRegion(),
            properties.getSecure());
    }
}
