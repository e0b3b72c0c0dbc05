/*
 * Spring service for ObraIntervencao entities keyed by ObraIntervencaoId; it adds nothing, so all
 * its behaviour comes from ReadOnlyService.
 */
package br.com.ralronex.tributos.service.contribuicaomelhoria;

import br.com.ralronex.core.service.support.ReadOnlyService;
import br.com.ralronex.tributos.domain.contribuicaomelhoria.ObraIntervencao;
import br.com.ralronex.tributos.domain.contribuicaomelhoria.id.ObraIntervencaoId;

import org.springframework.stereotype.Service;

@Service
public class ObraIntervencaoService extends ReadOnlyService<ObraIntervencao, ObraIntervencaoId> {
}
