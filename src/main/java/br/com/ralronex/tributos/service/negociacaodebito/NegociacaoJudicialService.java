/*
 * Runs the lifecycle of a judicial negotiation of tax debts: creating it, making it effective when
 * its boleto is paid, reversing it, and reissuing its boleto. gerar builds the boleto, moves the
 * chosen installments into a new situation, and writes notes on them and their debts. It saves the
 * negotiation and, when one installment was only partly settled, splits its remainder into a new,
 * unconstituted debt. efetivarNegociacao is the payment hook that constitutes that new debt.
 * estornar undoes gerar, refusing when the boleto or the new debt already shows payment. The
 * class-level @Transactional wraps each public method in a transaction, so its writes commit
 * together.
 */
package br.com.ralronex.tributos.service.negociacaodebito;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.DebitoObservacao;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.DebitoParcelaId;
import br.com.ralronex.tributos.domain.DebitoParcelaObservacao;
import br.com.ralronex.tributos.domain.MotivoDeducao;
import br.com.ralronex.tributos.domain.Pagamento;
import br.com.ralronex.tributos.domain.PagamentoNegociado;
import br.com.ralronex.tributos.domain.PagamentoNegociadoDebNovo;
import br.com.ralronex.tributos.domain.TipoEventoSituacaoParcelaEnum;
import br.com.ralronex.tributos.dto.BloquetoDTO;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.DebitoPagamentoNegociadoDTO;
import br.com.ralronex.tributos.dto.PagamentoNegociadoSituacaoEnum;
import br.com.ralronex.tributos.dto.ParametrosPagamentoNegociadoDTO;
import br.com.ralronex.tributos.dto.negociacaodebito.EstornoNegociacaoDebitoParamsDTO;
import br.com.ralronex.tributos.dto.negociacaodebito.GeraBoletoNegociacaoDTO;
import br.com.ralronex.tributos.enums.negociacaodebito.TipoNegociacao;
import br.com.ralronex.tributos.exception.negociacaodebito.NegociacaoDebitoNotFoundException;
import br.com.ralronex.tributos.repository.BoletoRepository;
import br.com.ralronex.tributos.repository.DebitoParcelaRepository;
import br.com.ralronex.tributos.repository.DebitoRepository;
import br.com.ralronex.tributos.repository.PagamentoNegociadoRepository;
import br.com.ralronex.tributos.repository.parcelamento.ParcelamentoRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.CancelamentoBoletoService;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.DebitoObservacaoService;
import br.com.ralronex.tributos.service.GeraBoletoService;
import br.com.ralronex.tributos.service.MotivoDeducaoService;
import br.com.ralronex.tributos.service.SituacaoParcelaService;
import br.com.ralronex.tributos.service.cancelamento.CancelamentoDebitoService;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
@AllArgsConstructor
public class NegociacaoJudicialService {

    private final ContextService contextService;

    private final GeraBoletoService geraBoletoService;

    private final SituacaoParcelaService situacaoParcelaService;

    private final PagamentoNegociadoRepository pagamentoNegociadoRepository;

    private final BoletoRepository boletoRepository;

    private final DebitoRepository debitoRepository;

    private final DebitoParcelaRepository debitoParcelaRepository;

    private final CancelamentoDebitoService cancelamentoDebitoService;

    private final CancelamentoBoletoService cancelamentoBoletoService;

    private final MotivoDeducaoService motivoDeducaoService;

    /**
     * Shared helper that creates the boleto and the origin-debt records, and splits a partly
     * settled installment into a remainder.
     */
    private final NegociacaoDebitoService negociacaoDebitoService;

    private final DebitoObservacaoService debitoObservacaoService;

    private final ParcelamentoRepository parcelamentoRepository;

