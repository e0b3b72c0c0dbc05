/*
 * Step-scoped JDBC cursor reader that streams the negativations of one lot as DTOs. Its
 * constructor reads the lot id and integration type from the job parameters and loads the query
 * from a classpath SQL file. When the cursor opens, it binds three positional parameters: the lot
 * id, a pending situation name and an error situation name chosen by the integration type.
 */
package br.com.ralronex.tributos.batch.lotenegativacao.integracaonegativacao;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.lotenegativacao.IntegracaoNegativacaoDTO;
import br.com.ralronex.tributos.enums.integracaonegativacao.TipoIntegracaoNegativacao;
import br.com.ralronex.tributos.enums.negativacao.SituacaoNegativacao;

import java.util.Map;

import javax.sql.DataSource;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.database.JdbcCursorItemReader;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class IntegracaoNegativacaoBatchReader extends JdbcCursorItemReader<IntegracaoNegativacaoDTO> {

	private static final String SQL_FIND_NEGATIVACOES = "br/com/ralronex/tributos/repository/lotenegativacao/find-negativacoes-lote-negativacao.sql";		
	
	private static final int PARAMETRO_ID_LOTE = 1;
	private static final int PARAMETRO_SITUACAO_PENDENTE = 2;
	private static final int PARAMETRO_SITUACAO_ERRO = 3;
	
	public IntegracaoNegativacaoBatchReader(
				@Value("#{jobParameters}") Map<String, Object> jobParameters,
				DataSource dataSource) {
		// Rows come from the driver 500 at a time; the name prefixes the keys this reader saves in
		// the execution context.
		setFetchSize(500);
		setName("integracaoNegativacaoReader");
		setDataSource(dataSource);
		setRowMapper(new RalronexBeanPropertyRowMapper<>(IntegracaoNegativacaoDTO.class));

		// The id is unboxed only inside the setter when the cursor opens, so a null idLote fails
		// there rather than here.
		Long idLote = (Long) jobParameters.get("idLote");
		TipoIntegracaoNegativacao tipoIntegracao = 
				TipoIntegracaoNegativacao.valueOf((String)jobParameters.get("tipoIntegracao"));
		
		String sql = FileUtils.readResourceAsString(SQL_FIND_NEGATIVACOES);
		setSql(sql);
		setPreparedStatementSetter(ps -> {
			ps.setLong(PARAMETRO_ID_LOTE, idLote);
			ps.setString(PARAMETRO_SITUACAO_PENDENTE, situacaoPendente(tipoIntegracao));
			ps.setString(PARAMETRO_SITUACAO_ERRO, situacaoErro(tipoIntegracao));
		});
	}
	
	/**
	 * An inclusion binds GERADA as pending and ERRO_REGISTRO as error; every other type binds
	 * REGISTRADA and ERRO_EXCLUSAO.
	 */
	private String situacaoPendente(TipoIntegracaoNegativacao tipoIntegracao) {
		return tipoIntegracao.isInclusao() ? SituacaoNegativacao.GERADA.name() : SituacaoNegativacao.REGISTRADA.name();
	}
	
	private String situacaoErro(TipoIntegracaoNegativacao tipoIntegracao) {
		return tipoIntegracao.isInclusao() ? SituacaoNegativacao.ERRO_REGISTRO.name() 
				: SituacaoNegativacao.ERRO_EXCLUSAO.name();
	}
}
