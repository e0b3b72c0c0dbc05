/*
 * Repository for Imobiliaria entities, with derived lookups by the owning pessoa and by pessoa
 * name, plus a JPQL check for linked cadastros.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Imobiliaria;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface ImobiliariaRepository extends CrudRepository<Imobiliaria, Long> {

    List<Imobiliaria> findByPessoaIdAndCadastroGeralExclusaoLogicaFalse(Long id);

    List<Imobiliaria> findByPessoaNome(String nomePessoa);

    /**
     * The inner join on cadastros yields one row per linked cadastro, so an imobiliaria with none,
     * or an unknown id, counts 0 and gives 'false', while two links count 2 and give 'true'.
     */
    @Query("select case" +
            "         when count(imobiliaria) > 0 then 'true'" +
            "         else 'false'" +
            "       end " +
            "from Imobiliaria imobiliaria " +
            "join imobiliaria.cadastros cadastros " +
            "where imobiliaria.id = :id")
    Boolean hasCadastroVinculado(@Param("id") Long id);

}
