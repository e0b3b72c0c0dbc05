/*
 * Queries contrato social participants with native SQL. Both queries treat the row with the
 * highest SEQUENCIA per TIPOCADASTRO and CADASTROGERAL as the current contract. One query finds
 * the cadastros for which a given CNPJ/CPF is responsible. The other lists every participant of a
 * cadastro's current contract.
 */
package br.com.ralronex.tributos.repository.mobiliario;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.mobiliario.ContratoSocialPessoa;
import br.com.ralronex.tributos.repository.projections.CadastroGeralResponsavelProjection;

import java.util.List;
import java.util.stream.Stream;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface ContratoSocialPessoaRepository extends CrudRepository<ContratoSocialPessoa, Long> {

	/**
	 * Yields one row per non-deleted cadastro where the person with cnpjCpf is marked RESPONSAVEL
	 * 'S' in that cadastro's highest-sequence contract. Responsibility in older contracts does not
	 * count. tipoVinculo is always the constant 'SR'. Spring Data requires the Stream to be
	 * consumed inside an open transaction and then closed.
	 */
	@Query(value = "SELECT "
					+ "    CG.CADASTROGERAL as cadastroGeral, "
					+ "    CG.IDCADASTROGERALISS as idCadastroGeralIss, "
					+ "    P.PESSOA as pessoa, "
					+ "    CG.TIPOCADASTRO as tipoCadastro, "
					+ "    CAST('SR' AS VARCHAR(2)) AS tipoVinculo "
					+ "FROM TRIBCADASTROGERAL CG "
					+ "JOIN ( "
					+ "       SELECT "
					+ "            MAX( SEQUENCIA ) AS SEQUENCIA, "
					+ "            TIPOCADASTRO, "
					+ "            CADASTROGERAL "
					+ "        FROM "
					+ "            TRIBCONTRATOSOCIAL "
					+ "        GROUP BY "
					+ "            TIPOCADASTRO, "
					+ "            CADASTROGERAL "
					+ "    ) CS ON "
					+ "    CS.TIPOCADASTRO = CG.TIPOCADASTRO "
					+ "    AND CS.CADASTROGERAL = CG.CADASTROGERAL "
					+ "JOIN TRIBCONTRATOSOCIALPESSOA CSS ON "
					+ "    CSS.TIPOCADASTRO = CS.TIPOCADASTRO "
					+ "    AND CSS.CADASTROGERAL = CS.CADASTROGERAL "
					+ "    AND CSS.SEQUENCIA = CS.SEQUENCIA "
					+ "    AND CSS.RESPONSAVEL = 'S' "
					+ "JOIN PESSOA P ON "
					+ "    P.PESSOA = CSS.PESSOA "
					+ "WHERE P.CNPJ_CPF = ?1   "
					+ "AND CG.EXCLUSAOLOGICA = 'N' ", nativeQuery = true)
	Stream<CadastroGeralResponsavelProjection> findResponsavel(String cnpjCpf);

	/**
	 * pes.* lets the columns map straight onto ContratoSocialPessoa. The correlated subquery
	 * limits the rows to the maximum sequence. A cadastro with no contract yields an empty list.
	 */
	@Query(value = " select pes.* "
					+ " from tribcontratosocialpessoa pes "
					+ "  inner join tribcontratosocial ultimo on ultimo.tipocadastro = pes.tipocadastro "
					+ "                                     and ultimo.cadastrogeral = pes.cadastrogeral "
					+ "                                     and ultimo.sequencia     = pes.sequencia "
					+ " where pes.tipocadastro = :tipoCadastro "
					+ " and   pes.cadastrogeral = :cadastroGeral "
					+ " and   pes.sequencia = (select max(sequencia) "
					+ "                           from tribcontratosocial contrato "
					+ "                           where contrato.tipocadastro = ultimo.tipocadastro "
					+ "                           and   contrato.cadastrogeral = ultimo.cadastrogeral) ", nativeQuery = true)
	List<ContratoSocialPessoa> findParticipantesUltimoContrato(@Param("tipoCadastro") Long tipoCadastro, @Param("cadastroGeral") Long cadastroGeral);
}
