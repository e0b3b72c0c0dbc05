package br.com.ralronex.arquivos.domain.support;

import static java.util.Objects.requireNonNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * Tenant dono de um arquivo; o seu id escolhe o bucket do storage.
 */
@Getter
@EqualsAndHashCode
@ToString
public class Tenant {

    /**
     * Id do tenant
     */
    private final String id;

    private Tenant(final String id) {
        this.id = id;
    }

    /**
     * Cria um {@link Tenant} com o id informado.
     *
     * @param id id do tenant
     * @return o {@link Tenant}
     * @throws NullPointerException caso o id seja nulo
     */
    public static Tenant create(final String id) {
        requireNonNull(id, "O id do tenant n\u00e3o pode ser nulo");
        return new Tenant(id);
    }
}
