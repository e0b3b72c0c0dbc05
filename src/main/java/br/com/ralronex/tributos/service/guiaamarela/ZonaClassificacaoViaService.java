/*
 * Exposes CrudService operations for ZonaClassificacaoVia as a Spring bean, with no extra methods
 * or state.
 */
package br.com.ralronex.tributos.service.guiaamarela;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.guiaamarela.ZonaClassificacaoVia;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class ZonaClassificacaoViaService extends CrudService<ZonaClassificacaoVia, Long> {
}
