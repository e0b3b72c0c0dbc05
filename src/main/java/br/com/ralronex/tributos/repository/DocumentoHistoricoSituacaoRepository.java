package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.DocumentoHistoricoSituacao;

/**
 * Repositório {@link DocumentoHistoricoSituacao}.
 */
public interface DocumentoHistoricoSituacaoRepository extends CrudRepository<DocumentoHistoricoSituacao, Long> {

}
