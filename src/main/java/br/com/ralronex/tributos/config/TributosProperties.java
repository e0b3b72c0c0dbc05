package br.com.ralronex.tributos.config;

import br.com.ralronex.tributos.utils.TenantUtils;

import lombok.Data;
import lombok.Setter;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties(prefix = "tributos")
public class TributosProperties {

    /**
     * Requires multitenant.enabled to be defined. Any value other than "true", ignoring case,
     * gives false.
     */
    @Value("#{new Boolean('${multitenant.enabled}')}")
    private Boolean multiTenant;

    private AiseProperties aise = new AiseProperties();

    /**
     * Base URLs of the environment's own services (tributos.atributos-ambiente-service.*): this
     * API's public base, used in the links sent to AISE, and the report server's.
     */
    private AtributosAmbienteServiceProperties atributosAmbienteService = new AtributosAmbienteServiceProperties();

    @Data
    public static class AtributosAmbienteServiceProperties {
        private String tributosBaseUrl;
        private String reportServerBaseUrl;
    }

    /**
     * Cadastro search (tributos.search.*): how long ElasticSearch is bypassed after a failure
     * (SearchEngineSelector) and the word_similarity threshold of the PostgreSQL fallback
     * (CadastroDatabaseSearchService).
     */
    private SearchProperties search = new SearchProperties();

    @Data
    public static class SearchProperties {
        private ElasticsearchProperties elasticsearch = new ElasticsearchProperties();
        private DatabaseProperties database = new DatabaseProperties();
    }

    @Data
    public static class ElasticsearchProperties {
        /** 0 leaves the circuit-breaker closed. */
        private long cooldownSeconds;
    }

    @Data
    public static class DatabaseProperties {
        private Double similarityThreshold;
    }

    /**
     * Signed print links of /api/impressao (tributos.impressao.*, ImpressaoTokenService): the HMAC
     * key and the minimum validity of a link in seconds.
     */
    private ImpressaoProperties impressao = new ImpressaoProperties();

    @Data
    public static class ImpressaoProperties {
        private String hmacSecret;
        private Long tokenValidadeSegundos;
    }

    /**
     * Key of the HMAC that SimulacaoParcelamentoDTO puts on a simulation and checks when the
     * parcelamento is made (tributos.parcelamento.hmac-secret).
     */
    private ParcelamentoProperties parcelamento = new ParcelamentoProperties();

    @Data
    public static class ParcelamentoProperties {
        private String hmacSecret;
    }

    /**
     * Inner, non-static class so the getters can read the outer multiTenant flag. Only setters are
     * generated, so callers read values through the getWs methods.
     */
    @Setter
    public class AiseProperties {
        private String baseUrl;
        private String username;
        private String password;
        private String externalUrl;

        /**
         * In multi tenant mode, values come from TenantUtils and the bound fields are ignored.
         * multiTenant must be set, or unboxing it throws NullPointerException.
         */
        public String getWsBaseUrl() {
            if (TributosProperties.this.multiTenant) {
                return TenantUtils.getAiseWsBaseUrl();
            }
            return baseUrl;
        }

        public String getWsUsername() {
            if (TributosProperties.this.multiTenant) {
                return TenantUtils.getAiseWsUserName();
            }
            return username;
        }

        public String getWsPassword() {
            if (TributosProperties.this.multiTenant) {
                return TenantUtils.getAiseWsPassword();
            }
            return password;
        }

        public String getWsExternalUrl() {
            if (TributosProperties.this.multiTenant) {
                return TenantUtils.getAiseWsExternalUrl();
            }
            return externalUrl;
        }
    }

}
