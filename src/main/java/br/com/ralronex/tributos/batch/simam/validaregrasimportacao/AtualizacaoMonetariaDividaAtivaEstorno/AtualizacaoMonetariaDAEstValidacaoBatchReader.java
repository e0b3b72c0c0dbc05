/*
 * Reads the AtualizacaoMonetariaDAEst rows to validate through a JDBC cursor, built once per step
 * execution. It loads the query from a classpath SQL file and fills in the placeholders with the
 * job's entidade and date range. It then maps each row by property name onto the DTO.
 */
package br.com.ralronex.tributos.batch.simam.validaregrasimportacao.AtualizacaoMonetariaDividaAtivaEstorno;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.simam.validacaoimportacao.AtualizacaoMonetariaDAEstValidacaoDTO;
import br.com.ralronex.tributos.util.DateUtils;

import java.time.LocalDate;
import java.util.Date;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.database.JdbcCursorItemReader;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class AtualizacaoMonetariaDAEstValidacaoBatchReader extends JdbcCursorItemReader<AtualizacaoMonetariaDAEstValidacaoDTO> {

	public AtualizacaoMonetariaDAEstValidacaoBatchReader(@Value("#{jobParameters}") Map<String, Object> jobParameters,
														 DataSource dataSource) {
		// The required-keys check guarantees these values are present. Their types must still be
		// Long and Date, or the casts fail while the bean is created.
		Long entidade = (Long) jobParameters.get("entidade");
		LocalDate dataInicial = DateUtils.dateToLocalDate((Date) jobParameters.get("dataInicial"));
		LocalDate dataFinal = DateUtils.dateToLocalDate((Date) jobParameters.get("dataFinal"));
		// Fetches 10000 rows per round trip, in step with the chunk size.
		setFetchSize(10000);
		setName("simamAtualizacaoMonetariaDAEstId");
		setDataSource(dataSource);
		// Disables the default check that the row mapper did not move the ResultSet cursor.
		setVerifyCursorPosition(Boolean.FALSE);
		setRowMapper(new RalronexBeanPropertyRowMapper(AtualizacaoMonetariaDAEstValidacaoDTO.class));

		String sqlBase = FileUtils.readResourceAsString(
				"sql/simam/validacaoarquivo/atualizacaoMonetariaDAEstValidacao.sql");
		// Each placeholder occurrence is replaced by text. The dates become quoted yyyy-MM-dd
		// literals, and entidade becomes its plain digits, such as 7 for entidade 7.
		String sqlComParametros = sqlBase
				.replace(":dataInicial", StringUtils.wrap(dataInicial.toString(), "'"))
				.replace(":dataFinal", StringUtils.wrap(dataFinal.toString(), "'"))
				.replace(":entidade", entidade.toString());

		setSql(sqlComParametros);
	}
}
