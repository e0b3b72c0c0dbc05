package br.com.ralronex.arquivos.config;

import br.com.ralronex.arquivos.client.ArquivoClient;
import br.com.ralronex.arquivos.client.minio.ArquivoClientMinio;
import br.com.ralronex.arquivos.properties.ArquivoStorageProperties;
import br.com.ralronex.arquivos.util.LogginOutputStream;

import io.minio.MinioClient;
import io.minio.errors.InvalidEndpointException;
import io.minio.errors.InvalidPortException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;

/** Configuracão de Cliente de Arquivos */
@Configuration
@EnableConfigurationProperties(ArquivoStorageProperties.class)
public class ArquivoClientConfiguration {

    /**
     * Trace output goes under the ArquivoClientMinio logger name.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ArquivoClientMinio.class);

    /**
     * Instancia o cliente do MINIO para ser utilizado pela aplicação.
     *
     * @return Retorna uma instancia do cliente.
     */
    @Bean
    public ArquivoClient arquivoClientMinio(final ArquivoStorageProperties properties, @Lazy final MinioClient minioClient) {
        // @Lazy injects a proxy, so the prototype MinioClient and any endpoint or port error
        // appear only on first use.
        return new ArquivoClientMinio(minioClient, properties.getBucketName());
    }

    /**
     * Configura uma instancia do cliente Java do MINIO, a partir dos dados obtidos do arquivo de configuracão de Arquivo Client.
     *
     * @see ArquivoStorageProperties
     * @return Retorna o cliente Java do MINIO.
     */
    @Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
    @Bean
    public MinioClient minioClient(final ArquivoStorageProperties properties)
            throws InvalidPortException, InvalidEndpointException {

        // A bad host or port makes this constructor throw while the bean is built.
        final MinioClient minioClient = new MinioClient(
                properties.getHost(),
                properties.getPort(),
                properties.getAccessKeyId(),
                properties.getAccessKeySecret(),
                properties.getRegion(),
                properties.getSecure());

        // A null enableLog counts as off.
        if (Boolean.TRUE.equals(properties.getEnableLog()))
            minioClient.traceOn(new LogginOutputStream(LOGGER, properties.getLogLevel()));

        return minioClient;
    }
}
