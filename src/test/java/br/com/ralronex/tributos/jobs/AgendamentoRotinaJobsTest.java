package br.com.ralronex.tributos.jobs;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.domain.JobType;

import org.junit.jupiter.api.Test;

/**
 * Remote-cron routines (agendamento de rotinas): the outside scheduler calls PUT /api/agendamento-rotina/{id}/executar;
 * an active routine runs its executor, which starts its job (here EXCLUSAO_REGISTRO_NEGATIVACOES, the automatic
 * removal of expired negativações, group 14); an inactive one runs nothing.
 */
class AgendamentoRotinaJobsTest extends JobTest {

    @Test
    void activeRoutineStartsItsJobAndAnInactiveOneDoesNot() {
        entidadePrincipal();
        long inativa = rotina("EXCLUSAO_REGISTRO_NEGATIVACOES", false);
        int antes = jobExplorer.getJobInstances(JobType.EXCLUSAO_AUTOMATICA_NEGATIVACAO.getTipo(), 0, 1000).size();
        api.put("/api/agendamento-rotina/" + inativa + "/executar", null).ok();
        assertThat(jobExplorer.getJobInstances(JobType.EXCLUSAO_AUTOMATICA_NEGATIVACAO.getTipo(), 0, 1000)).hasSize(antes);

        long ativa = rotina("EXCLUSAO_REGISTRO_NEGATIVACOES", true);
        api.put("/api/agendamento-rotina/" + ativa + "/executar", null).ok();
        assertThat(completed(JobType.EXCLUSAO_AUTOMATICA_NEGATIVACAO).getJobParameters().getDate("dataReferencia"))
                .isNotNull();
    }

    /**
     * A routine stored as the save route leaves it (that route also registers the cron in the outside scheduler,
     * which does not run here).
     */
    private long rotina(String tipo, boolean ativo) {
        long id = ativo ? 990301 : 990302;
        jdbc.update("insert into agendamentorotina (idagendamento, descricao, rotina, cron, ativo, enviaemail, usuario, "
                + "datacriacao) values (?, ?, ?, '0 0 2 * * ?', ?, false, 'TESTE', current_date)", id, "Rotina " + tipo,
                tipo, ativo);
        return id;
    }
}
