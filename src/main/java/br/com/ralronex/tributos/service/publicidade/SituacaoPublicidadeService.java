/*
 * Handles SituacaoPublicidade entities with Long ids entirely through the inherited CrudService
 * and adds no members.
 */
package br.com.ralronex.tributos.service.publicidade;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.publicidade.SituacaoPublicidade;

import org.springframework.stereotype.Service;

@Service
public class SituacaoPublicidadeService extends CrudService<SituacaoPublicidade, Long> {
}
