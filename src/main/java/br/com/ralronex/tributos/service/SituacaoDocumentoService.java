/*
 * Exposes the generic CrudService operations for SituacaoDocumento entities with Long ids, adding
 * nothing.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.SituacaoDocumento;

import org.springframework.stereotype.Service;

@Service
public class SituacaoDocumentoService extends CrudService<SituacaoDocumento, Long> {
}
