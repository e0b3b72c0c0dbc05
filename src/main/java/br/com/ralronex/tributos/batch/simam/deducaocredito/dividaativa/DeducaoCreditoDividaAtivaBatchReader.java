/*
 * Streams the rows of the deduction query through a JDBC cursor and maps each one to
 * DeducaoCreditoDividaAtivaConsultaDTO for the processor. The constructor loads the SQL template
 * from the classpath, replaces its named placeholders with literal text taken from the job
 * parameters, and hands the finished SQL to setSqlWithTotalTracking.
 */
package br.com.ralronex.tributos.batch.simam.deducaocredito.dividaativa;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.batch.TotalItemsJdbcCursorItemReader;
import br.com.ralronex.tributos.dto.simam.DeducaoCreditoDividaAtivaConsultaDTO;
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
public class DeducaoCreditoDividaAtivaBatchReader extends TotalItemsJdbcCursorItemReader<DeducaoCreditoDividaAtivaConsultaDTO> {

	public DeducaoCreditoDividaAtivaBatchReader(@Value("#{jobParameters}") Map<String, Object> jobParameters,
																							DataSource dataSource) {

		// String.valueOf turns a missing parameter into the text null, which numerico lets through
		// unchanged.
		String entidade = String.valueOf(jobParameters.get("entidade"));
		String exercicio = String.valueOf(jobParameters.get("exercicio"));
		// The values are cast directly, so dataInicial and dataFinal must be stored as Date job
		// parameters.
		LocalDate dataInicial = DateUtils.dateToLocalDate((Date) jobParameters.get("dataInicial"));
		LocalDate dataFinal = DateUtils.dateToLocalDate((Date) jobParameters.get("dataFinal"));

		this.setFetchSize(10000);
		this.setName("simamDeducaoCreditoDividaAtivaId");
		this.setDataSource(dataSource);
		this.setVerifyCursorPosition(Boolean.FALSE);
		this.setRowMapper(new RalronexBeanPropertyRowMapper<>(DeducaoCreditoDividaAtivaConsultaDTO.class));

		String sql = FileUtils.readResourceAsString("sql/simam/deducaoCreditoDividaAtivaBatch.sql");
		// LocalDate.toString gives the yyyy-MM-dd form, and the code wraps it in single quotes to
		// make an SQL string literal.
		sql = sql.replace(":dataInicial", "'" + dataInicial.toString() + "'");
		sql = sql.replace(":dataFinal", "'" + dataFinal.toString() + "'");
		sql = sql.replace(":entidade", numerico(entidade));
		sql = sql.replace(":exercicio", numerico(exercicio));

		this.setSqlWithTotalTracking(sql);
	}

	/**
	 * Accepts only an optional minus sign followed by digits, or the text null, and returns it as
	 * is. Anything else, such as 12a, throws IllegalArgumentException before the query is built.
	 */
	private static String numerico(String valor) {
		if (!"null".equals(valor) && !valor.matches("-?\\d+")) {
			throw new IllegalArgumentException("Parâmetro numérico inválido: " + valor);
		}
		return valor;
	}

}
