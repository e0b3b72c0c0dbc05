/*
 * Spring Boot binds the properties under db to one nested Module per field, so
 * db.contabilidade.schema lands in contabilidade.schema. DBConfigPropertyReader publishes keys in
 * this same db.<module>.<key> form, and a DbConfigPostProcessor receives this object to adjust it.
 */
package br.com.ralronex.core.config;

import lombok.Getter;
import lombok.Setter;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Database user, schema, platform and driver of each module whose tables this application reads
 * (settings db.&lt;module&gt;.*).
 */
@Getter
@Setter
@ConfigurationProperties(prefix = "db")
public class DBConfigProperties {

    /**
     * Stays true unless a db setting overrides it.
     */
    private Boolean unicoEnabled = Boolean.TRUE;
    /**
     * Each module starts as an empty Module, so an unconfigured module reads as null fields rather
     * than a null Module.
     */
    private Module unico = new Module();
    private Module aise = new Module();
    private Module smt = new Module();
    private Module compras = new Module();
    private Module contabilidade = new Module();
    private Module protocolo = new Module();
    private Module eloarquivo = new Module();
    private Module integracaoiss = new Module();
    private Module custos = new Module();
    private Module folhaPagamento = new Module();
    private Module orcamento = new Module();

    /** Connection settings of one module. */
    @Getter
    @Setter
    public static class Module {
        private String user;
        private String schema;
        private String platform;
        private String driverClassName;
    }
}
