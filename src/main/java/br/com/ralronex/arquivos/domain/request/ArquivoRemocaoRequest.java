package br.com.ralronex.arquivos.domain.request;

import static java.util.Objects.requireNonNull;

import br.com.ralronex.arquivos.domain.support.Tenant;

import lombok.Data;

/**
 * Classe responsável por receber o request de remoção de um arquivo
 */
@Data
public class ArquivoRemocaoRequest {

    /**
     * Tenant do Arquivo
     */
    private final Tenant tenant;

    /**
     * Caminho completo (chave) do arquivo a ser removido
     */
    private final String fullPath;

    /**
     * Private, so every instance passes through the null checks in create.
     */
    private ArquivoRemocaoRequest(final Tenant tenant, final String fullPath) {
        this.tenant = tenant;
        this.fullPath = fullPath;
    }

    /**
     * Cria uma instancia de {@link ArquivoRemocaoRequest}
     *
     * @param tenant   {@link Tenant}
     * @param fullPath caminho completo do arquivo no storage
     * @throws NullPointerException Caso o tenant ou o fullPath sejam nulos
     * @return Uma {@link ArquivoRemocaoRequest}
     */
    public static ArquivoRemocaoRequest create(final Tenant tenant, final String fullPath) {
        // Tenant selects the bucket and fullPath is the object key, so neither may be null.
        // Unlike the find request, removal carries no expiry.
        requireNonNull(tenant, "O tenant n\u00e3o pode ser nulo na remo\u00e7\u00e3o de um arquivo");
        requireNonNull(fullPath, "O caminho n\u00e3o pode ser nulo na remo\u00e7\u00e3o de um arquivo");
        return new ArquivoRemocaoRequest(tenant, fullPath);
    }
}
