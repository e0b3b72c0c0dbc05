/*
 * Builds one summary row for a LoteNegativacao from a native query. The row has the lote's audit
 * columns, the negotiation convenio description, item and negativação counts, and two monetary
 * totals, mapped by alias onto LoteNegativacaoResumoProjection. It declares no other queries.
 */
package br.com.ralronex.tributos.repository.lotenegativacao;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.lotenegativacao.LoteNegativacao;
import br.com.ralronex.tributos.dto.lotenegativacao.LoteNegativacaoResumoProjection;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface LoteNegativacaoRepository extends CrudRepository<LoteNegativacao, Long> {

    /**
     * Joining items, then details, then negativação items repeats each lote row once per joined
     * combination. That is why both counts use DISTINCT. COUNT(DISTINCT item.negativacao) ignores
     * items with no negativacao: two items with negativacao 5 and NULL give 1. Each SUM adds the
     * four value columns per row, and a row where any of them is NULL adds nothing. Example:
     * details 100+10+5+0 and 50+0+0+0 give valorTotalLote 165. valorTotalNegativacoes only counts
     * ni rows that match both the item's negativacao and the detail's iddebitoparcelareceita.
     * COALESCE reports 0 when nothing joins. A missing convenio leaves its description NULL, and
     * an unknown idLote returns null.
     */
    @Query(
        nativeQuery = true,
        value = """
        SELECT
            lote.id                          AS id,
            lote.filtro                      AS filtro,
            lote.datasimulacao               AS dataSimulacao,
            lote.usuariosimulacao            AS usuarioSimulacao,
            lote.datageracaonegativacao      AS dataGeracaoNegativacao,
            lote.usuariogeracaonegativacao   AS usuarioGeracaoNegativacao,
            lote.dataregistronegativacao     AS dataRegistroNegativacao,
            lote.usuarioregistronegativacao  AS usuarioRegistroNegativacao,
            lote.dataexclusaoregistro        AS dataExclusaoRegistroNegativacao,
            lote.usuarioexclusaoregistro     AS usuarioExclusaoRegistroNegativacao,
            lote.dataexclusaolote            AS dataExclusaoLote,
            lote.usuarioexclusaolote         AS usuarioExclusaoLote,
            lote.situacao                    AS situacao,
            lote.convenionegativacao         AS idConvenioNegativacao,
            conv.descricao                   AS convenioNegativacao,
            COUNT(DISTINCT item.id)          AS qtdeRegistros,
            COUNT(DISTINCT item.negativacao) AS qtdeNegativacoes,
            COALESCE(SUM(det.valorprincipal + det.valorjuros + det.valormulta + det.valorcorrecao), 0) AS valorTotalLote,
            COALESCE(SUM(ni.valorprincipal  + ni.valorjuros  + ni.valormulta  + ni.valorcorrecao),  0) AS valorTotalNegativacoes
        FROM TRIBLOTENEGATIVACAO lote
        LEFT JOIN TRIBCONVENIONEGATIVACAO conv ON conv.id = lote.convenionegativacao
        LEFT JOIN TRIBLOTENEGATIVACAOITEM item ON item.lote = lote.id
        LEFT JOIN TRIBLOTENEGATIVACAOITEMDETALHE det ON det.itemlote = item.id
        LEFT JOIN TRIBNEGATIVACAOITEM ni
            ON ni.negativacao = item.negativacao
            AND ni.iddebitoparcelareceita = det.iddebitoparcelareceita
        WHERE lote.id = :idLote
        GROUP BY
            lote.id, lote.filtro, lote.datasimulacao, lote.usuariosimulacao,
            lote.datageracaonegativacao, lote.usuariogeracaonegativacao,
            lote.dataregistronegativacao, lote.usuarioregistronegativacao,
            lote.dataexclusaoregistro, lote.usuarioexclusaoregistro,
            lote.dataexclusaolote, lote.usuarioexclusaolote,
            lote.situacao, lote.convenionegativacao, conv.descricao
        """
    )
    LoteNegativacaoResumoProjection findResumoById(@Param("idLote") Long idLote);
}
