package br.com.ralronex.core.common.repository;

import br.com.ralronex.core.common.dto.RegistroDTO;

/**
 * Storage of product registrations (licences); each application implements it over its own table.
 *
 * @param <T> the application's registration entity
 */
public interface RegistroRepository<T> {

    /** The latest registration of the module and product name. */
    RegistroDTO loadLastRegistro(String modulo, String nome);

    T save(RegistroDTO registro);
}