    /**
     * Order matters. The boleto comes first because every note quotes its number and exercise. The
     * negotiation is built before the optional split because the split's notes read the process
     * data and boleto back from it. The boleto is saved last because the negotiation id only
     * exists after the negotiation is saved.
     */
    public PagamentoNegociado gerar(ParametrosPagamentoNegociadoDTO params) {
        final Bloqueto boleto = negociacaoDebitoService.createBoleto(params);
        updateObservacoesDebitos(params, boleto);
        updateParcelas(params, boleto);
        PagamentoNegociado negociacao = PagamentoNegociado.from(params, boleto);
        negociacao.setDebitosOrigem(negociacaoDebitoService.createDebitosOrigem(params, negociacao));
        // Only runs when the parameters carry a partially settled installment; otherwise no new
        // debt is created and debitosNovos stays as PagamentoNegociado.from left it.
        params.getParcialmenteBaixados().ifPresent(p -> createNovoDebito(p, negociacao));
        negociacao.setEntidade(contextService.getEntidadePrincipal());
        PagamentoNegociado saved = pagamentoNegociadoRepository.save(negociacao);

        // Writing the negotiation id onto the boleto is what lets efetivarNegociacao find this
        // negotiation when the boleto is later paid.
        boleto.setPagamentoNegociado(saved.getId());
        boletoRepository.save(boleto);
        return saved;
    }

    /**
     * Called with every payment. It returns quietly for boletos that carry no negotiation id. It
     * throws NegociacaoDebitoNotFoundException when the id points nowhere. It leaves non-JUDICIAL
     * negotiations untouched.
     */
    public void efetivarNegociacao(Pagamento pagamento, Bloqueto boleto) {
        if (Objects.isNull(boleto.getPagamentoNegociado())) {
            return;
        }
        PagamentoNegociado negociacao =
          pagamentoNegociadoRepository
            .findById(boleto.getPagamentoNegociado())
            .orElseThrow(() -> new NegociacaoDebitoNotFoundException(boleto.getPagamentoNegociado()));

        if (TipoNegociacao.JUDICIAL.equals(negociacao.getTipoNegociacao())) {
            constituirNovoDebito(negociacao, pagamento);
            // The negotiation's credit date is the payment date, while the new debt's accounting
            // date in constituirNovoDebito is the payment's movement date.
            negociacao.setPagamentoGerado(pagamento);
            negociacao.setDataCredito(pagamento.getDataPagamento());
            negociacao.setCancelado(PagamentoNegociadoSituacaoEnum.EFETIVADO);
            pagamentoNegociadoRepository.save(negociacao);
        }
    }

    /**
     * Both payment checks run before the new debt is cancelled and the origin installments are
     * reverted. The motive is loaded before those steps because cancelarNovoDebito needs it and
     * its id is stored on the negotiation.
     */
    public PagamentoNegociado estornar(PagamentoNegociado negociacao, EstornoNegociacaoDebitoParamsDTO dto) {
        final Bloqueto boleto = negociacao.getBoletoGerado();
        // This check also makes a reversal impossible once the negotiation was made effective by
        // payment.
        validateBoletoJaPago(boleto);
        cancelamentoBoletoService.cancelarBoleto(
          negociacao.getBoletoGerado(),
          String.format("Boleto cancelado com sucesso por meio do estorno da negociação judicial %d", negociacao.getId())
        );
        MotivoDeducao motivo = motivoDeducaoService.findOne(dto.getIdMotivo());
        String motivoCancelamento = dto.getObservacao();

        validateNovoDebitoJaPago(negociacao);
        cancelarNovoDebito(negociacao, motivo, motivoCancelamento);

        reverterParcelasOrigem(negociacao);

        negociacao.setCancelado(PagamentoNegociadoSituacaoEnum.CANCELADO);
        negociacao.setMotivoDesconto(motivo.getId());
        negociacao.setMotivoCancelamento(motivoCancelamento);
        // The cancellation date comes from the system clock, not from contextService.
        negociacao.setDataCancelamento(LocalDate.now());
        negociacao.setUsuarioCancelamento(SecurityUtils.getUserAise());
        return pagamentoNegociadoRepository.save(negociacao);
    }

