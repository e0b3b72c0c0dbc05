/*
 * Repository for IntegracaoCartorioImportacao entities, with a lookup by import hash.
 */
package br.com.ralronex.tributos.repository.integracaocartorio;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.integracaocartorio.IntegracaoCartorioImportacao;

import java.util.Optional;

import org.springframework.stereotype.Repository;

@Repository
public interface IntegracaoCartorioImportacaoRepository extends CrudRepository<IntegracaoCartorioImportacao, Long> {
    /**
     * Derived query on hashImportacao; an empty Optional means no stored import has that hash.
     */
    Optional<IntegracaoCartorioImportacao> findByHashImportacao(String hashImportacao);
}
