/*
 * Streams monetary updates of dívida ativa credits dated within the job's range whose nrDivida or
 * its year is still empty, so the processor can fill them in. The query is inline, and the range
 * is written into it as literal dates.
 */
package br.com.ralronex.tributos.batch.simam.ajustenrcreditoenrdivida.readers;

import static br.com.ralronex.tributos.util.DateUtils.dateToLocalDate;
import static java.lang.Boolean.FALSE;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.AtualizacaoMonetariaCreditoDividaAtivaMaDTO;

import java.time.LocalDate;
import java.util.Date;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.database.JdbcCursorItemReader;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@StepScope
@Component
public class AtribuirNrDividaAtualizacaoMonetariaCreditoDividaAtivaReader extends JdbcCursorItemReader<AtualizacaoMonetariaCreditoDividaAtivaMaDTO> {

    public AtribuirNrDividaAtualizacaoMonetariaCreditoDividaAtivaReader(@Value("#{jobParameters}") Map<String, Object> jobParameters, DataSource dataSource) {
        // Both values are cast to Date; a missing or differently typed parameter fails
        // construction.
        LocalDate dataInicial = dateToLocalDate((Date) jobParameters.get("dataInicial"));
        LocalDate dataFinal = dateToLocalDate((Date) jobParameters.get("dataFinal"));

        // The driver hands over one row per round trip.
        setFetchSize(1);
        // Keys this reader's saved position in the step's execution context.
        setName("atualizacaoMonetariaCreditoAtribuirNrDivida");
        setDataSource(dataSource);
        // Lets the row mapper run without Spring Batch checking the cursor position afterwards.
        setVerifyCursorPosition(FALSE);
        setRowMapper(new RalronexBeanPropertyRowMapper<>(AtualizacaoMonetariaCreditoDividaAtivaMaDTO.class));

        // between includes both end dates. The is-null filter means rows that already have both
        // nrDivida and nrAnoDivida are never read. The key column is aliased to id for the row
        // mapper.
        String sql = "select t.idTceAtualizamoneCredDa as id, " +
                "       t.nrAtualizacao, " +
                "       t.nrAnoAtualizacao, " +
                "       t.nrDivida, " +
                "       t.nrAnoDivida, " +
                "       t.cdControleLeiAto, " +
                "       t.idTipoAtualizacaoCredito, " +
                "       t.dtAtualizacao, " +
                "       t.vlAtualizacao, " +
                "       t.idtipocredito from tceatualizamonecredda t where t.dtAtualizacao between :dataInicial and :dataFinal " +
                "and (t.nrdivida is null or t.nranodivida is null)";

        // Each placeholder becomes a quoted yyyy-MM-dd literal, so the statement reaches the
        // driver with no bind parameters.
        String sqlWithAppliedParams = sql
                .replace(":dataInicial", StringUtils.wrap(dataInicial.toString(), "'"))
                .replace(":dataFinal", StringUtils.wrap(dataFinal.toString(), "'"));

        setSql(sqlWithAppliedParams);
    }

}
