/*
 * Repository for IntegracaoCartorioDeclaracao entities that combines JpaRepository operations with
 * JpaSpecificationExecutor, so callers can filter and page with Specification predicates.
 */
package br.com.ralronex.tributos.repository.integracaocartorio;

import br.com.ralronex.tributos.domain.integracaocartorio.IntegracaoCartorioDeclaracao;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.stereotype.Repository;

@Repository
public interface IntegracaoCartorioDeclaracaoRepository extends JpaRepository<IntegracaoCartorioDeclaracao, Long>, JpaSpecificationExecutor<IntegracaoCartorioDeclaracao> {

}
