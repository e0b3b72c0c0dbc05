/*
 * Finds the general registrations whose legal representative, under an administrator
 * representative type, has the given CPF/CNPJ.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.RepresentanteLegal;
import br.com.ralronex.tributos.repository.projections.CadastroGeralResponsavelProjection;

import java.util.stream.Stream;

import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface RepresentanteLegalRepository extends CrudRepository<RepresentanteLegal, Long> {

    /**
     * Only representative types with ADMINISTRADOR = 'S' and registrations with EXCLUSAOLOGICA =
     * 'N' qualify, and every row is tagged 'RL' as TIPOVINCULO. The aliases map onto the
     * projection, and ?1 binds cpfCnpj. The returned Stream must be used inside a transaction and
     * then closed.
     */
    @Query(value = "SELECT " +
            "    CG.CADASTROGERAL as cadastroGeral, " +
            "    CG.IDCADASTROGERALISS as idCadastroGeralIss, " +
            "    P.PESSOA as pessoa, " +
            "    CG.TIPOCADASTRO as tipoCadastro, " +
            "    CAST('RL' AS VARCHAR(2)) AS TIPOVINCULO " +
            "FROM " +
            "    TRIBCADASTROGERAL CG JOIN " +
            "    TRIBREPRESENTANTELEGAL RL ON " +
            "    RL.TIPOCADASTRO = CG.TIPOCADASTRO " +
            "    AND RL.CADASTROGERAL = CG.CADASTROGERAL JOIN " +
            "    TRIBTIPOREPRESENTANTE TR ON " +
            "    TR.TIPOREPRESENTANTE = RL.TIPOREPRESENTANTE " +
            "    AND TR.ADMINISTRADOR = 'S' JOIN " +
            "    PESSOA P ON " +
            "    P.PESSOA = RL.PESSOA " +
            "WHERE " +
            "    P.CNPJ_CPF = ?1 " +
            "    AND CG.EXCLUSAOLOGICA = 'N' " +
            "", nativeQuery = true)
    Stream<CadastroGeralResponsavelProjection> findResponsavel(String cpfCnpj);
}
