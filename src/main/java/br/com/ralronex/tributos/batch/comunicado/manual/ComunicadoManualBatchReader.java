/*
 * Streams the rows for manual comunicado generation through a JDBC cursor and builds the query
 * once per step from job parameters. The query template is loaded from a resource chosen by
 * comunicado type. It is then filled with the filter and, for ROCADA, the owner link, and it can
 * be narrowed to cadastros that have no still-valid comunicado. Rows map by bean property onto
 * ComunicadoDebitoConsultaDTO.
 */
package br.com.ralronex.tributos.batch.comunicado.manual;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.BooleanSimNao;
import br.com.ralronex.tributos.dto.ComunicadoDebitoConsultaDTO;
import br.com.ralronex.tributos.enums.comunicado.TipoComunicadoGeracaoManual;
import br.com.ralronex.tributos.service.comunicado.GerarComunicadoManualService;

import java.time.LocalDate;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.database.JdbcCursorItemReader;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class ComunicadoManualBatchReader extends JdbcCursorItemReader<ComunicadoDebitoConsultaDTO> {

	/**
	 * Keeps only cadastros that have no comunicado record with the same tipocadastro and
	 * cadastrogeral whose validity date is on or after :dataReferencia. The clause refers to
	 * TRIBCADASTROGERAL, so the loaded query must have that table in scope and must end inside a
	 * WHERE clause.
	 */
	private final String ANDVALIDACAODUPLICADO = 
			" and not exists ( "
					+ "                           select t.cadastrogeral "
					+ " from tribcomunicadocadastro t "
					+ " join tribcomunicado tc on t.exercicio = tc.exercicio and t.entidade = tc.entidade and t.idcomunicado = tc.idcomunicado "
					+ " where t.tipocadastro = TRIBCADASTROGERAL.tipocadastro "
					+ " and t.cadastrogeral = TRIBCADASTROGERAL.cadastrogeral "
					+ " and tc.datavalidade >= :dataReferencia ) ";

    
    /**
     * Step scope injects the whole job parameter map for each step execution, so each run builds
     * its own query.
     */
    public ComunicadoManualBatchReader(
                                           @Value("#{jobParameters}") Map<String, Object> jobParameters
                                         , DataSource dataSource
                                         , GerarComunicadoManualService gerarComunicadoManualService) {
        setFetchSize(1000);
        setName("comunicadoManualId");
        setDataSource(dataSource);
        // Turns off the reader's check that the row mapper left the cursor where it found it.
        setVerifyCursorPosition(false);
        setRowMapper(new RalronexBeanPropertyRowMapper(ComunicadoDebitoConsultaDTO.class));
        setSql(getSqlFinal(jobParameters, gerarComunicadoManualService));
    }

    private String getSqlFinal(Map<String, Object> jobParameters
                                , GerarComunicadoManualService gerarComunicadoManualService) {

    	final String tipoComunicado = (String) jobParameters.get("tipoComunicado");
    	final String filtos = (String) jobParameters.get("filtroUtilizado");
    	final String vinculoProprietario = (String) jobParameters.get("vinculoProprietario");
    	final BooleanSimNao validacaoComunicadoDuplicado = BooleanSimNao.fromValue((String) jobParameters.get("VALIDACOMUNICADODUPLICADO"));
    	
        String sql = getSqlCadastros(tipoComunicado, gerarComunicadoManualService);
        
        // Only ROCADA queries get :VINCULO replaced, with the vinculoProprietario text as given.
        // valueOf throws for a type name the enum lacks.
        if(TipoComunicadoGeracaoManual.valueOf(tipoComunicado).equals(TipoComunicadoGeracaoManual.ROCADA))
        	sql = sql.replace(":VINCULO", vinculoProprietario);
        
        // String.format fills the template's format placeholders with the filter text, so any
        // literal percent sign in the template must be written as %%.
        final StringBuilder sqlComFiltro = new StringBuilder(String.format(sql, filtos));
        
        if(BooleanSimNao.SIM.equals(validacaoComunicadoDuplicado))
        	sqlComFiltro.append(ANDVALIDACAODUPLICADO
        			.replace(":dataReferencia", StringUtils.wrap(LocalDate.now().toString(), "'")));
        
        return sqlComFiltro.toString();
    }

    private String getSqlCadastros(String tipoComunicado, GerarComunicadoManualService gerarComunicadoManualService) {
        String path = gerarComunicadoManualService.getSqlString(TipoComunicadoGeracaoManual.valueOf(tipoComunicado));

        return FileUtils.readResourceAsString(path);
    }

}
