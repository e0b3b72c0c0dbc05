/*
 * Records a negotiated payment inside one transaction. The aggregate is built from the request,
 * with its origin installments and, when one installment is only partly covered, a new debt for
 * the remainder. The covered amount is then compensated either by consuming credits or by
 * generating a manual payment batch. Only after that is the aggregate saved, the partly covered
 * installment's situation advanced, and observations written on the affected debts. Observations
 * quote the saved entity's id, so they must run after the save.
 */
package br.com.ralronex.tributos.service.negociacaodebito;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.DebitoParcelaId;
import br.com.ralronex.tributos.domain.Pagamento;
import br.com.ralronex.tributos.domain.PagamentoNegociado;
import br.com.ralronex.tributos.domain.PagamentoNegociadoCredito;
import br.com.ralronex.tributos.domain.PagamentoNegociadoDebNovo;
import br.com.ralronex.tributos.domain.PagamentoNegociadoDebOrigem;
import br.com.ralronex.tributos.domain.TipoEventoSituacaoParcelaEnum;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLoteId;
import br.com.ralronex.tributos.domain.pagamentocredito.PagamentoCredito;
import br.com.ralronex.tributos.dto.CreditoPagamentoNegociadoDTO;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.DebitoPagamentoNegociadoDTO;
import br.com.ralronex.tributos.dto.ParametrosPagamentoNegociadoDTO;
import br.com.ralronex.tributos.dto.pagamento.PagamentoLoteDTO;
import br.com.ralronex.tributos.dto.pagamento.PagamentoLoteManualDTO;
import br.com.ralronex.tributos.repository.DebitoParcelaRepository;
import br.com.ralronex.tributos.repository.PagamentoNegociadoRepository;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.ConvenioService;
import br.com.ralronex.tributos.service.DebitoObservacaoService;
import br.com.ralronex.tributos.service.DebitoParcelaService;
import br.com.ralronex.tributos.service.DebitoService;
import br.com.ralronex.tributos.service.PagamentoLoteManualService;
import br.com.ralronex.tributos.service.PagamentoService;
import br.com.ralronex.tributos.service.SituacaoParcelaService;
import br.com.ralronex.tributos.service.pagamentocredito.PagamentoCreditoContextService;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
@AllArgsConstructor
@Slf4j
public class NegociacaoPagamentoService {

    private final ContextService contextService;

    private final ConvenioService convenioService;

    private final DebitoService debitoService;

    /**
     * Used to attach credits by reference without loading them, and to detach the generated bank
     * slip.
     */
    private final EntityManager em;

    private final PagamentoLoteManualService pagamentoLoteManualService;

    private final PagamentoService pagamentoService;

    private final SituacaoParcelaService situacaoParcelaService;

    private final DebitoObservacaoService debitoObservacaoService;

    private final PagamentoNegociadoRepository pagamentoNegociadoRepository;

    private final DebitoParcelaRepository debitoParcelaRepository;

    /**
     * Builds the origin-debt records, the remainder debt and the bank slip from the same
     * parameters used here.
     */
    private final NegociacaoDebitoService negociacaoDebitoService;

    /**
     * Supplies the credit strategy that deducts the consumed balances.
     */
    private final PagamentoCreditoContextService pagamentoCreditoContextService;

    private final DebitoParcelaService debitoParcelaService;

    /**
     * Entry point. The steps run in a fixed order: build, compensate, save, adjust the partial
     * installment, then write observations. Under Spring's defaults, an unchecked exception in any
     * step rolls back the whole call.
     */
    @Transactional
    public PagamentoNegociado gerar(ParametrosPagamentoNegociadoDTO parametros) {

        log.debug("Foi inicializado a geração do pagamento negociado. ");

        log.debug("Preparando dados. ");
        // Read once here. The same Optional also drives remainder-debt creation inside
        // criarPagamentoNegociado, so both steps act on the same installment.
        Optional<DebitoPagamentoNegociadoDTO> debitoParcialBaixados = parametros.getParcialmenteBaixados();

        log.debug("Gerando pagamento negociado. ");
        PagamentoNegociado pagamentoNegociado = criarPagamentoNegociado(parametros);

        log.debug("Compensando débitos Abatidos. ");

        // Runs before the save so that credit links and the generated payment are already on the
        // aggregate when it is persisted.
        pagamentoNegociado = compensarDebitosAbatidos(pagamentoNegociado, parametros);

        log.debug("Pagamento negociado salvo com sucesso");
        // The instance returned by save replaces the local one. Its id is what the observation
        // texts print.
        pagamentoNegociado = pagamentoNegociadoRepository.save(pagamentoNegociado);

        // Only a partly covered installment gets its situation changed here. Fully covered ones
        // are paid during credit compensation instead.
        if (debitoParcialBaixados.isPresent()) {
            DebitoPagamentoNegociadoDTO debitoOriginalAbatidoParcial = debitoParcialBaixados.get();
            log.debug("Alterando a situação da parcela origem {} abatida parcialmente no Pagamento negociado para {}",
                debitoOriginalAbatidoParcial.getParcela(), TipoEventoSituacaoParcelaEnum.PAGO_POR_PAGAMENTO_NEGOCIADO.getDescricao());
            updateSituacaoParcela(debitoOriginalAbatidoParcial);
        }

        log.debug("Inserindo observações nos débitos do pagamento negociado");
        insereObservacoes(pagamentoNegociado);

        return pagamentoNegociado;
    }

