package br.com.ralronex.arquivos.domain.request;

import static java.util.Objects.requireNonNull;

import br.com.ralronex.arquivos.domain.support.Modulo;
import br.com.ralronex.arquivos.domain.support.Tenant;

import java.util.UUID;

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
     * {@link Modulo} em que o arquivo está
     */
    private final Modulo modulo;

    /**
     * Id do arquivo a ser removido
     */
    private final UUID id;

    /**
     * Private, so every instance passes through the null checks in create.
     */
    private ArquivoRemocaoRequest(final Tenant tenant, final Modulo modulo, final UUID id) {
        this.tenant = tenant;
        this.modulo = modulo;
        this.id = id;
    }

    /**
     * Cria uma instancia de {@link ArquivoRemocaoRequest}
     *
     * @param tenant {@link Tenant}
     * @param modulo {@link Modulo}
     * @param id     {@link UUID}
     * @throws NullPointerException Caso o tenant, modulo ou id sejam nulos
     * @return Uma {@link ArquivoRemocaoRequest}
     */
    public static ArquivoRemocaoRequest create(final Tenant tenant, final Modulo modulo, final UUID id) {
        // Tenant and modulo select the bucket and id is the object key, so none may be null.
        // Unlike the find request, removal carries no expiry.
        requireNonNull(tenant, "O tenant n\u00e3o pode ser nulo na remo\u00e7\u00e3o de um arquivo");
        requireNonNull(modulo, "O m\u00f3dulo n\u00e3o pode ser nulo na remo\u00e7\u00e3o de um arquivo");
        requireNonNull(id, "O id n\u00e3o pode ser nulo na remo\u00e7\u00e3o de um arquivo");
        return new ArquivoRemocaoRequest(tenant, modulo, id);
    }
}
