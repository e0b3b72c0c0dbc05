/*
 * Lists the boletos generated for one lote item as view DTOs.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.tributos.domain.geracaoboletocarne.LoteGeracaoBoletoGerado;
import br.com.ralronex.tributos.dto.LoteGeracaoBoletoGeradoViewDTO;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface LoteGeracaoBoletoGeradoRepository extends JpaRepository<LoteGeracaoBoletoGerado, Long> {

    /**
     * Both ids must match, so an item id from another lote gives an empty list. The paths to
     * boleto and formaPagamento are implicit inner joins, so a row missing either one is not
     * returned.
     */
    @Query("SELECT new br.com.ralronex.tributos.dto.LoteGeracaoBoletoGeradoViewDTO(g.id, g.boleto.id, g.boleto.bloqueto, " +
            "g.boleto.exercicioBloqueto, g.boleto.nossoNumero, g.boleto.dataVencimento, g.formaPagamento.descricao) " +
            "FROM LoteGeracaoBoletoGerado g WHERE g.loteItem.id = :itemId AND g.loteItem.lote.id = :loteId")
    List<LoteGeracaoBoletoGeradoViewDTO> findByItemIdAndLoteId(@Param("itemId") Long itemId, @Param("loteId") Long loteId);

}
