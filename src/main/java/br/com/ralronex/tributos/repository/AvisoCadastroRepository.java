/*
 * Repository for AvisoCadastro notices that lists the active notices of a given TipoCadastro.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.AvisoCadastro;
import br.com.ralronex.tributos.domain.TipoCadastro;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface AvisoCadastroRepository extends CrudRepository<AvisoCadastro, Long> {

    /**
     * Keeps only rows with status = true. DESC applies to dataAlteracao alone, so the order is
     * dataCriacao ascending and then dataAlteracao descending.
     */
    @Query(value = "SELECT a FROM AvisoCadastro a WHERE a.tipoCadastro = :tipoCadastro AND a.status = true ORDER BY a.dataCriacao, a.dataAlteracao DESC")
    List<AvisoCadastro> findByTipoCadastroLista(@Param("tipoCadastro") TipoCadastro tipoCadastro);
}