    /**
     * Chooses how the covered amount is settled. A null or unknown source is rejected with a
     * validation exception rather than a NullPointerException.
     */
    private PagamentoNegociado compensarDebitosAbatidos(PagamentoNegociado pagamentoNegociado, ParametrosPagamentoNegociadoDTO parametros) {

        return switch (parametros.getDadosPagamento().getFonteValorPagamentoNegociado()) {
            case CREDITOS -> compensarDebitosAbatidosComCredito(pagamentoNegociado, parametros);
            case VALOR_NEGOCIADO -> compensarDebitosAbatidosComNovoPagamento(pagamentoNegociado, parametros);
            case null, default -> throw new EloValidationException("Fonte de valores não implementado");
        };
    }

    private PagamentoNegociado compensarDebitosAbatidosComCredito(PagamentoNegociado pagamentoNegociado,
                                                                  ParametrosPagamentoNegociadoDTO parametros) {

        log.debug("Compensando debitos abatidos utilizando crédito");

        // Keeps only credits that were actually consumed. For example, initial balance 100 and
        // remaining 100 is dropped, while 100 and remaining 40 is kept.
        List<CreditoPagamentoNegociadoDTO> creditos = parametros.getCreditos()
            .stream()
            .filter(credito -> !Objects.equals(credito.getSaldoInicial(), credito.getSaldoAposUtilizacao()))
            .toList();

        // The balances are deducted first, then link rows are recorded on the aggregate, then the
        // fully covered installments are paid.
        processarCreditosUtilizados(creditos);
        salvarCreditosUtilizados(creditos, pagamentoNegociado);
        pagarParcelasTotalmenteBaixadas(pagamentoNegociado);
        return pagamentoNegociado;
    }

    private PagamentoNegociado compensarDebitosAbatidosComNovoPagamento(PagamentoNegociado pagamentoNegociado,
                                                                        ParametrosPagamentoNegociadoDTO parametros) {
        log.debug("Compensando debitos abatidos gerando novo pagamento");

        // Unlike the credit path, this path creates no credit links and pays no installment
        // directly. The generated payment is only attached to the aggregate.
        Pagamento pagamento = gerarPagamentoDosDebitosAbatidos(parametros);
        pagamentoNegociado.setPagamentoGerado(pagamento);
        return pagamentoNegociado;
    }

    /**
     * distinct ensures that an installment referenced by several origin records is paid only once.
     */
    private void pagarParcelasTotalmenteBaixadas(PagamentoNegociado pagamentoNegociado) {
        pagamentoNegociado.getDebitosOrigem().stream()
            .filter(PagamentoNegociadoDebOrigem::isTotalmenteBaixado)
            .map(debitoOrigem -> debitoOrigem.getId().getDebitoParcela())
            .distinct()
            .forEach(debitoParcelaService::pagarParcela);
    }

    private void processarCreditosUtilizados(List<CreditoPagamentoNegociadoDTO> creditos) {
        pagamentoCreditoContextService.getCredito().processarCreditosPagamentoNegociado(creditos);
    }

