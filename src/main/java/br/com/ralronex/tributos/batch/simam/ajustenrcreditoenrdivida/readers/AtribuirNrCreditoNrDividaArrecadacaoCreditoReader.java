/*
 * Streams arrecadação-by-credit-type records for a single month whose credit or debt number is
 * missing, using inline SQL. Month and year both come from dataInicial, and dataFinal is not read.
 */
package br.com.ralronex.tributos.batch.simam.ajustenrcreditoenrdivida.readers;

import static br.com.ralronex.tributos.util.DateUtils.dateToLocalDate;
import static java.lang.Boolean.FALSE;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.ArrecadacaoTipoCreditoMaDTO;

import java.time.LocalDate;
import java.util.Date;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.database.JdbcCursorItemReader;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@StepScope
@Component
public class AtribuirNrCreditoNrDividaArrecadacaoCreditoReader extends JdbcCursorItemReader<ArrecadacaoTipoCreditoMaDTO> {

    public AtribuirNrCreditoNrDividaArrecadacaoCreditoReader(@Value("#{jobParameters}") Map<String, Object> jobParameters, DataSource dataSource) {
        // Only dataInicial is needed here, and it must be a Date for the cast to succeed.
        LocalDate dataInicial = dateToLocalDate((Date) jobParameters.get("dataInicial"));

        // One row per driver round trip while the cursor is open.
        setFetchSize(1);
        // The key prefix for this reader's state in the step's execution context.
        setName("arrecadacaoAtribuirNrDivida");
        setDataSource(dataSource);
        // Skips Spring Batch's check that the row mapper did not move the cursor.
        setVerifyCursorPosition(FALSE);
        setRowMapper(new RalronexBeanPropertyRowMapper<>(ArrecadacaoTipoCreditoMaDTO.class));

        // The aliases rename the key column to id and vlarrecadacao to valorArrecadacao for the
        // row mapper. The where clause keeps rows missing nrcredito or its year when
        // idtipoorigemreceita is 1, and rows missing nrdivida or its year when it is 2. The
        // processor sends origin 1 to the credit service and everything else to the debt service.
        String sql = " select t.idtcearrtipocredito as id, " +
                "        t.nrarrecadacao, " +
                "        t.nranoarrecadacao, " +
                "        t.idtipoorigemreceita, " +
                "        t.nrcredito, " +
                "        t.nranocredito, " +
                "        t.nrdivida, " +
                "        t.nranodivida, " +
                "        t.idtipoarrecadacao, " +
                "        t.nrmes, " +
                "        t.nrano, " +
                "        t.vlarrecadacao as valorArrecadacao, " +
                "        t.idtipocredito " +
                " from tcearrecadacaotipocredito t " +
                " where t.nrmes = :mes " +
                " and t.nrano = :ano " +
                " and (" +
                "        ((t.nrcredito is null or t.nranocredito is null) and t.idtipoorigemreceita = 1 ) " +
                "       or " +
                " ((t.nrdivida is null or t.nranodivida is null) and t.idtipoorigemreceita = 2 ))";

        // Month and year are inserted as bare integers, not quoted literals: a dataInicial in
        // March gives t.nrmes = 3, and the year goes in as its full number.
        String sqlWithAppliedParams = sql
                .replace(":mes", Integer.toString(dataInicial.getMonthValue()))
                .replace(":ano", Integer.toString(dataInicial.getYear()));

        setSql(sqlWithAppliedParams);
    }
}
