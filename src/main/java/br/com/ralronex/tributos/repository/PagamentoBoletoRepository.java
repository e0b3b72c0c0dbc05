/*
 * Finds boleto payments either for a whole payment lot or for a single boleto.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.PagamentoBoleto;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface PagamentoBoletoRepository extends CrudRepository<PagamentoBoleto, Long> {

    /**
     * The lot is identified by its three-part id, and results list the newest boletos first,
     * sorted by boleto exercise and then boleto number, both descending.
     */
    @Query("select pagboleto from PagamentoBoleto pagboleto " +
            "join pagboleto.pagamento pagamento " +
            "join pagamento.lote lote " +
            "where lote.id.entidade = :entidade " +
            "and lote.id.exercicio = :exercicioLote " +
            "and lote.id.lote = :lote " +
            "order by pagboleto.boleto.exercicioBloqueto desc, " +
            "pagboleto.boleto.bloqueto desc")
    List<PagamentoBoleto> getBoletoPagamentoByLote(@Param("entidade") Long entidade, @Param("exercicioLote") Long exercicioLote, @Param("lote") Long lote);

    /**
     * The underscores walk the property paths boleto.id and pagamento.dataPagamento, giving a
     * boleto's payments oldest first.
     */
    List<PagamentoBoleto> findByBoleto_IdOrderByPagamento_DataPagamentoAsc(Long boletoId);
}
