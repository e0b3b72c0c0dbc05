/*
 * Builds a step-scoped JDBC cursor reader that loads a SQL resource, fills its entity, year and
 * date placeholders with values from the job parameters by plain text substitution, and maps each
 * row onto a consultation DTO by bean property names. All configuration happens in the
 * constructor, so each step execution builds a new reader.
 */
package br.com.ralronex.tributos.batch.simam.atualizacaomonetariada;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.batch.TotalItemsJdbcCursorItemReader;
import br.com.ralronex.tributos.dto.simam.AtualizacaoMonetariaCreditoDAConsultaDTO;
import br.com.ralronex.tributos.util.DateUtils;

import java.time.LocalDate;
import java.util.Date;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class AtualizacaoMonetariaCreditoDABatchReader extends TotalItemsJdbcCursorItemReader<AtualizacaoMonetariaCreditoDAConsultaDTO> {

	@SuppressWarnings("unchecked")
	public AtualizacaoMonetariaCreditoDABatchReader(@Value("#{jobParameters}") Map<String, Object> jobParameters, DataSource dataSource) {
		// The date parameters must be java.util.Date values, because a parameter of any other type
		// fails this cast.
		LocalDate dataInicial = DateUtils.dateToLocalDate((Date) jobParameters.get("dataInicial"));
		LocalDate dataFinal = DateUtils.dateToLocalDate((Date) jobParameters.get("dataFinal"));
		String entidade = valorNumerico(jobParameters.get("entidade"));
		String exercicio = valorNumerico(jobParameters.get("exercicio"));
		
		this.setFetchSize(10000);
		this.setName("simamAtualizacaoMonetariaId");
		this.setDataSource(dataSource);
		// Turns off the base reader's check that the row mapper left the result set cursor where
		// it found it.
		this.setVerifyCursorPosition(false);
		this.setRowMapper(new RalronexBeanPropertyRowMapper<AtualizacaoMonetariaCreditoDAConsultaDTO>(
				AtualizacaoMonetariaCreditoDAConsultaDTO.class));
		
		String sqlLancamentos = FileUtils.readResourceAsString("sql/simam/atualizacaoMonetariaDABatch.sql");
		// String.replace swaps every literal occurrence of the placeholder text, so each use of a
		// placeholder in the SQL receives the same value.
		sqlLancamentos = sqlLancamentos.replace(":entidade", entidade);
		sqlLancamentos = sqlLancamentos.replace(":exercicio", exercicio);
		// Dates go in as ISO year-month-day text wrapped in single quotes, while the numeric
		// values are inserted bare.
		sqlLancamentos = sqlLancamentos.replace(":dataInicial", String.format("'%s'", dataInicial));
		sqlLancamentos = sqlLancamentos.replace(":dataFinal", String.format("'%s'", dataFinal));
		this.setSqlWithTotalTracking(sqlLancamentos);
	}

	/**
	 * Normalizes a numeric parameter by parsing it as a long, which drops surrounding blanks and
	 * leading zeros, so " 007 " becomes "7". A null or non-numeric value throws
	 * NumberFormatException.
	 */
	private static String valorNumerico(Object valor) {
		return String.valueOf(Long.parseLong(String.valueOf(valor).trim()));
	}

}
