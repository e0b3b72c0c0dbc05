/*
 * Wires the integration beans as a chain: each scanned Feign client is wrapped, together with one
 * shared AuthenticationClientUnico, into a *ClientUnico, and each of those is then combined with
 * its repository into a *ServiceUnico. The authentication bean is built from its own Feign client,
 * the KeycloakResolver and the live environment. Spring works out the construction order from the
 * method parameters, so no bean method calls another directly and the declaration order here does
 * not matter. PessoaServiceUnico sits on top, taking the city, street and neighbourhood services
 * by their service types.
 */
package br.com.ralronex.tributos.config;

import br.com.ralronex.client.config.ClientFeignConfiguration;
import br.com.ralronex.keycloakmultirealm.resolver.KeycloakResolver;
import br.com.ralronex.tributos.repository.BairroRepository;
import br.com.ralronex.tributos.repository.CidadeRepository;
import br.com.ralronex.tributos.repository.LogradouroRepository;
import br.com.ralronex.tributos.repository.PessoaRepository;
import br.com.ralronex.tributos.security.AuthenticationClientUnico;
import br.com.ralronex.tributos.service.BairroService;
import br.com.ralronex.tributos.service.CidadeService;
import br.com.ralronex.tributos.service.LogradouroService;
import br.com.ralronex.tributos.service.UnidadeFederacaoService;
import br.com.ralronex.tributos.service.unico.BairroClientUnico;
import br.com.ralronex.tributos.service.unico.BairroServiceUnico;
import br.com.ralronex.tributos.service.unico.CidadeClientUnico;
import br.com.ralronex.tributos.service.unico.CidadeServiceUnico;
import br.com.ralronex.tributos.service.unico.LogradouroClientUnico;
import br.com.ralronex.tributos.service.unico.LogradouroServiceUnico;
import br.com.ralronex.tributos.service.unico.PessoaClientUnico;
import br.com.ralronex.tributos.service.unico.PessoaServiceUnico;
import br.com.ralronex.unico.client.AuthenticationClientUnicoFeign;
import br.com.ralronex.unico.client.BairroFeignClient;
import br.com.ralronex.unico.client.CidadeFeignClient;
import br.com.ralronex.unico.client.LogradouroFeignClient;
import br.com.ralronex.unico.client.PessoaFeignClient;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.ConfigurableEnvironment;

/**
 * Every bean here is created only when ralronex.unico.enable is exactly "true". Feign clients are
 * scanned from br.com.ralronex.unico.client and get ClientFeignConfiguration as their default
 * configuration.
 */
@Configuration
@EnableFeignClients(
    basePackages = { "br.com.ralronex.unico.client" },
    defaultConfiguration = ClientFeignConfiguration.class
)
@ConditionalOnProperty(value = "ralronex.unico.enable", havingValue = "true")
public class TributosUnicoConfiguration {


    // The AuthenticationClientUnico parameter is filled with the singleton from
    // authenticationClientUnico below, so this client and the other three *ClientUnico beans share
    // one authentication instance.
    @Bean
    public CidadeClientUnico cidadeClientUnico(final CidadeFeignClient cidadeFeignClient,
                                               final AuthenticationClientUnico authenticationClient) {

        return new CidadeClientUnico(cidadeFeignClient, authenticationClient);
    }

    @Bean
    public BairroClientUnico bairroClientUnico(final BairroFeignClient bairroFeignClient,
                                               final AuthenticationClientUnico authenticationClient) {

        return new BairroClientUnico(bairroFeignClient, authenticationClient);
    }

    @Bean
    public LogradouroClientUnico logradouroClientUnico(final LogradouroFeignClient logradouroFeignClient,
                                                       final AuthenticationClientUnico authenticationClient) {

        return new LogradouroClientUnico(logradouroFeignClient, authenticationClient);
    }

    @Bean
    public PessoaClientUnico pessoaClientUnico(final PessoaFeignClient pessoaFeignClient,
                                               final AuthenticationClientUnico authenticationClient) {

        return new PessoaClientUnico(pessoaFeignClient, authenticationClient);
    }


    // Besides the AuthenticationClientUnicoFeign from the scanned package, this needs a
    // KeycloakResolver bean and the ConfigurableEnvironment. If no KeycloakResolver is present in
    // the context, startup fails whenever the enabling property is true.
    @Bean
    public AuthenticationClientUnico authenticationClientUnico(final AuthenticationClientUnicoFeign authenticationClientUnico,
                                                               final KeycloakResolver keycloakResolver,
                                                               final ConfigurableEnvironment environment) {

        return new AuthenticationClientUnico(authenticationClientUnico, keycloakResolver, environment);
    }

    // Registered under the bean name cidadeService. Unlike the bairro and logradouro services, the
    // client comes first in the constructor, and a UnidadeFederacaoService is passed as well.
    @Bean
    public CidadeServiceUnico cidadeService(final CidadeClientUnico cidadeClientUnico,
                                      final CidadeRepository cidadeRepository,
                                      final UnidadeFederacaoService unidadeFederacaoService) {

        return new CidadeServiceUnico(cidadeClientUnico, cidadeRepository, unidadeFederacaoService);
    }

    @Bean
    public BairroServiceUnico bairroService(final BairroClientUnico bairroClientUnico,
                                            final BairroRepository bairroRepository) {
        // The constructor takes the repository first and the client second, the reverse of this
        // method's parameter order.
        return new BairroServiceUnico(bairroRepository, bairroClientUnico);
    }

    @Bean
    public LogradouroServiceUnico logradouroService(final LogradouroClientUnico logradouroClientUnico,
                                                    final LogradouroRepository logradouroRepository) {

        // Same repository-then-client order as BairroServiceUnico.
        return new LogradouroServiceUnico(logradouroRepository, logradouroClientUnico);
    }

    // Asks for the CidadeService, LogradouroService and BairroService types rather than the Unico
    // classes declared above, so which beans are injected depends on how those types are
    // registered. If several beans match one type with no primary or qualifier, startup fails.
    @Bean
    public PessoaServiceUnico pessoaService(final CidadeService cidadeService,
                                            final LogradouroService logradouroService,
                                            final BairroService bairroService,
                                            final PessoaClientUnico pessoaClientUnico,
                                            final PessoaRepository pessoaRepository) {

        // Here the repository is the first argument, followed by the three services, and the
        // client comes last.
        return new PessoaServiceUnico(pessoaRepository, cidadeService, logradouroService, bairroService, pessoaClientUnico);
    }

}
