/*
 * Turns each read registration into a calculation record by delegating to the bonus calculation
 * service, using the calculation id that the job listener stored in the job execution context
 * before the step started. Failures, whether reported as an ERRO status or thrown, are appended to
 * a list and a counter in that same job context. The job listener reads both after the job to
 * choose the final status and message.
 */
package br.com.ralronex.tributos.batch.bonificacaocotaunica;

import br.com.ralronex.tributos.domain.bonificacao.CalculoBonificacaoCadastro;
import br.com.ralronex.tributos.dto.bonificacao.CadastroBonificacaoDTO;
import br.com.ralronex.tributos.enums.StatusCalculoBonificacao;
import br.com.ralronex.tributos.service.bonificacao.CalculoBonificacaoService;

import java.util.ArrayList;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jetbrains.annotations.NotNull;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

@StepScope
@Component
@RequiredArgsConstructor
@Slf4j
public class BonificacaoCotaUnicaBatchProcessor
        implements ItemProcessor<CadastroBonificacaoDTO, CalculoBonificacaoCadastro> {

    private final CalculoBonificacaoService calculoBonificacaoService;
    /**
     * Captured by beforeStep so process can reach the job execution context; it stays null until
     * the step starts.
     */
    private StepExecution stepExecution;

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    @Override
    public CalculoBonificacaoCadastro process(@NotNull final CadastroBonificacaoDTO item) {
        // Read from the job context rather than from the job parameters; it is put there by the
        // job listener's beforeJob, and getLong fails if it is missing.
        Long calculoId = stepExecution.getJobExecution()
                .getExecutionContext()
                .getLong("calculoId");
        try {
            final var resultado = calculoBonificacaoService.processarCadastro(calculoId, item);
            // An ERRO result is still returned and written, so the record is persisted while its
            // error also goes to the job context.
            if (resultado != null && resultado.getStatus() == StatusCalculoBonificacao.ERRO) {
                appendErrorToExecutionContext(item, resultado.getMensagemErro());
            }
            return resultado;
        } catch (Exception e) {
            log.error("Erro ao calcular cadastro {}/{}: {}",
                item.getTipoCadastro(), item.getCadastroGeral(), e.getMessage(), e);
            // Returning null below makes Spring Batch filter the item out, so nothing reaches the
            // writer for this registration.
            appendErrorToExecutionContext(item, e.getMessage());
            return null; // continua o chunk sem derrubar o step
        }
    }

    /**
     * Appends one text line per failed registration to the list under bonificacaoErros and
     * increments bonificacaoErrosCount, creating both on the first failure; the listener joins the
     * list with " | " when the job fails.
     */
    @SuppressWarnings("unchecked")
    private void appendErrorToExecutionContext(CadastroBonificacaoDTO item, String mensagem) {
        final var executionContext = stepExecution.getJobExecution().getExecutionContext();
        final var entry = "cadastro=%d/%d tipo=%s mensagem=%s".formatted(
                item.getCadastroGeral(),
                item.getTipoCadastro(),
                item.getTipoCadastro(),
                mensagem);

        // A value under this key that is not a List is replaced by a new list rather than merged.
        final var existing = executionContext.get("bonificacaoErros");
        final List<String> erros;
        if (existing instanceof List<?> list) {
            erros = (List<String>) list;
        } else {
            erros = new ArrayList<>();
        }
        erros.add(entry);
        executionContext.put("bonificacaoErros", erros);

        final int count = executionContext.containsKey("bonificacaoErrosCount")
                ? executionContext.getInt("bonificacaoErrosCount")
                : 0;
        // Example: after two failures the list holds two entries and the count is 2; the listener
        // only checks whether this count is above zero.
        executionContext.putInt("bonificacaoErrosCount", count + 1);
    }
}
