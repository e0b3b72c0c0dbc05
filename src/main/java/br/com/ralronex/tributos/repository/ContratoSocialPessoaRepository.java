/*
 * Spring Data repository for contract-social-person records; its one custom query finds the
 * cadastros for which a person, identified by CNPJ or CPF, is marked responsible in the latest
 * social contract.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.mobiliario.ContratoSocialPessoa;
import br.com.ralronex.tributos.repository.projections.CadastroGeralResponsavelProjection;

import java.util.stream.Stream;

import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface ContratoSocialPessoaRepository extends CrudRepository<ContratoSocialPessoa, Long> {

    /**
     * The subquery keeps only the highest SEQUENCIA per (TIPOCADASTRO, CADASTROGERAL), so if a
     * cadastro has contracts 1 and 3, only people of contract 3 count. Those people must also have
     * RESPONSAVEL = 'S' and a CNPJ_CPF equal to the cnpjCpf argument (?1). Column aliases match
     * the projection's property names, and tipoVinculo is always the constant 'SR'.
     */
    @Query(
            nativeQuery = true,
            value = "SELECT" +
                    "     CG.CADASTROGERAL as cadastroGeral," +
                    "     CG.IDCADASTROGERALISS as idCadastroGeralIss," +
                    "     P.PESSOA as pessoa," +
                    "     CG.TIPOCADASTRO as tipoCadastro," +
                    "     CAST('SR' AS VARCHAR(2)) AS tipoVinculo " +
                    "FROM " +
                    "    TRIBCADASTROGERAL CG " +
                    "    JOIN (" +
                    "        SELECT" +
                    "            MAX( SEQUENCIA ) AS SEQUENCIA," +
                    "            TIPOCADASTRO," +
                    "            CADASTROGERAL" +
                    "        FROM" +
                    "            TRIBCONTRATOSOCIAL" +
                    "        GROUP BY" +
                    "            TIPOCADASTRO," +
                    "            CADASTROGERAL" +
                    "    ) CS ON" +
                    "    CS.TIPOCADASTRO = CG.TIPOCADASTRO" +
                    "    AND CS.CADASTROGERAL = CG.CADASTROGERAL" +
                    "    JOIN TRIBCONTRATOSOCIALPESSOA CSS ON" +
                    "    CSS.TIPOCADASTRO = CS.TIPOCADASTRO" +
                    "    AND CSS.CADASTROGERAL = CS.CADASTROGERAL" +
                    "    AND CSS.SEQUENCIA = CS.SEQUENCIA" +
                    "    AND CSS.RESPONSAVEL = 'S'" +
                    "    JOIN PESSOA P ON" +
                    "    P.PESSOA = CSS.PESSOA WHERE P.CNPJ_CPF = ?1"
    )
    Stream<CadastroGeralResponsavelProjection> findResponsavel(String cnpjCpf);

}
