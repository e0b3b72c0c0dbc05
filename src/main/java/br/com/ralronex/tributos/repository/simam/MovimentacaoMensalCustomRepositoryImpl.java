/*
 * Deletes monthly movement records for an entity in a period by running SQL read from classpath
 * resources, inside one transaction. clearMovimentacao reads the base delete script and binds the
 * entity, the dates, a list of months and the year. When the period starts in January, it appends
 * the balance implantation script and binds exercicio as well. The combined text runs as a single
 * statement through executeLargeUpdate. Before binding, the end date and the month list are
 * widened by the helpers below.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.utils.FileUtils;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.time.LocalDate;
import java.time.Month;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class MovimentacaoMensalCustomRepositoryImpl implements MovimentacaoMensalCustomRepository {

    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    public MovimentacaoMensalCustomRepositoryImpl(NamedParameterJdbcTemplate namedParameterJdbcTemplate) {
        this.namedParameterJdbcTemplate = namedParameterJdbcTemplate;
    }

    @Override
    @Transactional
    public void clearMovimentacao(Long entidade, LocalDate dataInicial, LocalDate dataFinal) {
        var sql = getSqlFromFile();

        var params = getSqlParams(entidade, dataInicial, dataFinal);

        // Starts in January also clear that year's balance implantation data, and exercicio is
        // bound only together with the appended script.
        if (Month.JANUARY.equals(dataInicial.getMonth())) {
            sql += getSqlRemoverImplantacaoSaldo();
            params.addValue("exercicio", dataInicial.getYear());
        }

        namedParameterJdbcTemplate.getJdbcTemplate();

        namedParameterJdbcTemplate.execute(sql, params, PreparedStatement::executeLargeUpdate);
    }

    private String getSqlRemoverImplantacaoSaldo() {
        return FileUtils.readResourceAsString("sql/simam/movimentacaoMensalImplantacaoSaldoBatchClear.sql");
    }

    private String getSqlFromFile() {
        return FileUtils.readResourceAsString("sql/simam/movimentacaoMensalBatchClear.sql");
    }

    private MapSqlParameterSource getSqlParams(Long entidade, LocalDate dataInicial, LocalDate dataFinal) {
        var params = createSqlParams(entidade, dataInicial, dataFinal);
        return new MapSqlParameterSource().addValues(params);
    }

    private Map<String, ?> createSqlParams(Long entidade, LocalDate dataInicial, LocalDate dataFinal) {

        var dataFinalAux = getDataFinalAux(dataInicial, dataFinal);

        var mesesParaDeletar = getMesesParaDeletar(dataInicial, dataFinalAux);

        // Map.of rejects null values, so a null entidade fails here with a NullPointerException.
        return Map.of(
                "entidade", entidade,
                "dataInicial", Date.valueOf(dataInicial),
                "dataFinal", Date.valueOf(dataFinalAux),
                "meses", mesesParaDeletar,
                "ano", dataInicial.getYear());
    }

    /**
     * A period that starts and ends in January is widened to December 31 of the start year, so
     * January 1 to January 31 becomes January 1 to December 31. Any other end date is kept.
     */
    private LocalDate getDataFinalAux(LocalDate dataInicial, LocalDate dataFinal) {
        if (dataInicial.getMonth().equals(Month.JANUARY)
                && dataFinal.getMonth().equals(Month.JANUARY))
            return LocalDate.of(dataInicial.getYear(), Month.DECEMBER, 31);

        return dataFinal;
    }

    /**
     * Outside January, only the start month is cleared. From January, months run from 1 to the
     * month of the already widened end date, so a January-only period gives 1 to 12, and January
     * to March gives 1, 2, 3.
     */
    private List<Integer> getMesesParaDeletar(LocalDate dataInicial, LocalDate dataFinal) {
        if (!dataInicial.getMonth().equals(Month.JANUARY))
            return Collections.singletonList(dataInicial.getMonthValue());

        List<Integer> mesesParaDeletar = new ArrayList<>();

        for (int mes = dataInicial.getMonthValue(); mes <= dataFinal.getMonthValue(); mes++) {
            mesesParaDeletar.add(mes);
        }

        return mesesParaDeletar;
    }
}
