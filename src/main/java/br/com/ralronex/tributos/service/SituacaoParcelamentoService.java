/*
 * Spring service bean whose operations on SituacaoParcelamento, keyed by Long, all come from
 * CrudService.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.SituacaoParcelamento;

import org.springframework.stereotype.Service;

@Service
public class SituacaoParcelamentoService extends CrudService<SituacaoParcelamento, Long> {
}
