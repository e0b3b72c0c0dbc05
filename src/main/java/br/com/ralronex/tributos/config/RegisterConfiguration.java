/*
 * Picks the ValidaRegistroService implementation from the
 * ralronex.portal-contribuinte.valida-registro property. The value "false" yields the accept-all
 * stub. The value "true", or an unset property, yields ValidaRegistroServiceImpl, built from the
 * entity service, the registro repository, the license REST client, the DTO converter and the
 * license URL.
 */
package br.com.ralronex.tributos.config;

import br.com.ralronex.core.common.dto.RegistroDTO;
import br.com.ralronex.core.common.license.rest.LicenseClientRest;
import br.com.ralronex.core.common.service.EntidadeService;
import br.com.ralronex.core.common.service.ValidaRegistroService;
import br.com.ralronex.tributos.dto.converter.RegistroDTOConverter;
import br.com.ralronex.tributos.repository.RegistroDomainRepository;
import br.com.ralronex.tributos.service.impl.ValidaRegistroServiceImpl;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class RegisterConfiguration {

    /**
     * Created only when ralronex.portal-contribuinte.valida-registro is exactly "false". Every
     * registration is then accepted.
     */
    @Bean
    @ConditionalOnProperty(name = "ralronex.portal-contribuinte.valida-registro", havingValue = "false")
    public ValidaRegistroService validaRegistroServiceDev() {
        return new ValidaRegistroServiceStub();
    }

    /**
     * Chosen when the property is "true" or absent. Spring compares havingValue without regard to
     * case, so "TRUE" also matches. A value such as "yes" matches neither this bean nor the stub,
     * and then no ValidaRegistroService bean is created.
     */
    @Bean
    @ConditionalOnProperty(name = "ralronex.portal-contribuinte.valida-registro", havingValue = "true", matchIfMissing = true)
    public ValidaRegistroService validaRegistroService(
        EntidadeService entidadeService,
        RegistroDomainRepository registroRepository,
        LicenseClientRest licenseClientRest,
        RegistroDTOConverter registroDTOConverter,
        @Value("${ralronex.licenca.url:}") String urlBlueMix
    ) {
        // An unset ralronex.licenca.url arrives here as an empty string.
        return new ValidaRegistroServiceImpl(
            entidadeService,
            registroRepository,
            licenseClientRest,
            registroDTOConverter,
            urlBlueMix
        );
    }

    /**
     * Both isValid overloads ignore their arguments, null included, and return Boolean.TRUE
     * without consulting the repository or the license service.
     */
    public static class ValidaRegistroServiceStub implements ValidaRegistroService{

        @Override
        public Boolean isValid(String modulo, String nome) {
            return Boolean.TRUE;
        }

        @Override
        public Boolean isValid(RegistroDTO registro) {
            return Boolean.TRUE;
        }

    }
}
