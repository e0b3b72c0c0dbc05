/*
 * Repository for AtualizaItensParcelasCdaHistorico runs, looked up by execution id, by lote, or by
 * a documento the run touched.
 */
package br.com.ralronex.tributos.repository.documento.cda;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.documento.cda.AtualizaItensParcelasCdaHistorico;

import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface AtualizaItensParcelasCdaHistoricoRepository extends CrudRepository<AtualizaItensParcelasCdaHistorico, Long> {

    Optional<AtualizaItensParcelasCdaHistorico> findByExecutionId(Long executionId);

    /**
     * Derived query that pages a lote's runs by id descending, then by start date descending.
     */
    Page<AtualizaItensParcelasCdaHistorico> findByIdLoteOrderByIdDescDataInicioDesc(Long idLote, Pageable pageable);

    /**
     * A run matches in two ways: an ocorrencia links it to idDocumento, or its comma-separated
     * idsDocumentos holds the id as a whole entry. With spaces removed and commas added at both
     * ends, '5, 12,30' becomes ',5,12,30,', which matches '%,12,%' for id 12 but would not match
     * id 2.
     */
    @Query("select h from AtualizaItensParcelasCdaHistorico h " +
           "where exists (" +
           "  select 1 from AtualizaItensParcelasCdaOcorrencia o " +
           "  where o.historico = h and o.idDocumento = :idDocumento" +
           ") or concat(',', replace(h.idsDocumentos, ' ', ''), ',') like concat('%,', cast(:idDocumento as string), ',%') " +
           "order by h.dataInicio desc")
    Page<AtualizaItensParcelasCdaHistorico> findByIdDocumentoPageable(@Param("idDocumento") Long idDocumento, Pageable pageable);
}
