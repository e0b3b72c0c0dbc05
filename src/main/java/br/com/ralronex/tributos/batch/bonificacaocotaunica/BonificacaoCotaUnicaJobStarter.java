/*
 * Launches the bonus job from plain arguments by packing them into job parameters, then returns
 * the id of the resulting job execution. The guide ids become one comma-separated string, which is
 * the same string the listener shows in its notifications.
 */
package br.com.ralronex.tributos.batch.bonificacaocotaunica;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class BonificacaoCotaUnicaJobStarter {

    private final JobLauncher jobLauncher;
    private final Job bonificacaoCotaUnicaBatchJob;

    public BonificacaoCotaUnicaJobStarter(JobLauncher jobLauncher,
            @Qualifier("bonificacaoCotaUnicaBatchJob") Job bonificacaoCotaUnicaBatchJob) {
        this.jobLauncher = jobLauncher;
        this.bonificacaoCotaUnicaBatchJob = bonificacaoCotaUnicaBatchJob;
    }

    public Long iniciar(Long entidade, Long exercicio, List<Long> guiasRecolhimento,
            Long tipoCadastro, Long calculoId, String filtroCadastros) throws Exception {

        // Example: guides [10, 20, 30] give "10,20,30"; an empty list gives an empty string, which
        // still passes the required-key check.
        final var guiasStr = guiasRecolhimento.stream()
                .map(String::valueOf)
                .collect(Collectors.joining(","));

        // The five keys match the validator's required keys. The current date is added as a
        // further identifying parameter, so each launch creates a new job instance even when the
        // arguments are identical.
        final var builder = new JobParametersBuilder()
                .addLong("entidade", entidade, true)
                .addLong("exercicio", exercicio, true)
                .addString("guiasRecolhimento", guiasStr, true)
                .addLong("tipoCadastro", tipoCadastro, true)
                .addLong("calculoId", calculoId, true)
                .addDate("date", new Date());

        // Adiciona filtro de cadastros se fornecido
        if (filtroCadastros != null && !filtroCadastros.trim().isEmpty()) {
            // Added trimmed and only when not blank, so the reader sees the key as absent rather
            // than blank.
            builder.addString("filtroCadastros", filtroCadastros.trim());
        }

        return jobLauncher.run(bonificacaoCotaUnicaBatchJob, builder.toJobParameters()).getId();
    }
}
