/*
 * Persistence for LoteNegativacaoItem. It computes the next per-lote sequence, filters a CPF/CNPJ
 * list against exclusion records, and runs a native update of one column.
 */
package br.com.ralronex.tributos.repository.lotenegativacao;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.lotenegativacao.LoteNegativacaoItem;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * The native update in setNegativacaoById flushes pending changes before it runs but does not
 * clear the persistence context. A LoteNegativacaoItem already loaded in the session keeps its old
 * negativacao value until it is refreshed or reloaded.
 */
public interface LoteNegativacaoItemRepository extends CrudRepository<LoteNegativacaoItem, Long> {

    /**
     * An empty lote gives MAX = NULL, and COALESCE turns that into 1. If the highest existing
     * sequence is 12, the result is 13. Gaps in the numbering are not filled.
     */
    @Query("SELECT COALESCE(MAX(item.sequencia),0) + 1 "
            + "FROM LoteNegativacaoItem item "
            + "WHERE item.lote.id = :idLote ")
    Long getNextItemSequenceByLoteId(Long idLote);

    /**
     * Retorna os CPF/CNPJ da lista informada que possuem exclusão de negativação.
     */
    @Query("SELECT DISTINCT pessoa.cnpjCpf FROM ExclusaoNegativacao exclusao "
            + "WHERE pessoa.cnpjCpf in (:cnpjCpf)\n")
    List<String> findPessoaCpfCnpjComExclusao(@Param("cnpjCpf") List<String> cnpjCpf);

    /**
     * Atualiza somente a coluna {@code negativacao} do item.
     */
    @Modifying(flushAutomatically = true)
    @Query(nativeQuery = true,
           value = "UPDATE TRIBLOTENEGATIVACAOITEM SET negativacao = :idNegativacao WHERE id = :id")
    void setNegativacaoById(@Param("id") Long id, @Param("idNegativacao") Long idNegativacao);
}
