package br.com.ralronex.core.common.service;

import br.com.ralronex.core.common.dto.RegistroDTO;

/**
 * Checks the product registration (licence) of a module.
 */
public interface ValidaRegistroService {

    /** True when the module and product name have a valid registration. */
    Boolean isValid(String modulo, String nome);

    /** True when the registration is sound and not expired. */
    Boolean isValid(RegistroDTO registro);
}
