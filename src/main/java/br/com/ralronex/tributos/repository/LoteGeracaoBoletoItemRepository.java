/*
 * Reads and checks the items of a boleto-generation lote; the native-SQL methods come from
 * LoteGeracaoBoletoItemCustomRepository.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.geracaoboletocarne.LoteGeracaoBoletoItem;
import br.com.ralronex.tributos.dto.LoteGeracaoBoletoItemViewDTO;
import br.com.ralronex.tributos.enums.SituacaoGeracaoBoleto;

import java.util.Collection;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * Spring Data attaches LoteGeracaoBoletoItemCustomRepositoryImpl to the custom interface through
 * its Impl suffix.
 */
@Repository
public interface LoteGeracaoBoletoItemRepository extends CrudRepository<LoteGeracaoBoletoItem, Long>,
        LoteGeracaoBoletoItemCustomRepository {

    /**
     * Pages the item view DTOs for one lote. The i.parcela paths are inner joins, so items without
     * a parcela are left out.
     */
    @Query("SELECT new br.com.ralronex.tributos.dto.LoteGeracaoBoletoItemViewDTO(i.id, i.situacao, i.parcela.id.exercicio, i.parcela.id.tipoCadastro, " +
            "i.parcela.id.cadastroGeral, i.parcela.id.divida, i.parcela.id.subDivida, i.parcela.id.parcela, i.message) FROM LoteGeracaoBoletoItem i " +
            "WHERE i.lote.id = :loteId")
    Page<LoteGeracaoBoletoItemViewDTO> findByLoteId(@Param("loteId") Long loteId, Pageable pageable);

    /**
     * Returns true as soon as any item of the lote has one of the listed situations.
     */
    boolean existsByLoteIdAndSituacaoIn(Long loteId, Collection<SituacaoGeracaoBoleto> situacoes);

    /**
     * A false result means every item of the lote has one of the given situations, or the lote has
     * no items.
     */
    boolean existsByLoteIdAndSituacaoNotIn(Long loteId, Collection<SituacaoGeracaoBoleto> situacoes);
}
