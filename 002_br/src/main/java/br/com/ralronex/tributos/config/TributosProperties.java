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