    private void salvarCreditosUtilizados(List<CreditoPagamentoNegociadoDTO> creditos,
                                          PagamentoNegociado pagamentoNegociado) {
        creditos.forEach(credito -> {
            PagamentoNegociadoCredito pagamentoNegociadoCredito = new PagamentoNegociadoCredito();
            pagamentoNegociadoCredito.setPagamentoCredito(
                em.getReference(PagamentoCredito.class, credito.getIdPagamentoCredito()));
            pagamentoNegociadoCredito.setPagamentoNegociado(pagamentoNegociado);
            pagamentoNegociadoCredito.setSaldoInicial(credito.getSaldoInicial());
            // Stores the amount consumed in this negotiation, not the remaining balance.
            pagamentoNegociadoCredito.setSaldoUtilizado(credito.getValorUtilizado());
            pagamentoNegociado.getCreditos().add(pagamentoNegociadoCredito);
        });

    }

    /**
     * The remainder debt is generated through negotiacaoDebitoService, then reloaded so its first
     * installment can be linked to the origin installment it replaces.
     */
    private void createNovoDebitoNegociacao(DebitoPagamentoNegociadoDTO parcial, PagamentoNegociado negociacao) {

        DebitoIdDTO debitoNovoID = negociacaoDebitoService.gerarNovoDebito(parcial, "PagamentoNegociado");

        Debito debito = debitoService.findOne(debitoNovoID.getIdDebito());

        DebitoParcela debitoParcelaOrigem = debitoParcelaRepository.findOne(DebitoParcelaId.from(
            parcial));

        PagamentoNegociadoDebNovo novoDebitoNegociacao = PagamentoNegociadoDebNovo.from(negociacao,
            "Pagamento negociado novo gerado através do Oxy",
            debito.getParcelas().get(0),
            debitoParcelaOrigem);

        // Replaces any previous list with a single entry, since at most one partial installment is
        // handled per call.
        negociacao.setDebitosNovos(Collections.singletonList(novoDebitoNegociacao));
        // The aggregate's new-debt value is taken from the total of that first installment.
        negociacao.setValorDebitoNovo(novoDebitoNegociacao.getDebitoNovo().getValorTotal());
    }

    /**
     * If the installment is not found, nothing is changed and no error is raised.
     */
    private void updateSituacaoParcela(DebitoPagamentoNegociadoDTO debitoPagamentoNegociado) {
        debitoParcelaRepository.findById(DebitoParcelaId.from(debitoPagamentoNegociado))
            .ifPresent(debitoParcela -> {
                // The next situation is derived from the current one, so the result depends on the
                // installment's situation before this call.
                debitoParcela.setSituacaoDebito(
                    situacaoParcelaService.getNovaSituacaoParcela(TipoEventoSituacaoParcelaEnum.PAGO_POR_PAGAMENTO_NEGOCIADO,
                        debitoParcela.getSituacaoDebito()));
                debitoParcelaRepository.save(debitoParcela);
            });
    }

    /**
     * The convention is loaded by id from the request before the aggregate is created from it.
     */
    private PagamentoNegociado criarPagamentoNegociado(ParametrosPagamentoNegociadoDTO parametros) {
        Convenio convenio = convenioService.findOne(parametros.getDadosPagamento().getConvenio().getId());

        PagamentoNegociado pagamentoNegociado = PagamentoNegociado.from(parametros, convenio);

        // Origin records are attached before the remainder debt is created, because the later
        // observation steps read them.
        pagamentoNegociado.setDebitosOrigem(negociacaoDebitoService.createDebitosOrigem(parametros, pagamentoNegociado));

        parametros.getParcialmenteBaixados().ifPresent(p -> createNovoDebitoNegociacao(p, pagamentoNegociado));

        // The owning entity comes from the current context, not from the request.
        pagamentoNegociado.setEntidade(contextService.getEntidadePrincipal());

        return pagamentoNegociado;
    }

