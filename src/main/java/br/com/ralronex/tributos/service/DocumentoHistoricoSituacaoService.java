/*
 * Exposes the inherited CrudService operations for DocumentoHistoricoSituacao entities with Long
 * keys and adds no behavior of its own.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.DocumentoHistoricoSituacao;

import org.springframework.stereotype.Service;

@Service
public class DocumentoHistoricoSituacaoService extends CrudService<DocumentoHistoricoSituacao, Long> {

}
