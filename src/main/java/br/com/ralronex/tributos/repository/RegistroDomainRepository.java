/*
 * Looks up the Registro row that is currently in force for a module and name.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Registro;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface RegistroDomainRepository extends CrudRepository<Registro, Long> {
    /**
     * The correlated subquery keeps only the row with the latest validade for the same modulo and
     * nome. If no row matches, the method returns null; if two rows share the latest validade,
     * Spring Data throws for a non-unique result.
     */
    @Query(
            value = "Select r.* from Registro r where r.modulo = :modulo and  r.nome = :nome and r.validade =  (Select Max(re.validade) from registro re  " +
                    "where r.modulo = re.modulo and r.nome = re.nome)",
            nativeQuery = true
    )
    Registro loadLastRegistro(@Param("modulo") String modulo, @Param("nome") String nome);
}
