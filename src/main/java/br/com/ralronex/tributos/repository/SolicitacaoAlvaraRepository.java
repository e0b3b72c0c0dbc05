/*
 * Spring Data repository for SolicitacaoAlvara with one JPQL query that fetches only an id, not
 * the entity.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.SolicitacaoAlvara;

import java.util.Optional;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface SolicitacaoAlvaraRepository extends CrudRepository<SolicitacaoAlvara, Long> {

    /**
     * Both the frontage street id and the property register must match. An empty Optional means no
     * such request, and more than one match makes the query fail.
     */
    @Query("select sa.id from SolicitacaoAlvara sa where sa.idLogradouroTestada = :idLogradouroTestada  and sa.cadastroGeralImobiliario = :cadastroGeral")
    Optional<Long> getSolicitacaoByLogradouroTestadaAndCadastroGeral(@Param(value = "idLogradouroTestada") Long idLogradouroTestada, @Param(value = "cadastroGeral") Long cadastroGeral);


}
