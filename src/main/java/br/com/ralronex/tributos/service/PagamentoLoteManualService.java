/*
 * Records a manual payment lot from a list of boletos inside one transaction. The lot is saved as
 * open, and the boletos are split by whether their nosso número belongs to the Fintel integration.
 * Each group becomes validated Bloqueto entities: stored ones are loaded, and Fintel ones are
 * generated through the integration. A Pagamento is then produced per Bloqueto with a running file
 * sequence, and the lot is closed. EloValidationException is thrown inside stream lambdas, so it
 * is unchecked, and any such failure aborts the whole call, so one bad boleto rejects the entire
 * lot.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.MovimentacaoDiariaId;
import br.com.ralronex.tributos.domain.Pagamento;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLote;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLoteId;
import br.com.ralronex.tributos.domain.pagamento.SituacaoPagamentoLote;
import br.com.ralronex.tributos.domain.pagamento.TipoPagamentoLote;
import br.com.ralronex.tributos.dto.BoletoDTO;
import br.com.ralronex.tributos.dto.fintel.FetchBoletoFintelResourcesDTO;
import br.com.ralronex.tributos.dto.pagamento.PagamentoLoteDTO;
import br.com.ralronex.tributos.dto.pagamento.PagamentoLoteManualDTO;
import br.com.ralronex.tributos.repository.PagamentoRepository;
import br.com.ralronex.tributos.service.honorarios.GerarHonorarioBloquetoService;
import br.com.ralronex.tributos.service.integracaofintel.IntegracaoFintelService;
import br.com.ralronex.tributos.service.negociacaodebito.NegociacaoJudicialService;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@RequiredArgsConstructor
@Service
public class PagamentoLoteManualService {

    /**
     * Map keys shared by separarBoletosPorOrigem and the two validators; OXY covers every boleto
     * whose nosso número is not recognised as Fintel.
     */
    private static final String ORIGEM_OXY = "OXY";
    private static final String ORIGEM_FINTEL = "FINTEL";

    private final PagamentoLoteService pagamentoLoteService;
    private final ValidaDataMovimentacaoService validaDataMovimentacaoService;
    private final PagamentoService pagamentoService;
    private final BloquetoService boletoService;
    private final ConvenioService convenioService;
    private final TransferenciaItbiService transferenciaItbiService;
    private final ParcelamentoService parcelamentoService;
    private final ProtestoService protestoService;
    private final GerarHonorarioBloquetoService gerarHonorarioBloquetoService;
    private final NegociacaoJudicialService negociacaoJudicialService;
    private final IntegracaoFintelService integracaoFintelService;
    private final PagamentoRepository pagamentoRepository;

    /**
     * The lot must be saved before Fintel boletos are generated, because geraBoletoFintel reads
     * the lot's id and movement date. The OXY list comes first in the combined list, so its
     * boletos receive the lower sequence numbers.
     */
    @Transactional
    public PagamentoLoteDTO salvarPagamentoLote(PagamentoLoteManualDTO lote) {
        if (lote.getBoletos().isEmpty()) {
            throw new EloValidationException("Lote pagamento deve possuir pelo menos um boleto.");
        }
        validaMovimentacaoDiaria(lote);
        PagamentoLote pagamentoLote = createPagamentoLote(lote);
        Map<String, List<BoletoDTO>> boletosGroupedByOrigem = separarBoletosPorOrigem(lote.getBoletos());

        // A missing origin key yields null from the map, which each validator turns into an empty
        // list, so a lot with only Fintel or only OXY boletos still works.
        List<Bloqueto> boletos = Stream.of(
                getBloquetosValidadosOrigemOxy(boletosGroupedByOrigem.get(ORIGEM_OXY), lote.getDataMovimento()),
                getBloquetosValidadosOrigemFintel(boletosGroupedByOrigem.get(ORIGEM_FINTEL), pagamentoLote))
                .flatMap(Collection::stream)
                .toList();
        boletosGroupedByOrigem = null;

        // Runs after both lists are built, so any Fintel generation in this request has already
        // finished before the cached parameters are dropped.
        integracaoFintelService.consultar().removeCachedParameters();
        geraPagamentos(pagamentoLote, boletos, Boolean.TRUE);
        return PagamentoLoteDTO.of(pagamentoLoteService.fecharLote(pagamentoLote));
    }

    /**
     * Builds the daily-movement key from the lot's entity and movement date; any rejection comes
     * from verificaMovimentacaoDiaria, since this method returns nothing.
     */
    public void validaMovimentacaoDiaria(PagamentoLoteManualDTO lote) {
        MovimentacaoDiariaId movimentacaoDiariaId = new MovimentacaoDiariaId();
        movimentacaoDiariaId.setEntidade(lote.getEntidade());
        movimentacaoDiariaId.setData(lote.getDataMovimento());
        validaDataMovimentacaoService.verificaMovimentacaoDiaria(movimentacaoDiariaId);
    }

    /**
     * Sequence numbers continue from the highest already stored for the lot: if
     * getUltimaSequenciaLote returns 4, the first boleto gets 5 and the next 6, in list order, and
     * the AtomicLong gives the lambda a mutable counter. For each boleto the honorário debit and
     * boleto are generated before the payment. The payment then goes through ITBI transfer
     * validation, installment-contract settlement, debit constitution and judicial-negotiation
     * processing, in that order.
     */
    public List<Pagamento> geraPagamentos(PagamentoLote pagamentoLote, List<Bloqueto> boletos,
            Boolean acrescimoPagamento) {
        final var sequenciaArquivo = new AtomicLong(
                pagamentoRepository.getUltimaSequenciaLote(pagamentoLote.getId()).longValue() + 1L);
        return boletos.stream()
                .map(boleto -> {
                    gerarHonorarioBloquetoService.gerarDebitoAndBoletoDebitoHonorarioByBoleto(boleto);
                    Pagamento pagamento = pagamentoService.geraPagamentoBaixaManual(pagamentoLote, boleto,
                            acrescimoPagamento, sequenciaArquivo.getAndIncrement());
                    transferenciaItbiService.validaTransferenciaItbi(pagamento);
                    parcelamentoService.quitarContratoParcelamento(pagamento);
                    pagamentoService.constituirDebitosDoPagamento(pagamento);
                    negociacaoJudicialService.efetivarNegociacao(pagamento, boleto);
                    return pagamento;
                })
                .collect(Collectors.toList());
    }

    /**
     * Fails with "Convênio não encontrado." for an unknown convênio id. The exercício is the year
     * of the movement date, so a movement in year N gives exercício N; bank and bank account come
     * from the convênio. The lot number is not set here, so later steps read it from the instance
     * that save returns.
     */
    public PagamentoLote createPagamentoLote(PagamentoLoteManualDTO lote) {
        Convenio convenio = convenioService.findById(lote.getConvenio())
                .orElseThrow(() -> new EloValidationException("Convênio não encontrado."));
        PagamentoLoteId id = new PagamentoLoteId();
        id.setEntidade(lote.getEntidade());
        id.setExercicio(Long.valueOf(lote.getDataMovimento().getYear()));
        PagamentoLote pagamentoLote = new PagamentoLote();
        pagamentoLote.setId(id);
        pagamentoLote.setDataMovimento(lote.getDataMovimento());
        pagamentoLote.setDataCredito(lote.getDataCredito());
        pagamentoLote.setDataLote(lote.getDataLote());
        pagamentoLote.setSituacao(SituacaoPagamentoLote.ABERTO);
        pagamentoLote.setTipo(TipoPagamentoLote.MANUAL);
        pagamentoLote.setConvenio(convenio);
        pagamentoLote.setContaBancaria(convenio.getContaBancaria());
        pagamentoLote.setBanco(convenio.getBanco());
        pagamentoLote.setObservacao(lote.getObservacao());
        return pagamentoLoteService.save(pagamentoLote, null);
    }

    /**
     * Groups in input order, and an origin key exists only when at least one boleto belongs to it.
     * Putting the list back after getOrDefault is what stores a newly created list.
     */
    private Map<String, List<BoletoDTO>> separarBoletosPorOrigem(List<BoletoDTO> boletos) {
        Map<String, List<BoletoDTO>> boletosAgrupadosPorOrigem = new HashMap<>();
        for (BoletoDTO boleto : boletos) {
            String origem = isBoletoFintel(boleto) ? ORIGEM_FINTEL : ORIGEM_OXY;
            List<BoletoDTO> boletosDaOrigem = boletosAgrupadosPorOrigem.getOrDefault(origem, new ArrayList<>());
            boletosDaOrigem.add(boleto);
            boletosAgrupadosPorOrigem.put(origem, boletosDaOrigem);
        }
        return boletosAgrupadosPorOrigem;
    }

    /**
     * Loads each boleto by id and rejects it, in this order, if it has a non-baixável parcel, is
     * already paid, or is overdue relative to the movement date; a movement date equal to the due
     * date passes. Protested debits are checked next, then the acréscimo fields are filled, and
     * the first failure stops the lot.
     */
    private List<Bloqueto> getBloquetosValidadosOrigemOxy(List<BoletoDTO> boletos, LocalDate dataMovimento) {
        if (Objects.isNull(boletos)) {
            return List.of();
        }

        return boletos.stream()
                .map(boletoDTO -> {
                    final Bloqueto boleto = boletoService.findById(boletoDTO.getId()).orElseThrow(() -> new EloValidationException("Boleto não encontrado."));
                    if (boleto.temParcelaNaoBaixavel()) {
                        throw new EloValidationException(boleto.getDescricaoParcelasBaixadas());
                    } else if (boleto.getPago()) {
                        throw new EloValidationException(String.format("Boleto %d/%d pago.", boleto.getBloqueto(), boleto.getExercicioBloqueto()));
                    } else if (dataMovimento.isAfter(boleto.getDataVencimento())) {
                        throw new EloValidationException(String.format("Boleto %d/%d vencido em relação a Data Movimento.", boleto.getBloqueto(), boleto.getExercicioBloqueto()));
                    }
                    protestoService.validaDebitoProtestado(boleto.getDebitos());
                    preencheCamposValorAcrescimoBoleto(boleto);
                    return boleto;
                }).collect(Collectors.toList());
    }

    /**
     * With the Fintel integration off, every Fintel-origin boleto is rejected as not found by its
     * nosso número; with it on, each one is created through the integration instead of being
     * loaded.
     */
    private List<Bloqueto> getBloquetosValidadosOrigemFintel(List<BoletoDTO> boletos, PagamentoLote lote) {
        if (Objects.isNull(boletos)) {
            return List.of();
        }

        return boletos.stream()
                .map(boletoDTO -> {
                    if (isIntegradoFintel()) {
                        return geraBoletoFintel(boletoDTO, lote);
                    }
                    throw new EloValidationException("Boleto não encontrado para o nosso número " + boletoDTO.getNossoNumero());
                }).collect(Collectors.toList());
    }

    /**
     * Copies each debit's principal, interest, fine and correction into the matching acréscimo
     * fields, so the acréscimo values equal those already on the debit.
     */
    private void preencheCamposValorAcrescimoBoleto(Bloqueto boleto) {
        boleto.getDebitos().forEach(boletoDebito
                -> {
            boletoDebito.setValorPrincipalAcrescimo(boletoDebito.getValorPrincipal());
            boletoDebito.setValorJurosAcrescimo(boletoDebito.getValorJuros());
            boletoDebito.setValorMultaAcrescimo(boletoDebito.getValorMulta());
            boletoDebito.setValorCorrecaoAcrescimo(boletoDebito.getValorCorrecao());
        });
    }

    private boolean isIntegradoFintel() {
        return integracaoFintelService.isIntegradoFintel();
    }

    private boolean isBoletoFintel(BoletoDTO boleto) {
         return integracaoFintelService.isNossoNumeroDeBoletoFintel(boleto.getNossoNumero());
    }

    /**
     * The assert runs only when JVM assertions are enabled. The request is tagged
     * BAIXAMANUALFINTEL, takes entity, exercício and lot number from the saved lot, and reports
     * the boleto's total as the amount paid; the Bloqueto returned by the integration is the one
     * that receives a payment.
     */
    private Bloqueto geraBoletoFintel(BoletoDTO boletoTemporario, PagamentoLote lote) {
        assert isBoletoFintel(boletoTemporario);

        FetchBoletoFintelResourcesDTO resources = FetchBoletoFintelResourcesDTO.builder()
                .dataMovimentoLote(lote.getDataMovimento())
                .nossoNumero(boletoTemporario.getNossoNumero())
                .origem("BAIXAMANUALFINTEL")
                .dataVencimento(boletoTemporario.getDataVencimento())
                .lote(lote.getId().getLote())
                .entidade(lote.getId().getEntidade())
                .exercicio(lote.getId().getExercicio())
                .valorPago(boletoTemporario.getValorTotal())
                .build();

        return integracaoFintelService.processar().gerarDebitoEBoleto(resources).getBloquetoGerado();
    }
}
