/*
 * Returns one aggregated summary row for a LoteCib from a native query. The row holds the lote's
 * own columns plus item counts by situacao, mapped by alias onto LoteCibResumoProjection getters.
 * The aliases must match the projection's property names for the values to arrive.
 */
package br.com.ralronex.tributos.repository.lotecib;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.lotecib.LoteCib;
import br.com.ralronex.tributos.dto.lotecib.LoteCibResumoProjection;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface LoteCibRepository extends CrudRepository<LoteCib, Long> {

    /**
     * The LEFT JOIN keeps a lote that has no items. COUNT(item.id) is then 0 because COUNT skips
     * nulls. Each CASE has no ELSE, so it yields NULL for other situations and counts only its
     * own. For example, items APTO, APTO, ENVIADO give qtdeItens 3, qtdeAptos 2, qtdeEnviados 1,
     * and 0 for the rest. An item in a situacao outside these four counts only toward qtdeItens.
     * An unknown idLote produces no row, so the method returns null.
     */
    @Query(
            nativeQuery = true,
            value = """
            SELECT
                lote.id                AS id,
                lote.filtro             AS filtro,
                lote.datasimulacao      AS dataSimulacao,
                lote.usuariosimulacao   AS usuarioSimulacao,
                lote.dataexclusao       AS dataExclusao,
                lote.usuarioexclusao    AS usuarioExclusao,
                lote.situacao           AS situacao,
                lote.dataenvio          AS dataEnvio,
                lote.usuarioenvio       AS usuarioEnvio,
                COUNT(item.id)                                              AS qtdeItens,
                COUNT(CASE WHEN item.situacao = 'APTO' THEN 1 END)          AS qtdeAptos,
                COUNT(CASE WHEN item.situacao = 'PENDENTE' THEN 1 END)      AS qtdePendentes,
                COUNT(CASE WHEN item.situacao = 'ENVIADO' THEN 1 END)       AS qtdeEnviados,
                COUNT(CASE WHEN item.situacao = 'ERRO_ENVIO' THEN 1 END)    AS qtdeErroEnvio
            FROM TRIBLOTECIB lote
            LEFT JOIN TRIBLOTECIBITEM item ON item.lote = lote.id
            WHERE lote.id = :idLote
            GROUP BY
                lote.id, lote.filtro, lote.datasimulacao, lote.usuariosimulacao,
                lote.dataexclusao, lote.usuarioexclusao, lote.situacao,
                lote.dataenvio, lote.usuarioenvio
            """
    )
    LoteCibResumoProjection findResumoById(@Param("idLote") Long idLote);
}
