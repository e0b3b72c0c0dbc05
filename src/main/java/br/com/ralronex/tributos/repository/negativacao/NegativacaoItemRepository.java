/*
 * Repository for NegativacaoItem entities. It offers a derived lookup of all items by negativacao
 * id, a JPQL constructor projection of observation data, and a paged query that sums item values
 * per debt parcel. Every query in it filters by a single negativacao id.
 */
package br.com.ralronex.tributos.repository.negativacao;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.negativacao.NegativacaoItem;
import br.com.ralronex.tributos.dto.negativacao.DebitosAgrupadosNegativacaoProjection;
import br.com.ralronex.tributos.dto.negativacao.NegativacaoObservacaoDTO;

import org.springframework.data.repository.query.Param;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;

public interface NegativacaoItemRepository extends CrudRepository<NegativacaoItem, Long> {

    List<NegativacaoItem> findAllByNegativacaoId(Long negativacaoId);

    /**
     * LoteNegativacaoItem is joined in theta style through the comma and tied to the item by its
     * shared negativacao. Every lot row of that negativacao therefore pairs with every item, and
     * DISTINCT removes the repeated combinations.
     */
    @Query(
            "SELECT DISTINCT new br.com.ralronex.tributos.dto.negativacao.NegativacaoObservacaoDTO(" +
                    "    lni.lote.id, lni.sequencia, dpt.entidade, dpt.exercicio, dpt.tipoCadastro, dpt.cadastroGeral, dpt.divida, dpt.subDivida) " +
                    "FROM NegativacaoItem ni " +
                    "JOIN ni.debitoParcelaTributo dpt, LoteNegativacaoItem lni " +
                    "WHERE lni.negativacao = ni.negativacao AND ni.negativacao.id = :idNegativacao")
    List<NegativacaoObservacaoDTO> findItensParaObservacao(@Param("idNegativacao") Long idNegativacao);

    /**
     * valorTotal adds the group's sums of principal, interest, fine and correction. For example,
     * two items of one parcel with principal 100 and 50, interest 10 and 5, and the other values 0
     * give a valorTotal of 165.
     */
    @Query("  SELECT deb.id as idDebito, "
            + "         dpt.exercicio as exercicio, "
            + "         dpt.divida as divida, "
            + "         div.descricao as descricaoDivida, "
            + "         dpt.subDivida as subDivida, "
            + "         dpt.parcela as parcela, "
            + "         SUM(ni.valorPrincipal) + "
            + "         SUM(ni.valorJuros) + "
            + "         SUM(ni.valorMulta) + "
            + "         SUM(ni.valorCorrecao) as valorTotal "
            + "    FROM NegativacaoItem ni "
            + "    JOIN ni.debitoParcelaTributo dpt "
            + "    JOIN dpt.debitoParcela dp "
            + "    JOIN dp.debito deb "
            + "    JOIN deb.divida div "
            + "   WHERE ni.negativacao.id = :idNegativacao "
            + "   GROUP BY "
            + "        deb.id, "
            + "        dpt.exercicio, "
            + "        dpt.divida, "
            + "        div.descricao, "
            + "        dpt.subDivida, "
            + "        dpt.parcela"
            )
    Page<DebitosAgrupadosNegativacaoProjection> findAllAgrupadoByNegativacaoId(@Param("idNegativacao") Long idNegativacao, Pageable pageable);
}