    /**
     * The new boleto is saved and flushed before the old one is cancelled, so the cancellation
     * text can quote the new boleto's number and exercise. The negotiation is then repointed to
     * it. The result is a one-element list resolved for printing.
     */
    public List<BloquetoDTO> reemitirBoleto(PagamentoNegociado negociacao, LocalDate dataVencimento) {
        final Bloqueto current = negociacao.getBoletoGerado();
        validateBoletoJaPago(current);
        final Bloqueto created = reemitirBoleto(current, dataVencimento);
        created.setPagamentoNegociado(negociacao.getId());
        Bloqueto saved = boletoRepository.saveAndFlush(created);

        cancelamentoBoletoService.cancelarBoleto(
          negociacao.getBoletoGerado(),
          String.format(
            "Boleto cancelado com sucesso devido a reemisão do novo boleto %d/%d da negociação judicial %d",
            saved.getBloqueto(), saved.getExercicioBloqueto(), negociacao.getId()
          )
        );
        negociacao.setBoletoGerado(saved);
        pagamentoNegociadoRepository.save(negociacao);
        return geraBoletoService.resolveUrlImpressaoBoleto(List.of(saved.toBloquetoDTO()), Boolean.FALSE);
    }

    /**
     * Builds the reissue request from the current context's entity, exercise and date, keeps the
     * old boleto's observation, and applies only the new due date.
     */
    private Bloqueto reemitirBoleto(Bloqueto boleto, LocalDate dataVencimento) {
        GeraBoletoNegociacaoDTO dto = new GeraBoletoNegociacaoDTO();
        dto.setEntidade(contextService.getEntidadePrincipal());
        dto.setExercicio(contextService.getExercicioAtual());
        dto.setDataEmissao(contextService.getDataAtual());
        dto.setObservacao(boleto.getObservacao());
        dto.setDataVencimento(dataVencimento);
        return geraBoletoService.reemitirBoletoForNegociacaoJudicial(dto, boleto);
    }

    /**
     * Debt ids go into a Set, so equal DebitoIdDTO values collapse. A debt with installments 1 and
     * 3 in the negotiation therefore gets one note, ending with that debt's installment list taken
     * from getParcelasWithCommaByDebito.
     */
    private void updateObservacoesDebitos(ParametrosPagamentoNegociadoDTO params, Bloqueto boleto) {
        Set<DebitoIdDTO> ids = params.getDebitos().stream().map(DebitoIdDTO::from).collect(Collectors.toSet());
        ids.forEach(id -> {
            // %.2f is formatted with the JVM default locale, so the decimal separator in the
            // stored text follows that locale.
            String mensagem = String.format(
              "Débito adicionado em negociação judicial com processo judicial %s, processo SEI %s, com o valor de alvará judicial de %.2f, gerando o boleto %d/%d. Parcela(s) em negociação: ",
              params.getDadosPagamento().getProcessoJudicial(),
              params.getDadosPagamento().getProcessoSei(),
              params.getDadosPagamento().getValorNegociado(),
              boleto.getBloqueto(),
              boleto.getExercicioBloqueto()
            ).concat(params.getParcelasWithCommaByDebito(id.getIdDebito()));

            debitoObservacaoService.save(id, mensagem);
        });
    }

    /**
     * Each installment's new situation is derived from its current one via the NEGOCIACAO_JUDICIAL
     * event. estornar reverses this with ESTORNO_NEGOCIACAO_JUDICIAL. All changes are written in
     * one saveAll.
     */
    private void updateParcelas(ParametrosPagamentoNegociadoDTO params, Bloqueto boleto) {
        List<DebitoParcelaId> ids =
          params.getDebitos().stream().map(DebitoParcelaId::from).collect(Collectors.toList());
        List<DebitoParcela> emNegociacaoJudicial = debitoParcelaRepository.findByIdIn(ids);
        emNegociacaoJudicial.forEach(p -> {
            p.setSituacaoDebito(
                situacaoParcelaService.getNovaSituacaoParcela(
                    TipoEventoSituacaoParcelaEnum.NEGOCIACAO_JUDICIAL,
                    p.getSituacaoDebito()
                )
            );
            p.getObservacoes().add(createObservacaoParcela(params, boleto, p));
        });
        debitoParcelaRepository.saveAll(emNegociacaoJudicial);
    }

