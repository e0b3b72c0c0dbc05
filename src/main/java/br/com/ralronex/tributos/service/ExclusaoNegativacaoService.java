/*
 * Provides the inherited CrudService operations for ExclusaoNegativacao entities with Long
 * identifiers and adds no extra logic.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.ExclusaoNegativacao;

import org.springframework.stereotype.Service;

@Service
public class ExclusaoNegativacaoService extends CrudService<ExclusaoNegativacao, Long> {
}
