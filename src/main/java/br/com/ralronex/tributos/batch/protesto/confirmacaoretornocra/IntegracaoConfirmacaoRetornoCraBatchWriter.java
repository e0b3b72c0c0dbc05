/*
 * Runs each work item through the CRA confirmation/return service and tallies the outcomes as two
 * counters in the step's ExecutionContext, which the job listener reads after the job ends.
 * beforeStep must run before any write, because it keeps the StepExecution that incrementar writes
 * to and seeds both counters at zero. Item failures are caught and counted rather than thrown, so
 * a failing file does not fail the chunk or the step.
 */
package br.com.ralronex.tributos.batch.protesto.confirmacaoretornocra;

import br.com.ralronex.tributos.enums.ResultadoProcessamentoCra;
import br.com.ralronex.tributos.enums.TipoArquivoCra;
import br.com.ralronex.tributos.service.integracaoprotestocra.IntegracaoProtestoCraConfirmacaoRetornoService;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

/**
 * Writer do job de Confirmação / Retorno do CRA.
 *
 * <p>Para cada {@link CraArquivoWorkItem}, busca o arquivo e o processa via
 * {@link IntegracaoProtestoCraConfirmacaoRetornoService#buscarEProcessarConfirmacao}
 * / {@code buscarEProcessarRetorno} ou, em caso de reprocessamento,
 * {@link IntegracaoProtestoCraConfirmacaoRetornoService#reprocessar(Long)}.</p>
 *
 * <p>Não relança exceções por item: erros são contabilizados no {@code ExecutionContext} do step para o
 * {@link IntegracaoConfirmacaoRetornoCraJobListener} montar a mensagem de notificação.</p>
 */
@Component
@StepScope
@Slf4j
@RequiredArgsConstructor
public class IntegracaoConfirmacaoRetornoCraBatchWriter implements ItemWriter<CraArquivoWorkItem> {

    /**
     * These context keys are shared with IntegracaoConfirmacaoRetornoCraJobListener, which reads
     * the same names, so renaming one side breaks the summary.
     */
    static final String CHAVE_SUCESSO = "comSucesso";
    static final String CHAVE_ERRO = "comErro";

    private final IntegracaoProtestoCraConfirmacaoRetornoService service;

    private StepExecution stepExecution;

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
        // Seeding is required because ExecutionContext.getLong without a default throws for an
        // absent key, and incrementar would hit that on its first count.
        stepExecution.getExecutionContext().putLong(CHAVE_SUCESSO, 0L);
        stepExecution.getExecutionContext().putLong(CHAVE_ERRO, 0L);
    }

    @Override
    public void write(List<? extends CraArquivoWorkItem> itens) {
        for (CraArquivoWorkItem item : itens) {
            processarItem(item);
        }
    }

    private void processarItem(CraArquivoWorkItem item) {
        try {
            ResultadoProcessamentoCra resultado;
            // Reprocessing is checked first because its work item carries a null tipoArquivo. Any
            // type other than CONFIRMACAO falls through to the return flow.
            if (item.isReprocessamento()) {
                resultado = service.reprocessar(item.idControleReprocessamento());
            } else if (TipoArquivoCra.CONFIRMACAO == item.tipoArquivo()) {
                resultado = service.buscarEProcessarConfirmacao(item.dataArquivo(), item.sequencial());
            } else {
                resultado = service.buscarEProcessarRetorno(item.dataArquivo(), item.sequencial());
            }

            // Results other than PROCESSADO and ERRO change neither counter.
            if (ResultadoProcessamentoCra.PROCESSADO == resultado) {
                incrementar(CHAVE_SUCESSO);
            } else if (ResultadoProcessamentoCra.ERRO == resultado) {
                incrementar(CHAVE_ERRO);
            }
        } catch (Exception e) {
            log.error("Erro ao processar item de Confirmação/Retorno CRA ({}): {}", item, e.getMessage(), e);
            incrementar(CHAVE_ERRO);
        }
    }

    private void incrementar(String chave) {
        var contexto = stepExecution.getExecutionContext();
        // This is a read-modify-write on the stored value; for example, comErro 2 becomes 3.
        contexto.putLong(chave, contexto.getLong(chave) + 1);
    }
}