    /**
     * The origin installment is loaded first so both new notes can cite its exercise, register,
     * debt and sub-debt. criaDebitoRestante computes the remainder and gerarNovoDebito creates a
     * debt from it. That debt is then reloaded by id so a note can be attached to it.
     */
    private void createNovoDebito(DebitoPagamentoNegociadoDTO parcial, PagamentoNegociado negociacao) {
        DebitoParcela parcelaOrigem = debitoParcelaRepository.findOne(DebitoParcelaId.from(parcial));
        DebitoPagamentoNegociadoDTO debitoRestante = negociacaoDebitoService.criaDebitoRestante(parcial);
        Debito oldDebito = debitoRepository.findOne(debitoRestante.getIdDebito());
        DebitoIdDTO newDebitoId = negociacaoDebitoService.gerarNovoDebito(
          debitoRestante, oldDebito, "NegociacaoJudicial"
        );
        Debito newDebito = debitoRepository.findOne(newDebitoId.getIdDebito());
        newDebito.getObservacoes().add(createObservacaoNovoDebito(newDebito, negociacao, parcelaOrigem));
        // constituted only once the negotiation's boleto is paid (see efetivarNegociacao)
        newDebito.setConstituido(Boolean.FALSE);

        // Runs before the new debt is saved so the copied installment-plan fields are persisted
        // with it.
        addNewDebitoToParcelamento(oldDebito, newDebito);
        debitoRepository.save(newDebito);
        // Only the first installment of the new debt is linked to the negotiation and gets a note.
        DebitoParcela parcelaNova = newDebito.getPrimeiraParcela();
        parcelaNova.getObservacoes().add(createObservacaoNovaParcela(negociacao, parcelaNova, parcelaOrigem));
        debitoParcelaRepository.save(parcelaNova);

        PagamentoNegociadoDebNovo novoDebitoNegociacao =
          PagamentoNegociadoDebNovo.from(
            negociacao,
            "Negociação judicial nova gerada através do Oxy",
            parcelaNova,
            parcelaOrigem
          );
        // The list holds exactly one entry. constituirNovoDebito, validateNovoDebitoJaPago and
        // cancelarNovoDebito all act on findFirst, so they rely on a negotiation carrying at most
        // one new debt.
        negociacao.setDebitosNovos(Collections.singletonList(novoDebitoNegociacao));
        negociacao.setValorDebitoNovo(novoDebitoNegociacao.getDebitoNovo().getValorTotal());
    }

    /**
     * The new debt joins an installment plan only when the old debt had an id of one and that plan
     * is found. It then copies both plan flags and the id, and is appended to the plan's debt
     * list. removeFromParcelamentoIfExists undoes exactly this.
     */
    private void addNewDebitoToParcelamento(Debito oldDebito, Debito newDebito) {
        if (Objects.nonNull(oldDebito.getIdParcelamento())) {
            parcelamentoRepository.findById(oldDebito.getIdParcelamento()).ifPresent(p -> {
                newDebito.setParcelado(oldDebito.getParcelado());
                newDebito.setReparcelado(oldDebito.getReparcelado());
                newDebito.setIdParcelamento(oldDebito.getIdParcelamento());
                p.getDebitos().add(newDebito);
                parcelamentoRepository.save(p);
            });
        }
    }

    /**
     * Public so callers outside can reuse the check. A null pago counts as unpaid because only
     * Boolean.TRUE matches. The message speaks of a reversal even when reemitirBoleto triggers it.
     */
    public void validateBoletoJaPago(Bloqueto boleto) {
        if (Boolean.TRUE.equals(boleto.getPago())) {
            throw new EloValidationException(
              String.format(
                "O boleto %d/%d da negociação judicial %d já foi pago, não é possível realizar o estorno dele!",
                boleto.getBloqueto(),
                boleto.getExercicioBloqueto(),
                boleto.getPagamentoNegociado()
              )
            );
        }
    }

