package br.com.ralronex.tributos.service.cenprotms.auth;

/**
 * Provider para criação de instâncias de CenprotMSTokenManager
 */
@FunctionalInterface
public interface CenprotMSTokenManagerProvider {
    
    /**
     * Cria uma nova instância de CenprotMSTokenManager
     * 
     * @return Nova instância de CenprotMSTokenManager
     */
    CenprotMSTokenManager criarTokenManager();
}
