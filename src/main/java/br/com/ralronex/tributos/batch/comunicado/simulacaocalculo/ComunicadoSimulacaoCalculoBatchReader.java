/*
 * Pages through one calculation's cadastros with a JPQL query. Each row carries the cadastro's
 * type, codes, pessoa and the sum of its resultados values. The query is assembled once in the
 * constructor from the job parameters. An optional clause leaves out cadastros already covered by
 * a valid comunicado.
 */
package br.com.ralronex.tributos.batch.comunicado.simulacaocalculo;

import br.com.ralronex.tributos.domain.ComunicadoId;
import br.com.ralronex.tributos.dto.BooleanSimNao;
import br.com.ralronex.tributos.dto.ComunicadoSimulacaoCalculoDTO;

import java.time.LocalDate;
import java.util.Map;

import javax.persistence.EntityManagerFactory;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.database.JpaPagingItemReader;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class ComunicadoSimulacaoCalculoBatchReader extends JpaPagingItemReader<ComunicadoSimulacaoCalculoDTO> {

	private static final String ID_CALCULO = "idCalculo";

	/**
	 * The constructor expression must match a ComunicadoSimulacaoCalculoDTO constructor in
	 * argument order and types. The inner join on resultados drops cadastros that have no
	 * resultados.
	 */
	private static final String SELECT = " select new br.com.ralronex.tributos.dto.ComunicadoSimulacaoCalculoDTO( " +
			"calc.id as calculoId, " +
			"tcg.tipoCadastro, " +
			"tcg.cadastroGeral, " +
			"tcg.id, " +
			"tcg.pessoa, " +
			"p.nome as nomePessoa, " +
			"sum(res.valor) as valor" +
			")" +
			" from Calculo calc" +
			" join calc.cadastros calcad" +
			" join calcad.resultados res" +
			" left join calcad.cadastro tcg" +
			" left join tcg.pessoa p" +
			" where calc.id = :idConsulta"; 
	
	/**
	 * Leaves out cadastros that already belong to another Comunicado whose dataValidade is on or
	 * after dataReferencia. This run's own Comunicado is left out, so the cadastros the writer adds
	 * to it do not drop rows out of the query and shift the next page's offset.
	 */
	private static final String ANDVALIDACAODUPLICADO =	" and not exists ( select 1 from Comunicado tc join tc.cadastros tcc"
						+ " join tcc.cadastroGeral tcg2 where tcg.id = tcg2.id and tc.dataValidade >= :dataReferencia and tc.id <> :idComunicado)";
	
	/**
	 * The GROUP BY lists every selected column except the summed valor. Ordering by tcg.id keeps
	 * the row order stable across pages, because the paging reader reruns the query with a growing
	 * offset.
	 */
	private static final String SQLGROUPBY = " group by calc.id, tcg.tipoCadastro, tcg.cadastroGeral, tcg.id, tcg.pessoa, p.nome order by tcg.id";
	
	public ComunicadoSimulacaoCalculoBatchReader(
			@Value("#{jobParameters}") Map<String, Object> jobParameters,
			EntityManagerFactory entityManagerFactory
			) {
		final Long idConsulta = (Long) jobParameters.get(ID_CALCULO);
		
		this.setPageSize(500);
		// The name is the prefix under which the reader stores its position in the execution
		// context.
		this.setName(ID_CALCULO);
		this.setEntityManagerFactory(entityManagerFactory);
		
		final BooleanSimNao validacaoComunicadoDuplicado = BooleanSimNao.fromValue((String) jobParameters.get("VALIDACOMUNICADODUPLICADO"));

		var sql = new StringBuilder(SELECT);
		Map<String, Object> params;
		
		// Only SIM adds the duplicate filter and its two extra parameters; any other value runs
		// the base query.
		if (BooleanSimNao.SIM.equals(validacaoComunicadoDuplicado)) {
			sql.append(ANDVALIDACAODUPLICADO);
			// LocalDate.now() is taken once, when the step-scoped bean is built, so every page
			// uses the same reference date. Map.of throws on a null value, so every parameter used
			// here must be present.
			params = Map.of("idConsulta", idConsulta, "dataReferencia", LocalDate.now(),
					"idComunicado", ComunicadoId.of((Long) jobParameters.get("entidade"),
							(Long) jobParameters.get("exercicioComunicado"), (Long) jobParameters.get("idComunicado")));
		} else {
			// Without the filter, only idConsulta is bound, because the query then has no other
			// named parameters.
			params = Map.of("idConsulta", idConsulta);
		}

		sql.append(SQLGROUPBY);

		this.setQueryString(sql.toString());

		this.setParameterValues(params);
	}

}
