package br.com.ralronex.tributos.service.cenprotms.auth;

import org.springframework.stereotype.Component;

/**
 * Implementação padrão do provider de CenprotMSTokenManager
 * 
 * Responsável por criar novas instâncias de CenprotMSTokenManager
 */
@Component
public class CenprotMSTokenManagerProviderImpl implements CenprotMSTokenManagerProvider {

    @Override
    public CenprotMSTokenManager criarTokenManager() {
        // A fresh manager on every call means no token is shared between callers.
        return new CenprotMSTokenManager();
    }
}