    /**
     * Reverses the situations of the installments recorded as origin and notes each one. It then
     * collects their debts into a Set so a debt with several reverted installments gets a single
     * note listing them.
     */
    private void reverterParcelasOrigem(PagamentoNegociado negociacao) {
        List<DebitoParcela> parcelasNegociadas = negociacao.getParcelasOrigem();
        parcelasNegociadas.forEach(p -> {
            p.setSituacaoDebito(
              situacaoParcelaService.getNovaSituacaoParcela(
                TipoEventoSituacaoParcelaEnum.ESTORNO_NEGOCIACAO_JUDICIAL, p.getSituacaoDebito()));
            p.getObservacoes().add(createObservacaoEstornoParcela(p, negociacao));
        });
        debitoParcelaRepository.saveAll(parcelasNegociadas);

        List<DebitoObservacao> debitosObservacoes =
          parcelasNegociadas
            .stream()
            .map(DebitoParcela::getDebito)
            .collect(Collectors.toSet())
            .stream()
            .map(d -> createObservacaoEstornoDebito(d, negociacao))
            .collect(Collectors.toList());
        debitoObservacaoService.saveAll(debitosObservacoes);
    }

    /**
     * When no new debt exists, for example when nothing was partly settled, nothing is constituted
     * and only the negotiation status changes.
     */
    private void constituirNovoDebito(PagamentoNegociado negociacao, Pagamento pagamento) {
        negociacao.getDebitosNovos().stream().findFirst().ifPresent(p -> {
            Debito debito = p.getDebitoNovo().getDebito();
            debito.setConstituido(Boolean.TRUE);
            debito.setDataContabilizacao(pagamento.getDataMovimento());
            debitoRepository.save(debito);
        });
    }

    /**
     * Blocks the reversal when the new debt reports paid installments. A negotiation without a new
     * debt passes.
     */
    private void validateNovoDebitoJaPago(PagamentoNegociado negociacao) {
        negociacao.getDebitosNovos().stream().findFirst()
          .map(PagamentoNegociadoDebNovo::getDebitoNovo)
          .ifPresent(p -> {
              if (p.getDebito().hasParcelasPagas()) {
                  throw new EloValidationException(
                    String.format(
                      "O novo débito de %d com guia %d e sub %d gerado pela negociação judicial %d já foi pago, não é possível realizar o estorno da negociação por conta dele!",
                      p.getDebito().getExercicio(),
                      p.getDebito().getGuiaRecolhimento(),
                      p.getDebito().getSubDivida(),
                      negociacao.getId()
                    )
                  );
              }
          });
    }

    /**
     * The debt is detached from its installment plan before cancellation, so the plan no longer
     * lists a cancelled debt. The cancellation is applied to the linked first installment with the
     * chosen motive and text.
     */
    private void cancelarNovoDebito(PagamentoNegociado negociacao, MotivoDeducao motivo, String motivoCancelamento) {
        negociacao.getDebitosNovos().stream().findFirst()
          .map(PagamentoNegociadoDebNovo::getDebitoNovo)
          .ifPresent(p -> {
              removeFromParcelamentoIfExists(p.getDebito());
              cancelamentoDebitoService.cancelamentoDebitoPorParcela(
                motivo,
                motivoCancelamento,
                Collections.singletonList(p));
          });
    }

    /**
     * Clears both plan flags and the plan id. It removes the debt from the plan by id equality
     * rather than object identity, then saves the plan and the debt.
     */
    private void removeFromParcelamentoIfExists(Debito debito) {
        if (Objects.nonNull(debito.getIdParcelamento())) {
            parcelamentoRepository.findById(debito.getIdParcelamento()).ifPresent(p -> {
                debito.setParcelado(Boolean.FALSE);
                debito.setReparcelado(Boolean.FALSE);
                debito.setIdParcelamento(null);

                p.getDebitos().removeIf(d -> Objects.equals(debito.getId(), d.getId()));
                parcelamentoRepository.save(p);
                debitoRepository.save(debito);
            });
        }
    }

    /**
     * Builds the note stored on each installment entering the negotiation. It quotes the
     * installment number, both process numbers, the court-order value and the boleto.
     */
    private DebitoParcelaObservacao createObservacaoParcela(
      ParametrosPagamentoNegociadoDTO params,
      Bloqueto boleto,
      DebitoParcela p
    ) {
        return DebitoParcelaObservacao.from(
          p,
          String.format(
            "Parcela %d foi adicionada em negociação judicial com processo judicial %s, processo SEI %s, com o valor de alvará judicial de %.2f, gerando o boleto %d/%d",
            p.getId().getParcela(),
            params.getDadosPagamento().getProcessoJudicial(),
            params.getDadosPagamento().getProcessoSei(),
            params.getDadosPagamento().getValorNegociado(),
            boleto.getBloqueto(),
            boleto.getExercicioBloqueto()
          )
        );
    }

