package br.com.ralronex.arquivos.properties;

import lombok.Getter;
import lombok.Setter;

import org.slf4j.event.Level;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Configuração do storage de arquivos (servidor MINIO/S3) lida das propriedades {@code ralronex.arquivos.*}.
 */
@Getter
@Setter
@ConfigurationProperties(prefix = "ralronex.arquivos")
public class ArquivoStorageProperties {

    /**
     * Endereço do servidor (host ou URL)
     */
    private String host;

    /**
     * Porta do servidor
     */
    private Integer port = 9000;

    /**
     * Access key
     */
    private String accessKeyId;

    /**
     * Secret key
     */
    private String accessKeySecret;

    /**
     * Região do storage (opcional)
     */
    private String region;

    /**
     * Se a conexão usa HTTPS
     */
    private Boolean secure = Boolean.FALSE;

    /**
     * Padrão do nome do bucket, recebendo o id do tenant (ex.: files-%s); vazio usa oxy-&lt;tenant&gt;-s3
     */
    private String bucketName;

    /**
     * Padrão do nome do bucket dos arquivos temporários, recebendo o id do tenant
     */
    private String bucketTempName;

    /**
     * Liga o trace das requisições HTTP do cliente MINIO no log
     */
    private Boolean enableLog = Boolean.FALSE;

    /**
     * Nível de log do trace
     */
    private Level logLevel = Level.DEBUG;
}
