/*
 * CRUD repository for Caucao records with lookups by alvara number, by entidade plus caucao
 * number, and by linked cadastro. It also supplies the next caucao number within an entidade.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Caucao;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface CaucaoRepository extends CrudRepository<Caucao, Long> {

    Caucao findByNumeroAlvara(String numeroAlvara);

    /**
     * Matches the entidade id together with the caucao number, so one entidade's numbering is
     * separate from another's.
     */
    Caucao findByEntidadeIdAndCaucao(Long id, Long caucao);

    /**
     * Returns the next caucao number rather than the current maximum; coalesce makes an entidade
     * with no caucoes yield 0 + 1 = 1, and an entidade whose highest is 7 yields 8.
     */
    @Query("SELECT coalesce(max(c.caucao),0) + 1 FROM Caucao c WHERE c.entidade.id = :entidade")
    Long findMaxCaucaoByEntidadeId(@Param("entidade") Long id);

    /**
     * Reaches caucoes through the CadastroImobiliarioCaucao link rows whose cadastroGeral id
     * matches, so a caucao appears once per matching link.
     */
    @Query("select c from Caucao c join CadastroImobiliarioCaucao cic on c.id = cic.caucao.id " +
            "where cic.cadastroGeral.id = :idCadastro")
    List<Caucao> findByIdCadastro(@Param("idCadastro") Long id);
}
