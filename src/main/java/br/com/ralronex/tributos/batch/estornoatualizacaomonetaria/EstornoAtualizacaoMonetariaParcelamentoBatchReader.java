/*
 * Streams the installment debts of one reversal over a JDBC cursor. The SQL comes from a classpath
 * file, and each row maps to DebitosEstornoAtualizacaoDTO by property name. Step scope lets the
 * constructor receive the job parameters of the running execution.
 */
package br.com.ralronex.tributos.batch.estornoatualizacaomonetaria;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.atualizacaomonetariaparcelamento.DebitosEstornoAtualizacaoDTO;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.util.Map;

import javax.sql.DataSource;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.database.JdbcCursorItemReader;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@StepScope
@Component
@Slf4j
public class EstornoAtualizacaoMonetariaParcelamentoBatchReader extends JdbcCursorItemReader<DebitosEstornoAtualizacaoDTO> {

	public EstornoAtualizacaoMonetariaParcelamentoBatchReader(
			@Value("#{jobParameters}") Map<String, Object> jobParameters,
			DataSource dataSource) throws JsonProcessingException {

		// The cast needs a Long parameter. The job validator has already ensured the key is
		// present.
		Long idEstorno = (Long) jobParameters.get("idEstornoAtualizacaoMonetaria");

		String sql = FileUtils.readResourceAsString(
				"br/com/ralronex/tributos/repository/atualizacao-monetaria-parcelamentos/"
						+ "get-debitos-estorno-atualizacao-parcelamento.sql");

		// String.replace puts the id into every occurrence of ":idEstorno" in the SQL text. The
		// statement then runs with no bound parameters.
		sql = sql.replace(":idEstorno", idEstorno.toString());

		// This sets rows per database round trip, independent of the chunk size of 100.
		setFetchSize(1000);
		// The name prefixes the keys this reader saves in the step execution context.
		setName("estornoAtualizacaoMonetariaParcelamento");
		setDataSource(dataSource);
		// This turns off the check that the row mapper left the result set on the row it was
		// given.
		setVerifyCursorPosition(false);
		setRowMapper(new RalronexBeanPropertyRowMapper<>(DebitosEstornoAtualizacaoDTO.class));
		setSql(sql);
	}
}