    /**
     * Reads process data and the boleto through the negotiation, so the negotiation must already
     * hold its boleto when createNovoDebito runs.
     */
    private DebitoObservacao createObservacaoNovoDebito(
      Debito debito,
      PagamentoNegociado negociacao,
      DebitoParcela parcelaOrigem
    ) {
        return DebitoObservacao.from(
          debito,
          String.format(
            "Débito criado por meio de negociação judicial com processo judicial %s, processo SEI %s, com o valor de alvará judicial de %.2f, gerando o boleto %d/%d, a partir do débito de exercicio: %d, cad: %d/%d, divida: %d, sub: %d",
            negociacao.getProcessoJudicial(), negociacao.getProcessoSei(), negociacao.getValorNegociado(),
            negociacao.getBoletoGerado().getBloqueto(), negociacao.getBoletoGerado().getExercicioBloqueto(),
            parcelaOrigem.getId().getExercicio(), parcelaOrigem.getId().getTipoCadastro(),
            parcelaOrigem.getId().getCadastroGeral(), parcelaOrigem.getId().getDivida(),
            parcelaOrigem.getId().getSubDivida()
          )
        );
    }

    /**
     * Same text as the new-debt note, prefixed with the new installment's number.
     */
    private DebitoParcelaObservacao createObservacaoNovaParcela(
      PagamentoNegociado negociacao,
      DebitoParcela parcelaNova,
      DebitoParcela parcelaOrigem
    ) {
        return DebitoParcelaObservacao.from(
          parcelaNova,
          String.format(
            "Parcela %d criada por meio de negociação judicial com processo judicial %s, processo SEI %s, com o valor de alvará judicial de %.2f, gerando o boleto %d/%d, a partir do débito de exercicio: %d, cad: %d/%d, divida: %d, sub: %d",
            parcelaNova.getId().getParcela(),
            negociacao.getProcessoJudicial(), negociacao.getProcessoSei(), negociacao.getValorNegociado(),
            negociacao.getBoletoGerado().getBloqueto(), negociacao.getBoletoGerado().getExercicioBloqueto(),
            parcelaOrigem.getId().getExercicio(), parcelaOrigem.getId().getTipoCadastro(),
            parcelaOrigem.getId().getCadastroGeral(), parcelaOrigem.getId().getDivida(),
            parcelaOrigem.getId().getSubDivida()
          )
        );
    }

    /**
     * Ends with the installments of this debt that are being reverted, taken from the
     * negotiation's origin installments.
     */
    private DebitoObservacao createObservacaoEstornoDebito(Debito debito, PagamentoNegociado negociacao) {
        return DebitoObservacao.from(
          debito,
          String.format(
            "Revertendo negociação judicial realizada neste débito. Referente a negociação %d com processo judicial %s, processo SEI %s, com o valor de alvará judicial de %.2f. Parcela(s) revertida(s): ",
            negociacao.getId(),
            negociacao.getProcessoJudicial(), negociacao.getProcessoSei(), negociacao.getValorNegociado()
          ).concat(negociacao.getParcelasOrigemWithCommaByDebito(debito.getId()))
        );
    }

    /**
     * One reversal note per origin installment, naming the installment and the negotiation id.
     */
    private DebitoParcelaObservacao createObservacaoEstornoParcela(
      DebitoParcela parcela,
      PagamentoNegociado negociacao
    ) {
        return DebitoParcelaObservacao.from(
          parcela,
          String.format(
            "Revertendo negociação judicial realizada nesta parcela %d. Referente a negociação %d com processo judicial %s, processo SEI %s, com o valor de alvará judicial de %.2f",
            parcela.getId().getParcela(),
            negociacao.getId(),
            negociacao.getProcessoJudicial(), negociacao.getProcessoSei(), negociacao.getValorNegociado()
          )
        );
    }
}
