/*
 * Spring Data repository for Entidade, mostly native queries that read the principal entity,
 * flagged by ENTIDADEPRINCIPAL = 'S', along with its state description and formatted address.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Entidade;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface EntidadeRepository extends CrudRepository<Entidade, Long> {

    /**
     * A native query on the flag column; more than one flagged row makes the single-result call
     * throw.
     */
    @Query(value = " SELECT * FROM ENTIDADE WHERE ENTIDADEPRINCIPAL = 'S'", nativeQuery = true)
    Entidade findByEntidadeprincipal();

    /**
     * Uses the mapped principal boolean instead of the flag column and sorts by name.
     */
    @Query("select e from Entidade e where e.principal = true order by nome")
    List<Entidade> findEntidadesPrincipais();

    /**
     * The outer join yields null when no federation unit matches both the fixed PAIS value and the
     * entity's state.
     */
    @Query(value = " SELECT UF.DESCRICAO FROM ENTIDADE E LEFT OUTER JOIN UNIDADEFEDERACAO UF ON UF.PAIS = 32 AND UF.UNIDADEFEDERACAO = E.UNIDADEFEDERACAO WHERE E.ENTIDADEPRINCIPAL = 'S'", nativeQuery = true)
    String findDescricaoUfEntidadeprincipal();

    /**
     * Builds one address string: street type, a space, the street name, a comma, then the number,
     * or S/N when the number is null. Example: type Rua, name Central and a null number give "Rua
     * Central, S/N". In standard SQL a null street name makes the whole concatenation null.
     */
    @Query(value = " SELECT coalesce(tl.descricao, '') || ' ' " +
                            "|| l.descricao || ', ' || " +
                            "coalesce(e.numero, 'S/N') as endereco " +
                            "FROM ENTIDADE E  " +
                            "LEFT OUTER JOIN logradouro L ON E.cidade = L.cidade and e.logradouro = l.logradouro  " +
                            "left join tipologradouro tl on l.tipologradouro = tl.tipologradouro  " +
                            "WHERE E.ENTIDADEPRINCIPAL = 'S'", nativeQuery = true)
    String findEnderecoEntidadePrincipal();
}
