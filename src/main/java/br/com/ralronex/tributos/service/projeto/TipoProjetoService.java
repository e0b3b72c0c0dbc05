/*
 * Read-only service for project types keyed by Long, using only inherited ReadOnlyService
 * behaviour.
 */
package br.com.ralronex.tributos.service.projeto;

import br.com.ralronex.core.service.support.ReadOnlyService;
import br.com.ralronex.tributos.domain.projeto.TipoProjeto;

import org.springframework.stereotype.Service;

@Service
public class TipoProjetoService extends ReadOnlyService<TipoProjeto, Long> {
}
