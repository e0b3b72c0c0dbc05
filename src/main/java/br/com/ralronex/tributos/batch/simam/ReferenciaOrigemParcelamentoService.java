/*
 * Runs one of two SQL scripts from the classpath against the database for a batch job, in repeated
 * passes. Both methods read the period and entity from the job parameters and bind the same six
 * named parameters. They differ only in the script they run and the text they log.
 */
package br.com.ralronex.tributos.batch.simam;

import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.util.DateUtils;

import java.time.LocalDate;
import java.util.Objects;

import javax.persistence.EntityManager;
import javax.transaction.Transactional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.JobExecution;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
@Slf4j
public class ReferenciaOrigemParcelamentoService {

    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;
    private final EntityManager entityManager;

    /**
     * Annotated with javax.transaction.Transactional, so when it is called through the Spring
     * proxy, all loop passes commit or roll back together.
     */
    @Transactional
    public void atualizaReferenciaDividaAtiva(JobExecution jobExecution) {

        log.info("SIM-AM - Referencia Origem Parcelamento DA - iniciando atualização.");

        // dataInicial and dataFinal must be present in the job parameters. If either is missing,
        // requireNonNull throws NullPointerException before any SQL runs.
        LocalDate dataInicial = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate("dataInicial")));
        LocalDate dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate("dataFinal")));
        // entidade is bound as it is read, with no null check.
        Long entidade = jobExecution.getJobParameters().getLong("entidade");

        // Year and month come only from dataInicial. For example, the range 2023-11-15 to
        // 2024-01-10 binds exercicio 2023 and competencia 11.
        Integer exercicio = dataInicial.getYear();
        Integer competencia = dataInicial.getMonthValue();

        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("entidade", entidade);
        params.addValue("exercicio", exercicio);
        params.addValue("dataInicial", dataInicial);
        params.addValue("dataFinal", dataFinal);
        // anogerado repeats the year bound to exercicio, and mesgerado carries the month, so the
        // script sees the same values under both names.
        params.addValue("anogerado", exercicio);
        params.addValue("mesgerado", competencia);

        String sql = FileUtils.readResourceAsString("sql/simam/referenciaOrigemParcelamentoDABatch.sql");

        // countExecucoes starts at 1 and is incremented before the check, so the script runs at
        // most 9 times. After the ninth pass the counter reaches 10 and the loop stops, even if
        // that pass still affected rows. The loop also stops as soon as a pass reports 0 rows.
        int maxExecucoes = 10;
        int countExecucoes = 1;
        int updatedRows = 0;

        do {
            updatedRows = namedParameterJdbcTemplate.update(sql, params);
            countExecucoes++;

            log.info(String.format("SIM-AM - Referencia Origem Parcelamento DA - %d registros inseridos.", updatedRows));
        } while (updatedRows > 0 && countExecucoes < maxExecucoes);

        log.info("SIM-AM - Referencia Origem Parcelamento DA - fim da atualização.");
    }

    /**
     * Same sequence as atualizaReferenciaDividaAtiva, including the 9-pass cap, but with a
     * different script and different log text.
     */
    @Transactional
    public void atualizaReferenciaExercicio(JobExecution jobExecution) {

        log.info("SIM-AM - Referencia Origem Parcelamento exercício - iniciando atualização.");

        LocalDate dataInicial = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate("dataInicial")));
        LocalDate dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate("dataFinal")));
        Long entidade = jobExecution.getJobParameters().getLong("entidade");
        Integer exercicio = dataInicial.getYear();
        Integer competencia = dataInicial.getMonthValue();

        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("entidade", entidade);
        params.addValue("exercicio", exercicio);
        params.addValue("dataInicial", dataInicial);
        params.addValue("dataFinal", dataFinal);
        params.addValue("anogerado", exercicio);
        params.addValue("mesgerado", competencia);

        String sql = FileUtils.readResourceAsString("sql/simam/referenciaOrigemParcelamentoBatch.sql");

        int maxExecucoes = 10;
        int countExecucoes = 1;
        int updatedRows = 0;

        do {
            updatedRows = namedParameterJdbcTemplate.update(sql, params);
            countExecucoes++;

            log.info(String.format("SIM-AM - Referencia Origem Parcelamento exercício - %d registros inseridos.", updatedRows));
        } while (updatedRows > 0 && countExecucoes < maxExecucoes);

        log.info("SIM-AM - Referencia Origem Parcelamento exercício - fim da atualização.");
    }

}
