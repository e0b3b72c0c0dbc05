/*
 * Applies a discount to each automatic-payment detail read for the lote and, when a note is given,
 * records that note on every debit the detail's boleto covers. beforeStep loads the deduction
 * reason once from the motivoDeducaoId job parameter, and every item reuses it. process then hands
 * each item to the payment verification service to set the discount values and returns it to the
 * writer. Step scope binds the job parameters separately for each run.
 */
package br.com.ralronex.tributos.batch.descontobaixaautomatica;

import br.com.ralronex.tributos.domain.BoletoDebito;
import br.com.ralronex.tributos.domain.MotivoDeducao;
import br.com.ralronex.tributos.domain.pagamento.BaixaAutomaticaDetalhe;
import br.com.ralronex.tributos.domain.tipomensagem.TipoMensagemEnum;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.service.DebitoObservacaoService;
import br.com.ralronex.tributos.service.MotivoDeducaoService;
import br.com.ralronex.tributos.service.ProcessaVerificacaoPagamentoLoteService;

import java.util.Map;
import java.util.Objects;

import javax.ws.rs.NotFoundException;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@StepScope
@Component
@Slf4j
public class DescontoBaixaAutomaticaDetalheProcessor implements ItemProcessor<BaixaAutomaticaDetalhe, BaixaAutomaticaDetalhe> {

    private final Map<String, Object> jobParameters;
    private final DebitoObservacaoService debitoObservacaoService;
    private final ProcessaVerificacaoPagamentoLoteService processaVerificacaoPagamentoLoteService;
    private final MotivoDeducaoService motivoDeducaoService;

    private StepExecution stepExecution;
    /**
     * Loaded once per step by beforeStep; setDesconto skips every item while it is null.
     */
    private MotivoDeducao motivoDeducao;

    public DescontoBaixaAutomaticaDetalheProcessor(@Value("#{jobParameters}") Map<String, Object> jobParameters,
                                                   DebitoObservacaoService debitoObservacaoService,
                                                   ProcessaVerificacaoPagamentoLoteService processaVerificacaoPagamentoLoteService,
                                                   MotivoDeducaoService motivoDeducaoService) {
        this.jobParameters = jobParameters;
        this.debitoObservacaoService = debitoObservacaoService;
        this.processaVerificacaoPagamentoLoteService = processaVerificacaoPagamentoLoteService;
        this.motivoDeducaoService = motivoDeducaoService;
    }

    @BeforeStep
    public void beforeStep(final StepExecution stepExecution) {
        this.stepExecution = stepExecution;
        // Runs before any item is processed, so an unknown reason id throws NotFoundException
        // before any discount is applied.
        this.motivoDeducao = getMotivoDeducaoPagoMenorParametrizado();
    }

    private MotivoDeducao getMotivoDeducaoPagoMenorParametrizado() {
        // The parameter must be stored as a Long, because any other type makes this cast throw
        // ClassCastException.
        Long motivoDeducaoId = (Long) jobParameters.get("motivoDeducaoId");
        return motivoDeducaoService.findById(motivoDeducaoId)
                .orElseThrow(() -> new NotFoundException("Não encontrado Motivo de Dedução com id " + motivoDeducaoId));
    }

    @Override
    public BaixaAutomaticaDetalhe process(BaixaAutomaticaDetalhe item) throws Exception {
        boolean descontoAplicado = setDesconto(item);

        if (descontoAplicado) {
            setObservacao(item);
        }

        // The item is always returned and never filtered, so the writer saves every item that was
        // read.
        return item;
    }

    private void setObservacao(BaixaAutomaticaDetalhe item){
        String observacao = (String) jobParameters.get("observacao");

        // Without an observacao parameter, no note is saved for any debit.
        if (Objects.isNull(observacao)){
            return;
        }

        // Several boleto entries can point to the same debit through different installments, and
        // distinct keeps one save per debit. For example, entries from debits A, A and B give two
        // saves.
        item.getBoleto().getDebitos().stream()
                .map(BoletoDebito::getId)
                .map(id -> id.getDebitoParcelaTributo().getDebitoParcela().getDebito())
                .map(DebitoIdDTO::from)
                .distinct()
                .forEach(debitoIdDTO -> {
                    log.debug("Setando observacao para o débito {} ", debitoIdDTO.getIdDebito());
                    debitoObservacaoService.save(debitoIdDTO, observacao);
                });
    }

    private boolean setDesconto(BaixaAutomaticaDetalhe item) {
        if (Objects.isNull(motivoDeducao))
            return false;

        log.debug("Setando desconto para a baixa {}", item.getId().getSequenciaArquivo());
        // Tagged with the DESCONTO_CONCEDIDO message type; the same item object passed here is the
        // one process returns to the writer.
        processaVerificacaoPagamentoLoteService.setValoresDesconto(item, motivoDeducao, TipoMensagemEnum.DESCONTO_CONCEDIDO);
        return true;
    }
}
