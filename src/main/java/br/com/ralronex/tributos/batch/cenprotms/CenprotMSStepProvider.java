/*
 * Holds one CENPROTMS client and one token manager, built by the two injected provider beans, and
 * hands them to step components through getters. inicializar must run before the getters return
 * anything but null, and limpar sets both back to null. With no scope annotation the bean is a
 * singleton, so every step that uses it shares and overwrites the same two fields.
 */
package br.com.ralronex.tributos.batch.cenprotms;

import br.com.ralronex.tributos.service.cenprotms.auth.CenprotMSTokenManager;
import br.com.ralronex.tributos.service.cenprotms.auth.CenprotMSTokenManagerProvider;
import br.com.ralronex.tributos.service.cenprotms.client.CenprotMSClient;
import br.com.ralronex.tributos.service.cenprotms.client.CenprotMSClientProvider;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

/**
 * Provedor de componentes CENPROTMS para uso em steps do Spring Batch
 */
@Component
@RequiredArgsConstructor
@Slf4j
public class CenprotMSStepProvider {

    private final CenprotMSClientProvider clientProvider;
    private final CenprotMSTokenManagerProvider tokenManagerProvider;

    @Getter
    private CenprotMSClient client;
    @Getter
    private CenprotMSTokenManager tokenManager;

    /**
     * Inicializa os componentes CENPROTMS para o step atual
     */
    public void inicializar() {
        log.info("Inicializando componentes CENPROTMS para o step");

        // Each call replaces any earlier pair with newly created objects.
        this.client = clientProvider.criarCliente();
        this.tokenManager = tokenManagerProvider.criarTokenManager();

        log.info("Componentes CENPROTMS inicializados com sucesso");
    }

    /**
     * Limpa os componentes CENPROTMS do step atual
     */
    public void limpar() {
        log.info("Limpando componentes CENPROTMS do step");

        this.client = null;
        this.tokenManager = null;
    }
}
