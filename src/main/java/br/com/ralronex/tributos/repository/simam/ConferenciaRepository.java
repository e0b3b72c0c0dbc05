/*
 * Builds a reconciliation query for one entity and date range, and clears a month's movement for a
 * range. getConferenciaByData joins fourteen classpath SQL scripts with union all and wraps them
 * in an outer select that fills null amounts with zero. It binds one shared parameter set for
 * every script and maps each row to ConferenciaArquivoDTO. limpaMesByIntervaloDeDatas first asks
 * ExercicioMesService to validate that the start date's month is open, and only then delegates the
 * deletion to MovimentacaoMensalCustomRepository.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.simam.ConferenciaArquivoDTO;
import br.com.ralronex.tributos.service.ExercicioMesService;

import java.sql.Date;
import java.sql.Types;
import java.time.LocalDate;
import java.util.List;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class ConferenciaRepository {
	
    private final NamedParameterJdbcTemplate jdbcTemplate;
    private final MovimentacaoMensalCustomRepository movimentacaoMensalCustomRepository;
    private final ExercicioMesService exercicioMesService;


    public ConferenciaRepository(NamedParameterJdbcTemplate jdbcTemplate, MovimentacaoMensalCustomRepository movimentacaoMensalCustomRepository,
                                 ExercicioMesService exercicioMesService) {
        this.jdbcTemplate = jdbcTemplate;
        this.movimentacaoMensalCustomRepository = movimentacaoMensalCustomRepository;
        this.exercicioMesService = exercicioMesService;
    }

    /**
     * Returns one row per row produced by the unioned scripts; the scripts are read from the
     * classpath again on every call.
     */
    public List<ConferenciaArquivoDTO> getConferenciaByData(Long entidade, LocalDate dataInicial, LocalDate dataFinal){

        // union all keeps duplicate rows, and it needs every script to return the same number and
        // order of columns, because the outer select reads them through the single alias filtro.
        String sqlInterna = String.join(" union all ",
		    	FileUtils.readResourceAsString("sql/simam/conferencia/LancamentoCredito.sql"),
		    	FileUtils.readResourceAsString("sql/simam/conferencia/EstornoLancamentoCredito.sql"),
		    	FileUtils.readResourceAsString("sql/simam/conferencia/AtualizacaoMonetariaNoExercicio.sql"),
		    	FileUtils.readResourceAsString("sql/simam/conferencia/EstornoAtualizacaoMonetariaNoExercicio.sql"),
		    	FileUtils.readResourceAsString("sql/simam/conferencia/DeducaoLancamentoCredito.sql"),
		    	FileUtils.readResourceAsString("sql/simam/conferencia/EstornoDeducaoLancamentoCredito.sql"),
		    	FileUtils.readResourceAsString("sql/simam/conferencia/InscricaoCreditoDividaAtiva.sql"),
		    	FileUtils.readResourceAsString("sql/simam/conferencia/EstornoInscricaoCreditoDividaAtiva.sql"),
		    	FileUtils.readResourceAsString("sql/simam/conferencia/AtualizacaoMonetariaDividaAtiva.sql"),
		    	FileUtils.readResourceAsString("sql/simam/conferencia/EstornoAtualizacaoMonetariaDividaAtiva.sql"),
		    	FileUtils.readResourceAsString("sql/simam/conferencia/DeducaoInscricaoDividaAtiva.sql"),
		    	FileUtils.readResourceAsString("sql/simam/conferencia/EstornoDeducaoInscricaoDividaAtiva.sql"),
		    	FileUtils.readResourceAsString("sql/simam/conferencia/ArrecadacaoPorTipoCredito.sql"),
		    	FileUtils.readResourceAsString("sql/simam/conferencia/EstornoArrecadacaoPorTipoCredito.sql")
    	);

        // The %s slot receives the whole union as the derived table filtro. coalesce turns a
        // missing valorArquivo, valorIntegrado, valorRetencao or valorRestituicao into 0, so the
        // DTO never gets null amounts from these columns. The aliases are the column names the row
        // mapper receives.
        String sql = "select filtro.codigoArquivo as codigo,       filtro.arquivo as nome,        "
        		+ "coalesce(filtro.valorArquivo, 0)                                      as valorArquivo,        "
        		+ "coalesce(filtro.valorIntegrado, 0)                                    as valorIntegrado,        "
        		+ "coalesce(filtro.valorRetencao,0)                                      as valorRetencao,         "
        		+ "coalesce(filtro.valorRestituicao,0)                                   as valorRestituicao,         " 
        		+ "filtro.tipoArquivo as tipo,        filtro.temerroimportacao,        filtro.temerronrcreditodivida from (%s) as filtro ";

        sql = String.format(sql,sqlInterna);
        
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("entidade", entidade);
        parameters.addValue("dataInicial", Date.valueOf(dataInicial), Types.DATE);
        parameters.addValue("dataFinal", Date.valueOf(dataFinal), Types.DATE);
        // mes and ano come from dataInicial alone. A range starting in March binds mes 3 whatever
        // month dataFinal falls in.
        parameters.addValue("mes", dataInicial.getMonthValue(), Types.INTEGER);
        parameters.addValue("ano", dataInicial.getYear(), Types.INTEGER);

        return jdbcTemplate.query(sql, parameters, new RalronexBeanPropertyRowMapper<>(ConferenciaArquivoDTO.class));


    }

    /**
     * validaMesAberto runs before the delete, so clearMovimentacao is reached only if the check
     * returns normally. Only the start date's month and year are checked, even when the range ends
     * in a later month.
     */
    public void limpaMesByIntervaloDeDatas(Long entidade, LocalDate dataInicial, LocalDate dataFinal){
        exercicioMesService.validaMesAberto((long) dataInicial.getMonthValue(), (long) dataInicial.getYear());
        movimentacaoMensalCustomRepository.clearMovimentacao(entidade, dataInicial, dataFinal);

    }


}
