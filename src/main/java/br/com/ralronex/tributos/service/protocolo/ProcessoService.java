/*
 * Exposes Processo entities, keyed by the composite ProcessoId, through the inherited
 * ReadOnlyService with no members of its own.
 */
package br.com.ralronex.tributos.service.protocolo;

import br.com.ralronex.core.service.support.ReadOnlyService;
import br.com.ralronex.tributos.domain.protocolo.Processo;
import br.com.ralronex.tributos.domain.protocolo.ProcessoId;

import org.springframework.stereotype.Service;

@Service
public class ProcessoService extends ReadOnlyService<Processo, ProcessoId> {
}
