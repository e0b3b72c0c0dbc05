/*
 * Spring Data repository for CadastroRural, looked up or checked by general registration id.
 */
package br.com.ralronex.tributos.repository.rural;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.rural.CadastroRural;

import java.util.Optional;

import org.springframework.stereotype.Repository;

@Repository
public interface CadastroRuralRepository extends CrudRepository<CadastroRural, Long> {
    /**
     * Empty when nothing matches; several matching rows make the derived query throw.
     */
    Optional<CadastroRural> findByCadastroGeral(Long cadastroGeral);

    Boolean existsByTipoCadastroAndCadastroGeral(TipoCadastro tipoCadastro, Long cadastroGeral);
}
