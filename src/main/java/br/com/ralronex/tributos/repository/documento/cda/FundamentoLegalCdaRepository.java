/*
 * CRUD repository for FundamentoLegalCda keyed by Long, used to find an entidade's default active
 * fundamento and to keep one default per entidade.
 */
package br.com.ralronex.tributos.repository.documento.cda;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.documento.cda.FundamentoLegalCda;

import java.util.Optional;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface FundamentoLegalCdaRepository extends CrudRepository<FundamentoLegalCda, Long> {

    Optional<FundamentoLegalCda> findByEntidade_IdAndPadraoAndAtivo(Long idEntidade, Boolean padrao, Boolean ativo);

    /**
     * Sets padrao to false on every other default fundamento of the entidade, leaving only id as
     * default. The pending changes are flushed first, and the persistence context is cleared
     * afterwards so loaded entities do not keep old padrao values.
     */
    @Modifying(clearAutomatically = true, flushAutomatically = true)
    @Query("update FundamentoLegalCda f set f.padrao = false " +
           "where f.entidade.id = :idEntidade and f.padrao = true and f.id <> :id")
    void desmarcarPadraoDosDemais(@Param("idEntidade") Long idEntidade, @Param("id") Long id);
}
