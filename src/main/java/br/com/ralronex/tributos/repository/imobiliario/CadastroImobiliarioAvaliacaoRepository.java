package br.com.ralronex.tributos.repository.imobiliario;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioAvaliacao;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * Sequencia numbering is per cadastroGeral and takes max plus one, so gaps are not refilled: with
 * 1, 2 and 4 stored, the next is 5.
 */
public interface CadastroImobiliarioAvaliacaoRepository extends CrudRepository<CadastroImobiliarioAvaliacao, Long> {

    /**
     * Returns the next avaliacao sequencia for the given cadastroGeral id
     *
     * @param cadastroGeralId id of the cadastroGeral
     *
     * @return 1 if it's the first or the next sequencia
     */
    @Query(" select coalesce(max(avaliacao.sequencia),0) + 1 "
            + " from CadastroImobiliarioAvaliacao avaliacao"
            + " where avaliacao.cadastroGeral.id = :cadastroGeralId ")
    Long getNextSequenciaByCadastroGeralId(@Param("cadastroGeralId") Long cadastroGeralId);
}
