/*
 * Declares CidadeServiceImpl, BairroServiceImpl, LogradouroServiceImpl and PessoaServiceImpl as
 * beans, each built by hand with its constructor arguments. Each is registered under its concrete
 * class type and can be injected by that class or by any interface it implements.
 */
package br.com.ralronex.tributos.config;

import br.com.ralronex.tributos.repository.BairroRepository;
import br.com.ralronex.tributos.repository.LogradouroRepository;
import br.com.ralronex.tributos.repository.PessoaRepository;
import br.com.ralronex.tributos.service.impl.BairroServiceImpl;
import br.com.ralronex.tributos.service.impl.CidadeServiceImpl;
import br.com.ralronex.tributos.service.impl.LogradouroServiceImpl;
import br.com.ralronex.tributos.service.impl.PessoaServiceImpl;
import br.com.ralronex.tributos.service.ws.rest.AiseLoginServiceRest;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestTemplate;

/**
 * These services exist only when ralronex.unico.enable is exactly "false". If it is absent or has
 * any other value, they are left out.
 */
@Configuration
@ConditionalOnProperty(value = "ralronex.unico.enable", havingValue = "false")
public class TributosDefaultConfiguration {

    /**
     * The only service here built without dependencies.
     */
    @Bean
    public CidadeServiceImpl cidadeService() {
        return new CidadeServiceImpl();
    }

    @Bean
    public BairroServiceImpl bairroService(BairroRepository bairroRepository) {
        // BairroRepository must exist as a bean whenever this configuration is active, or startup
        // fails.
        return new BairroServiceImpl(bairroRepository);
    }

    @Bean
    public LogradouroServiceImpl logradouroService(LogradouroRepository logradouroRepository) {
        return new LogradouroServiceImpl(logradouroRepository);
    }

    /**
     * Needs PessoaRepository, AiseLoginServiceRest, RestTemplate and TributosProperties beans. If
     * any of them is absent while ralronex.unico.enable is "false", the context fails to start.
     */
    @Bean
    public PessoaServiceImpl pessoaService(
        PessoaRepository pessoaRepository,
        AiseLoginServiceRest aiseLoginServiceRest,
        RestTemplate restTemplate,
        TributosProperties tributosProperties
    ) {
        return new PessoaServiceImpl(pessoaRepository, aiseLoginServiceRest, restTemplate, tributosProperties);
    }

}
