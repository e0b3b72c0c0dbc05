/*
 * CRUD repository for AtualizaItensParcelasCdaOcorrencia keyed by Long. Its derived query pages
 * the ocorrencias of one historico id, with size and sort taken from the Pageable.
 */
package br.com.ralronex.tributos.repository.documento.cda;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.documento.cda.AtualizaItensParcelasCdaOcorrencia;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface AtualizaItensParcelasCdaOcorrenciaRepository extends CrudRepository<AtualizaItensParcelasCdaOcorrencia, Long> {
    Page<AtualizaItensParcelasCdaOcorrencia> findByHistoricoId(Long historicoId, Pageable pageable);
}
