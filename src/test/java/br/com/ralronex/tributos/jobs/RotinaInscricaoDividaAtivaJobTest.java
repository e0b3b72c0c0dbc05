/*
 * Two routines are stored directly as rows and then run through the scheduler's call-back route.
 * The first filters on a contributor who has no overdue debt, and the count of
 * CREATE_LIVRO_DIVIDA_ATIVA instances must not change. The second filters on the contributor whose
 * debt debitoVencido made overdue. Its job must complete with a filtro parameter naming that
 * contributor, write an EFETIVO book, and hold exactly one register for that contributor. The
 * entity, debt and contributors come from the DividaAtivaTest helpers.
 */
package br.com.ralronex.tributos.jobs;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.dividaativa.DividaAtivaTest;
import br.com.ralronex.tributos.domain.JobType;

import java.time.LocalDate;

import org.junit.jupiter.api.Test;
import org.springframework.batch.core.JobExecution;

/**
 * Routine INSCRICAO_DIVIDA_ATIVA (rotinas agendadas): the scheduler's call-back inscribes the overdue debts of the
 * routine's filter (its parameters) in an effective book of today (CREATE_LIVRO_DIVIDA_ATIVA); a routine whose filter
 * finds no overdue debt starts no job.
 */
class RotinaInscricaoDividaAtivaJobTest extends DividaAtivaTest {

    @Test
    void routineInscribesTheOverdueDebtsOfItsFilter() throws Exception {
        long entidade = configuraInscricao();
        long divida = novaDivida("Taxa da rotina");
        long carla = novoContribuinte("Carla Agendada");
        long davi = novoContribuinte("Davi Agendado");
        debitoVencido(carla, divida);

        // The job repository keeps instances from earlier tests, so the test compares against this
        // count, not zero, to show that no job started. The check reads a page of up to 1000
        // instances.
        int antes = jobExplorer.getJobInstances(JobType.CREATE_LIVRO_DIVIDA_ATIVA.getTipo(), 0, 1000).size();
        rotina(992121, davi);
        api.put("/api/agendamento-rotina/992121/executar", null).ok();
        assertThat(jobExplorer.getJobInstances(JobType.CREATE_LIVRO_DIVIDA_ATIVA.getTipo(), 0, 1000)).hasSize(antes);

        // The first routine's call produced no job, so the execution awaited below can only come
        // from this second call.
        rotina(992122, carla);
        api.put("/api/agendamento-rotina/992122/executar", null).ok();
        JobExecution execution = completed(JobType.CREATE_LIVRO_DIVIDA_ATIVA);
        // The filter reaches the job as one string parameter; contains only checks that the
        // contributor's id appears in it, not the format of the filter.
        assertThat(execution.getJobParameters().getString("filtro")).contains(String.valueOf(carla));
        long livro = livroDoJob();
        assertThat(jdbc.queryForObject("select tipolivro from triblivro where entidade = ? and exercicio = ? and livro = ?",
                String.class, entidade, EXERCICIO, livro)).isEqualTo("EFETIVO");
        assertThat(jdbc.queryForObject("select count(*) from triblivroregistro where entidade = ? and exercicio = ? and "
                + "livro = ? and cadastrogeral = ?", Long.class, entidade, EXERCICIO, livro, carla)).isEqualTo(1);
    }

    /** An active routine over the avulso register's overdue parcels, as the save route leaves it. */
    private void rotina(long id, long cadastro) {
        // The ids are fixed so the test can put them straight into the executar URL; a plain
        // insert registers no cron anywhere.
        jdbc.update("insert into agendamentorotina (idagendamento, descricao, rotina, cron, ativo, enviaemail, usuario, "
                + "datacriacao) values (?, 'Inscrição em dívida ativa', 'INSCRICAO_DIVIDA_ATIVA', '0 0 1 * * ?', true, "
                + "false, 'TESTE', current_date)", id);
        // Yesterday is the cut-off for parcelasVencidasAte, and the first day of VENCIMENTO's
        // month is dataVencimentoInicial, which gives the filter the due-date range it needs; the
        // overdue parcel has to fall inside this range for the second routine to find it.
        LocalDate ontem = LocalDate.now().minusDays(1);
        // A single insert writes four rows, and the routine id is bound before each one; every
        // value is stored as text, so the contributor id goes through String.valueOf and the dates
        // use toString, which gives ISO yyyy-MM-dd.
        jdbc.update("insert into agendamentorotinaparam (idagendamento, parametro, valor) values (?, 'tipoCadastro', '9'),"
                + " (?, 'cadastroGeral', ?), (?, 'parcelasVencidasAte', ?), (?, 'dataVencimentoInicial', ?)", id, id,
                String.valueOf(cadastro), id, ontem.toString(), id, VENCIMENTO.withDayOfMonth(1).toString());
    }
}