    /**
     * Issues a bank slip for the covered amount and registers it as a manual payment batch. It
     * returns the payment that the batch produced.
     */
    private Pagamento gerarPagamentoDosDebitosAbatidos(ParametrosPagamentoNegociadoDTO parametros) {

        Convenio convenio = convenioService.findOne(parametros.getDadosPagamento().getConvenio().getId());

        Bloqueto boleto = negociacaoDebitoService.createBoleto(parametros);

        // Detaching removes the slip from the persistence context, so later in-memory changes to
        // it are not flushed.
        em.detach(boleto);

        LocalDate dataCredito = parametros.getDadosPagamento().getDataCredito();

        // The credit date is passed twice, once as the credit date and once as the payment date,
        // as the DTO factory's arguments require. The exercise comes from the context.
        PagamentoLoteManualDTO pagamentoLoteManualDTO = PagamentoLoteManualDTO.from(boleto,
            convenio.getId(),
            dataCredito,
            contextService.getExercicioAtual(),
            dataCredito);

        PagamentoLoteDTO pagamentoLoteDTO = pagamentoLoteManualService.salvarPagamentoLote(pagamentoLoteManualDTO);

        // Rebuilds the batch's composite key from the saved DTO so that its payments can be
        // queried.
        PagamentoLoteId pagamentoLoteID = new PagamentoLoteId();
        pagamentoLoteID.setLote(pagamentoLoteDTO.getLote());
        pagamentoLoteID.setExercicio(pagamentoLoteDTO.getExercicio());
        pagamentoLoteID.setEntidade(pagamentoLoteDTO.getEntidade());

        // Assumes the batch produced at least one payment. An empty result would throw
        // IndexOutOfBoundsException.
        return pagamentoService.buscarPagamentosPorPagamentoLoteId(pagamentoLoteID).get(0);
    }

    private void insereObservacoes(PagamentoNegociado pagamentoNegociado) {
        insereObservacaoNosDebitoParcelaTotalmenteBaixados(pagamentoNegociado);
        insereObservacaoNoDebitoParcelaPagoPorPagamentoNegociadoParcialmente(pagamentoNegociado);
        insereObservacoesNosDebitosNovos(pagamentoNegociado);
    }

    private void insereObservacaoNosDebitoParcelaTotalmenteBaixados(PagamentoNegociado pagamentoNegociado) {
        // The id is filled only after the save in gerar, which is why observations run last.
        final String observacao = String.format("Parcela(s) totalmente baixada(s) através do pagamento negociado %s: ",
            pagamentoNegociado.getId());

        // Groups the fully covered installments by their debt and writes one observation per debt.
        // For example, installments 1 and 3 of one debt with negotiation 42 give "...pagamento
        // negociado 42: 1, 3".
        pagamentoNegociado.getDebitosOrigem()
            .stream()
            .filter(PagamentoNegociadoDebOrigem::isTotalmenteBaixado)
            .map(debito -> debito.getId().getDebitoParcela())
            .collect(Collectors.groupingBy(DebitoIdDTO::from))
            .forEach((debitoIdDTO, debitoParcelas) -> {
                String complementoObservacao = debitoParcelas.stream()
                    .map(parcela -> String.valueOf(parcela.getId().getParcela()))
                    .collect(Collectors.joining(", "));

                debitoObservacaoService.save(debitoIdDTO, observacao.concat(complementoObservacao));
            });
    }

    private void insereObservacaoNoDebitoParcelaPagoPorPagamentoNegociadoParcialmente(PagamentoNegociado pagamentoNegociado) {

        // Collects every partly covered origin installment, but only the first in list order
        // receives an observation.
        List<DebitoParcela> parcelas = pagamentoNegociado.getDebitosOrigem().stream()
            .filter(PagamentoNegociadoDebOrigem::isParcialmenteBaixado)
            .map(origem -> origem.getId().getDebitoParcela())
            .collect(Collectors.toList());

        if (!parcelas.isEmpty()) {

            DebitoParcela parcela = parcelas.get(0);

            String observacao = String.format("Parcela %s Paga por Pagamento Negociado %s.",
                parcela.getId().getParcela(),
                pagamentoNegociado.getId());

            // The observation is saved on the installment's parent debt, not on the installment
            // itself.
            debitoObservacaoService.save(DebitoIdDTO.from(parcela.getDebito()), observacao);
        }
    }

    private void insereObservacoesNosDebitosNovos(PagamentoNegociado pagamentoNegociado) {
        // Negotiations without a remainder debt, such as those where every installment was fully
        // covered, skip this step.
        if (!pagamentoNegociado.getDebitosNovos().isEmpty()) {
            String observacao = String.format("Débito criado a partir do pagamento negociado %s",
                pagamentoNegociado.getId());

            // Entries with no new installment are skipped. Each remaining one writes the same text
            // on the debt that owns its installment.
            pagamentoNegociado.getDebitosNovos().stream()
                .filter(x -> Objects.nonNull(x.getDebitoNovo()))
                .map(PagamentoNegociadoDebNovo::getDebitoNovo)
                .map(DebitoParcela::getDebito)
                .map(DebitoIdDTO::from)
                .forEach(idDTO -> debitoObservacaoService.save(idDTO,
                    observacao));
        }
    }
}
