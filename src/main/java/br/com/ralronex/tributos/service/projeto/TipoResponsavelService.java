/*
 * Exposes TipoResponsavel entities with Long ids through the inherited ReadOnlyService and adds no
 * members of its own.
 */
package br.com.ralronex.tributos.service.projeto;

import br.com.ralronex.core.service.support.ReadOnlyService;
import br.com.ralronex.tributos.domain.projeto.TipoResponsavel;

import org.springframework.stereotype.Service;

@Service
public class TipoResponsavelService extends ReadOnlyService<TipoResponsavel, Long> {
}
