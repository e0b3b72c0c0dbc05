/*
 * Adds interest, fine and monetary correction to each group of simulated debts before the group is
 * written. Before the step runs, the calculation parameter lists, the default payment form and the
 * entity id are loaded once into fields that every item of the step shares. process then turns
 * each debt into an AcrescimoDTO, runs it through the calculation service and copies the computed
 * amounts back onto the same debt objects. It returns the input item itself. When an item fails,
 * the whole item is logged as JSON.
 */
package br.com.ralronex.tributos.batch.lotenegativacao.simulacao;

import br.com.ralronex.tributos.domain.FormaPagamento;
import br.com.ralronex.tributos.dto.DividaDTO;
import br.com.ralronex.tributos.dto.ListasNecessariasCalculaAcrescimoDTO;
import br.com.ralronex.tributos.domain.SituacaoLegal;
import br.com.ralronex.tributos.dto.acrescimo.AcrescimoDTO;
import br.com.ralronex.tributos.dto.lotenegativacao.DebitoSimulacaoLoteNegativacaoDTO;
import br.com.ralronex.tributos.service.FormaPagamentoService;
import br.com.ralronex.tributos.service.acrescimo.calculo.CalculoAcrescimoService;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDate;
import java.util.Objects;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.annotation.OnProcessError;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

@Component
@StepScope
@RequiredArgsConstructor
@Slf4j
public class SimulacaoLoteNegativacaoBatchProcessor implements ItemProcessor<ItensSimulacaoLoteNegativacao, ItensSimulacaoLoteNegativacao> {

    /**
     * Job parameter keys; both are read as Long values.
     */
    private static final String ID_LOTE = "idLote";
    private static final String ENTIDADE = "entidade";

    private final CalculoAcrescimoService calculoAcrescimoService;
    private final FormaPagamentoService formaPagamentoService;
    private final ObjectMapper objectMapper;

    /**
     * Filled in beforeStep and reused for every item; because the bean is step-scoped, each step
     * execution gets its own values.
     */
    private Long entidade;
    private FormaPagamento formaPagamentoPadrao;
    private ListasNecessariasCalculaAcrescimoDTO parametroAcrescimos;

    /**
     * Loading these here keeps per-item lookups out of process; process depends on this having
     * run, since formaPagamentoPadrao is dereferenced for every debt.
     */
    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        initializeParametrosAcrescimos();
        getFormaPagamentoPadrao();
        // idLote is used only in the log line below.
        Long idLote = stepExecution.getJobParameters().getLong(ID_LOTE);
        entidade = stepExecution.getJobParameters().getLong(ENTIDADE);

        log.info("Iniciando processamento do calculo de acréscimos do itens da simulação do lote de negativação - " +
                        "IdLote: {}, JobExecutionId: {}.",
                idLote, stepExecution.getJobExecution().getId());
    }

    @Override
    public ItensSimulacaoLoteNegativacao process(ItensSimulacaoLoteNegativacao itens) {
        // Mutates the debts in place, so the returned object is the same instance with updated
        // amounts.
        itens.getDebitos().forEach(this::calculateAcrescimos);
        return itens;
    }

    private void initializeParametrosAcrescimos() {
        // The null check keeps the parameter lists from being rebuilt if the hook runs again on
        // the same instance.
        if (Objects.isNull(parametroAcrescimos)) {
            parametroAcrescimos = calculoAcrescimoService.createNecessariasCalculaAcrescimoBatch();
        }
    }

    private void calculateAcrescimos(DebitoSimulacaoLoteNegativacaoDTO debito) {
        AcrescimoDTO acrescimo = new AcrescimoDTO();
        acrescimo.setEntidade(entidade);
        acrescimo.setExercicio(debito.getExercicioDebito());
        acrescimo.setDataLancamento(debito.getDataLancamento());
        acrescimo.setDataPrimeiraParcela(debito.getDataPrimeiraParcela());
        // Additions are computed as of the day the item is processed, so rerunning the step on
        // another day can give different amounts.
        acrescimo.setDataReferencia(LocalDate.now());
        acrescimo.setDataVencimento(debito.getDataVencimento());
        // The current due date is also passed as the original due date.
        acrescimo.setDataVencimentoOriginal(debito.getDataVencimento());
        acrescimo.setFormaCorrecao(debito.getFormaCorrecao());
        // Both flags are unboxed, so each must be non-null; the debt counts as installment-based
        // when either is true, e.g. parcelado false and reparcelado true gives true.
        acrescimo.setParcelado(debito.getParcelado() || debito.getReparcelado());
        acrescimo.setSituacaoLegal(SituacaoLegal.fromValue(debito.getSituacaoLegal().intValue()));
        acrescimo.setTributo(debito.getTributo());
        acrescimo.setValor(debito.getValor());
        acrescimo.setFormaPagamento(formaPagamentoPadrao.getId());
        acrescimo.setDataCorrecaoParcela(debito.getDataCorrecaoParcela());
        acrescimo.setDivida(getDivida(debito));
        // No discount is computed in the simulation.
        acrescimo.setCalculaValorDesconto(Boolean.FALSE);
        acrescimo.setDataDividaAtiva(debito.getDataDividaAtiva());
        acrescimo.setDataCorrecaoIgpm(debito.getDataCorrecaoIgpm());

        // The service writes its results into acrescimo, and the lines below read them back.
        calculoAcrescimoService.calculaAcrescimos(acrescimo, Optional.ofNullable(parametroAcrescimos));
        // The debt's valor is replaced by whatever the service left in acrescimo's valor, and the
        // writer later stores this as the principal.
        debito.setValor(acrescimo.getValor());
        debito.setValorJuros(acrescimo.getValorJuros());
        debito.setValorMulta(acrescimo.getValorMulta());
        debito.setValorCorrecao(acrescimo.getValorCorrecao());
    }

    private void getFormaPagamentoPadrao() {
        formaPagamentoPadrao = formaPagamentoService.findFormaPagamentoPadrao(Optional.empty());
    }

    /**
     * Builds a DividaDTO from the debt's identifier fields plus the step's entity.
     */
    private DividaDTO getDivida(DebitoSimulacaoLoteNegativacaoDTO debito) {
        DividaDTO divida = new DividaDTO();
        divida.setId(debito.getIdDivida());
        divida.setExercicio(debito.getExercicioDebito());
        divida.setDivida(debito.getDivida());
        divida.setEntidade(entidade);

        return divida;
    }

    /**
     * Serializing the item can itself throw JsonProcessingException, which this method declares
     * instead of catching.
     */
    @OnProcessError
    public void onProcessError(ItensSimulacaoLoteNegativacao itens, Exception e) throws JsonProcessingException {
        log.error("Negativação - Simulação do Lote de Negativação - erro no débitos do idCadastro {}: {} \n{})",
                itens.getIdCadastroGeral(), e.getMessage(), objectMapper.writeValueAsString(itens));
    }

}
