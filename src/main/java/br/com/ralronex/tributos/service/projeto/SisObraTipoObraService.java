/*
 * Read-only service for SisObra work-type records keyed by Long, using only inherited
 * ReadOnlyService behaviour.
 */
package br.com.ralronex.tributos.service.projeto;

import br.com.ralronex.core.service.support.ReadOnlyService;
import br.com.ralronex.tributos.domain.projeto.SisObraTipoObra;

import org.springframework.stereotype.Service;

@Service
public class SisObraTipoObraService extends ReadOnlyService<SisObraTipoObra, Long> {
}
