package br.com.ralronex.core.common.service;

import br.com.ralronex.core.common.dto.EntidadeInfo;

/**
 * The entities (public bodies) of the current tenant; each application implements it over its own
 * tables.
 */
public interface EntidadeService {

    /** Id and name of the main entity. */
    EntidadeInfo findEntidadePrincipal();
}
