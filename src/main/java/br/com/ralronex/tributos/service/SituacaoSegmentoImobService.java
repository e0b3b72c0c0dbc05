/*
 * Spring service bean whose operations on SituacaoSegmentoImob, keyed by Long, all come from
 * CrudService.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.SituacaoSegmentoImob;

import org.springframework.stereotype.Service;

@Service
public class SituacaoSegmentoImobService extends CrudService<SituacaoSegmentoImob, Long> {

}
