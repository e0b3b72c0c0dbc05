/*
 * Fills auxiliary tables by running classpath SQL scripts in repeated passes, gated by a general
 * parameter. The transactional entry point reads the period from the job parameters and then calls
 * the three fill methods in a fixed order: the DA link, then the credit table, then the DA credit
 * table. The three fill methods have no transaction annotation of their own. Invoked from the
 * entry point through this, they run inside its transaction.
 */
package br.com.ralronex.tributos.batch.simam;

import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.util.DateUtils;

import java.time.LocalDate;
import java.util.Objects;
import java.util.Optional;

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
public class SfingeLancamentoCreditoService {

    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;
    private final ParametroGeralService parametroGeralService;

    @Transactional
    public void atualizaTabelasLancamentoCredito(JobExecution jobExecution) {

        // When SFINGE_HABILITA_TABELAS_AUXILIARES is false, the method returns before reading job
        // parameters or touching any table.
        if (!parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.SFINGE_HABILITA_TABELAS_AUXILIARES)) {
            return;
        }

        // dataInicial is optional and falls back to 1900-01-01, so a missing start date covers
        // everything up to dataFinal. dataFinal has no default, and requireNonNull throws
        // NullPointerException if it is absent.
        LocalDate dataInicial = Optional.ofNullable(jobExecution.getJobParameters().getDate("dataInicial"))
                .map(DateUtils::dateToLocalDate)
                .orElse(LocalDate.of(1900, 1, 1));
        LocalDate dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate("dataFinal")));

        // The link script takes no parameters and runs before both credit fills.
        atualizaVinculoDividaAtiva();
        atualizaTabelaLancamentoCredito(dataInicial, dataFinal);
        atualizaTabelaLancamentoCreditoDA(dataInicial, dataFinal);
    }

    /**
     * When called directly rather than from the entry point, this method gets no transaction from
     * any annotation in this class.
     */
    public void atualizaTabelaLancamentoCredito(LocalDate dataInicial, LocalDate dataFinal) {

        log.info("E-Sfinge - Preenchimento da tabela de lançamento de crédito.");

        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("dataInicial", dataInicial);
        params.addValue("dataFinal", dataFinal);

        String sql = FileUtils.readResourceAsString("sql/simam/sfingeLancamentoCreditoBatch.sql");

        // The same statement is re-run with identical parameters until a pass affects 0 rows or 9
        // passes have run. The counter starts at 1 and the loop stops once it reaches 10.
        int maxExecucoes = 10;
        int countExecucoes = 1;
        int updatedRows = 0;

        do {

            updatedRows = namedParameterJdbcTemplate.update(sql, params);
            countExecucoes++;

            log.info("E-Sfinge - Preenchimento da tabela de lançamento de crédito - {} registros inseridos.", updatedRows);
        } while (updatedRows > 0 && countExecucoes < maxExecucoes);

        log.info("E-Sfinge - Preenchimento das tabela de lançamento de crédito - fim da atualização.");
    }

    public void atualizaVinculoDividaAtiva() {

        log.info("E-Sfinge - Preenchimento da tabela de vínculo DA.");

        // An empty parameter source is passed, so the script cannot rely on any named parameter
        // being bound.
        MapSqlParameterSource params = new MapSqlParameterSource();

        String sql = FileUtils.readResourceAsString("sql/simam/sfingeVinculoDividaAtivaBatch.sql");

        int maxExecucoes = 10;
        int countExecucoes = 1;
        int updatedRows = 0;

        do {

            updatedRows = namedParameterJdbcTemplate.update(sql, params);
            countExecucoes++;

            log.info("E-Sfinge - Preenchimento da tabela de vínculo DA - {} registros inseridos.", updatedRows);
        } while (updatedRows > 0 && countExecucoes < maxExecucoes);

        log.info("E-Sfinge - Preenchimento da tabela de vínculo DA - fim da atualização.");
    }

    /**
     * Same bind, read and capped-loop sequence as atualizaTabelaLancamentoCredito, with its own
     * log text.
     */
    public void atualizaTabelaLancamentoCreditoDA(LocalDate dataInicial, LocalDate dataFinal) {

        log.info("E-Sfinge - Preenchimento da tabela de lançamento de crédito DA.");

        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("dataInicial", dataInicial);
        params.addValue("dataFinal", dataFinal);

        String sql = FileUtils.readResourceAsString("sql/simam/sfingeLancamentoCreditoBatch.sql");

        int maxExecucoes = 10;
        int countExecucoes = 1;
        int updatedRows = 0;

        do {

            updatedRows = namedParameterJdbcTemplate.update(sql, params);
            countExecucoes++;

            log.info("E-Sfinge - Preenchimento da tabela de lançamento de crédito DA - {} registros inseridos.", updatedRows);
        } while (updatedRows > 0 && countExecucoes < maxExecucoes);

        log.info("E-Sfinge - Preenchimento das tabela de lançamento de crédito DA - fim da atualização.");
    }
}
