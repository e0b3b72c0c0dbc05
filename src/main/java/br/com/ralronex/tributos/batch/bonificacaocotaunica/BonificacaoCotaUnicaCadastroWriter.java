/*
 * Persists each chunk of calculation records through the repository and flushes at once, so
 * database errors surface inside the chunk's write rather than at commit. A debug hook after each
 * write logs a running figure taken from the step execution captured before the step.
 */
package br.com.ralronex.tributos.batch.bonificacaocotaunica;

import br.com.ralronex.tributos.domain.bonificacao.CalculoBonificacaoCadastro;
import br.com.ralronex.tributos.repository.bonificacao.CalculoBonificacaoCadastroRepository;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jetbrains.annotations.NotNull;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.AfterWrite;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

@StepScope
@Component
@RequiredArgsConstructor
@Slf4j
public class BonificacaoCotaUnicaCadastroWriter implements ItemWriter<CalculoBonificacaoCadastro> {

    private final CalculoBonificacaoCadastroRepository repository;
    private StepExecution stepExecution;

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    @Override
    public void write(@NotNull final List<? extends CalculoBonificacaoCadastro> items) throws Exception {
        // Chunks whose items were all filtered out by the processor arrive empty and skip the
        // repository.
        if (items.isEmpty()) {
            return;
        }

        repository.saveAll(items);
        repository.flush();
    }

    @AfterWrite
    public void afterWrite(List<? extends CalculoBonificacaoCadastro> items) {
        // Adds this chunk's size to the step's read count at that moment; the value feeds only the
        // log line.
        var quantidadeProcessada = stepExecution.getReadCount() + items.size();
        log.debug("Cadastros processados até o momento: {}", quantidadeProcessada);
    }
}
