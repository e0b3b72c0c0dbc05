/*
 * Spring Data repository for TipoCadastroAba whose one JPQL query lists the tabs of a given
 * TipoCadastro that have disponivelOxy set and are visible or mandatory, sorted by ordem
 * ascending.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoCadastroAba;

import org.springframework.data.repository.query.Param;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface TipoCadastroAbaRepository extends CrudRepository<TipoCadastroAba, Long> {

    /**
     * A hidden tab is still returned when obrigatorio is true, because visivel and obrigatorio are
     * combined with OR.
     */
    @Query("SELECT a FROM TipoCadastroAba a "
            + " WHERE a.tipoCadastro = :tipoCadastro "
            + " AND a.disponivelOxy = true "
            + " AND (a.visivel = true OR a.obrigatorio = true) "
            + " ORDER BY a.ordem ASC")
    List<TipoCadastroAba> findDisponivelByTipoCadastro(@Param("tipoCadastro") TipoCadastro tipoCadastro);
}
