/*
 * Updates stored values for a period by loading a SQL script from the classpath and running it
 * with the period bounds bound as date parameters. When the end date falls in January, two extra
 * UPDATE statements are appended to the same SQL text. The combined text is sent in one update
 * call, and the whole call runs in one transaction, so any failure rolls back every statement.
 */
package br.com.ralronex.tributos.batch.simam.movimentacaomensal;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.utils.FileUtils;

import java.sql.Date;
import java.sql.Types;
import java.time.LocalDate;
import java.time.Month;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@RequiredArgsConstructor
@Slf4j
public class MovimentacaoMensalAtualizaSaldo {

    private static final String ATUALIZA_VALORES_FINAIS_PATH = "sql/simam/atualizaValoresFinais.sql";
    private static final String DATA_INICIAL = "dataInicial";
    private static final String DATA_FINAL = "dataFinal";

    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    @Transactional
    public void atualizarValoresEmArquivos(LocalDate dataInicial, LocalDate dataFinal) {
        log.info("SIM-AM - Atualizando valores dos arquivos");

        String sql = getSqlAtualizaValoresFinais();
        // The choice rests on the month of dataFinal, but the appended statements also test that
        // dataInicial is in month 1. Take a period starting and ending in January of year Y. The
        // extra SQL is appended, and it matches rows whose year field equals Y. If dataFinal is in
        // January but dataInicial is in December, the text is appended yet updates no rows.
        if (dataFinal.getMonth().equals(Month.JANUARY)) {
            sql = sql.concat(getSqlAtualizaLancamentoCreditoImplantacaoSaldo());
        }
        // Both bounds are always bound, whether or not the appended text uses them.
        namedParameterJdbcTemplate.update(sql, buildParametros(dataInicial, dataFinal));

        log.info("SIM-AM - Finalizado atualização dos valores dos arquivos");
    }

    /**
     * Any failure to read the resource, whatever its cause, becomes an EloValidationException with
     * a fixed message, and the original exception is not kept.
     */
    private String getSqlAtualizaValoresFinais() {
        try {
            return FileUtils.readResourceAsString(ATUALIZA_VALORES_FINAIS_PATH);
        } catch (Exception e) {
            throw new EloValidationException("Não encontrado arquivo para atualizar valores finais");
        }
    }

    /**
     * Each statement resets a header value to the sum of its related detail rows. Null detail
     * values count as 0, and a header with no details gets 0. The first result is cast to
     * NUMERIC(15,2); the second is not. The text begins with a space so it can be concatenated
     * straight after the script.
     */
    private String getSqlAtualizaLancamentoCreditoImplantacaoSaldo() {
        return " UPDATE tcelanccredito  tlc \n" +
                " SET vllancamento = ( \n" +
                "        SELECT COALESCE(SUM(COALESCE(tdlc.valor,0)),0) \n" +
                "        FROM  tcedebitolanccredito tdlc \n" +
                "        WHERE tdlc.idtcelanccredito = tlc.idtcelanccredito \n" +
                "     )::NUMERIC(15,2) \n" +
                " WHERE tlc.idtipooperacaocredito = 2 \n" +
                "    AND tlc.nranocredito = EXTRACT(YEAR FROM (:dataInicial)::date) \n" +
                "    AND EXTRACT(MONTH FROM (:dataInicial)::DATE) = 1; " +
                "  " +
                "UPDATE tceinsccreditoda  tlc \n" +
                "                 SET vlinscricao = ( \n" +
                "                        SELECT COALESCE(SUM(COALESCE(tdlc.valor,0)),0) \n" +
                "                        FROM  tcedebitoinsccreditoda tdlc \n" +
                "                        WHERE tdlc.idtceinsccreditoda = tlc.idtceinsccreditoda \n" +
                "                     ) \n" +
                "                 WHERE tlc.idtipooperacaocredito = 2 \n" +
                "                    AND tlc.nranodivida = EXTRACT(YEAR FROM (:dataInicial)::date)\n" +
                "                    AND EXTRACT(MONTH FROM (:dataInicial)::DATE) = 1; ";
    }

    /**
     * Date.valueOf fails on a null LocalDate, so both bounds must be non-null. Types.DATE makes
     * the driver bind them as dates without a time.
     */
    private MapSqlParameterSource buildParametros(LocalDate dataInicial, LocalDate dataFinal) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue(DATA_INICIAL, Date.valueOf(dataInicial), Types.DATE);
        parameters.addValue(DATA_FINAL, Date.valueOf(dataFinal), Types.DATE);
        return parameters;
    }

}
