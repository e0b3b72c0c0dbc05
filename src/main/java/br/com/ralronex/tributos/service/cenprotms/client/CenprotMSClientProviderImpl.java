/*
 * Spring component that returns a new, unconfigured CenprotMSClient on each call; callers must run
 * configurar before using it.
 */
package br.com.ralronex.tributos.service.cenprotms.client;

import org.springframework.stereotype.Component;

@Component
public class CenprotMSClientProviderImpl implements CenprotMSClientProvider {

    @Override
    public CenprotMSClient criarCliente() {
        return new CenprotMSClient();
    }
}
