/*
 * Issues payment slips (boletos) for the debt of an infraction notice, either at full value or
 * with a discount, and works out the largest discount allowed. The id-based entry points first
 * load and check the notice through validateBeforeBoleto. The discount path runs the simulation
 * again to cap the requested percentage. It then gives GeraBoletoService.geraBoleto a Consumer
 * that adjusts the debit amounts of the generated slips, and finally saves the discount data on
 * the notice. The maximum percentage comes first from the highest-index CustomAutoInfracaoDesconto
 * that accepts the principal entity's CNPJ, and otherwise from the notice type's configured
 * percentage.
 */
package br.com.ralronex.tributos.service.autoinfracao;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.BoletoDebito;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.MotivoDeducao;
import br.com.ralronex.tributos.domain.OrigemEmissao;
import br.com.ralronex.tributos.domain.TipoBloqueto;
import br.com.ralronex.tributos.domain.Tributo;
import br.com.ralronex.tributos.domain.autoinfracao.AutoInfracao;
import br.com.ralronex.tributos.domain.autoinfracao.TipoAutoInfracao;
import br.com.ralronex.tributos.dto.BloquetoDTO;
import br.com.ralronex.tributos.dto.DebitoParcelaDTO;
import br.com.ralronex.tributos.dto.GeraBoletoDTO;
import br.com.ralronex.tributos.dto.autoinfracao.AutoInfracaoDescontoDTO;
import br.com.ralronex.tributos.enums.autoinfracao.SituacaoAutoInfracao;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.DiaUtilService;
import br.com.ralronex.tributos.service.GeraBoletoService;
import br.com.ralronex.tributos.service.MotivoDeducaoService;
import br.com.ralronex.tributos.service.contencioso.ContenciosoHistoricoService;
import br.com.ralronex.tributos.util.ContenciosoUtils;
import br.com.ralronex.tributos.util.DateUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class AutoInfracaoBoletoService {

    private final GeraBoletoService geraBoletoService;
    private final DiaUtilService diaUtilService;
    private final ContextService contextService;
    private final AutoInfracaoService autoInfracaoService;
    private final ContenciosoHistoricoService contenciosoHistoricoService;
    private final MotivoDeducaoService motivoDeducaoService;
    /**
     * Every CustomAutoInfracaoDesconto bean is injected here; getCustomAutoInfracaoDesconto
     * chooses one per call by the principal entity's CNPJ.
     */
    private final List<CustomAutoInfracaoDesconto> customAutoInfracaoDescontos;

    /**
     * Builds a grouped (AGRUPADO) slip at full value for installment 1 of the notice's debt, using
     * the context's current date and not limiting it to constituted debts. It returns the first
     * slip once print URLs are resolved, and throws if no slip comes back.
     */
    public BloquetoDTO geraBoletoSemDesconto(final Long idAutoInfracao) {
        final AutoInfracao autoInfracao = validateBeforeBoleto(idAutoInfracao);

        final GeraBoletoDTO geraBoletoDTO = new GeraBoletoDTO();
        geraBoletoDTO.setOrigemEmissao(OrigemEmissao.AISE);
        geraBoletoDTO.setTipoBoleto(TipoBloqueto.AGRUPADO);
        // Only installment 1 is billed; validateBeforeBoleto has already checked that it exists
        // and is open.
        geraBoletoDTO.setDebitos(Collections.singletonList(DebitoParcelaDTO.from(autoInfracao.getDebito().getId(), 1L)));
        geraBoletoDTO.setDataReferencia(contextService.getDataAtual());
        geraBoletoDTO.setSomenteConstituidos(Boolean.FALSE);

        final List<BloquetoDTO> boletos = geraBoletoService.geraBoleto(geraBoletoDTO)
                .stream()
                .map(Bloqueto::toBloquetoDTO)
                .collect(Collectors.toList());
        return geraBoletoService.resolveUrlImpressaoBoleto(boletos, Boolean.FALSE)
                .stream()
                .findFirst()
                .orElseThrow(() -> new EloValidationException("Não foi possível gerar o boleto para o auto de infração."));
    }

    /**
     * Keeps the strategies whose accept() matches the CNPJ of the context's principal entity and
     * returns the one with the highest getIndex. It returns null when none accepts.
     */
    public CustomAutoInfracaoDesconto getCustomAutoInfracaoDesconto() {
        return customAutoInfracaoDescontos
                .stream()
                .filter(service -> service.accept(contextService.getEntidadePrincipalWithCnpjInfo().getCnpj()))
                .max(Comparator.comparing(CustomAutoInfracaoDesconto::getIndex))
                .orElse(null);
    }

    /**
     * The checks run in this order: the notice exists, it is not CANCELADO, it has a debt, that
     * debt has installment 1, and that installment is open. The first check that fails throws an
     * EloValidationException naming the notice by fiscal number and exercise.
     */
    private AutoInfracao validateBeforeBoleto(final Long idAuto) {
        final AutoInfracao autoInfracao = autoInfracaoService.findById(idAuto)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar auto de infração com o id %d.", idAuto)));

        if (SituacaoAutoInfracao.CANCELADO.equals(autoInfracao.getSituacao())) {
            throw new EloValidationException(String.format("Não é possível gerar o boleto para o auto de infração %d/%d pois ele já foi cancelado.",
                    autoInfracao.getAutoInfracaoFiscal(), autoInfracao.getExercicio()));
        }

        if (Objects.isNull(autoInfracao.getDebito())) {
            throw new EloValidationException(String.format("Não é possível gerar o boleto para o auto de infração %d/%d pois ele não está vinculado com nenhum débito.",
                    autoInfracao.getAutoInfracaoFiscal(), autoInfracao.getExercicio()));
        }

        // getParcela(1L) can give null, so it is wrapped to turn a missing installment into a
        // validation error.
        final DebitoParcela parcela = Optional.ofNullable(autoInfracao.getDebito().getParcela(1L))
                .orElseThrow(() -> new EloValidationException(String.format("Não é possível gerar o boleto para o auto de infração %d/%d pois o débito vinculado não possui parcela 1.",
                        autoInfracao.getAutoInfracaoFiscal(), autoInfracao.getExercicio())));

        if (!parcela.getSituacaoDebito().isAberto()) {
            throw new EloValidationException(String.format("Não é possível gerar o boleto para o auto de infração %d/%d pois a parcela 1 do débito não está aberta.",
                    autoInfracao.getAutoInfracaoFiscal(), autoInfracao.getExercicio()));
        }

        return autoInfracao;
    }

    public AutoInfracaoDescontoDTO simulaValorBoletoDesconto(final Long idAutoInfracao) {
        return simulaValorBoletoDesconto(validateBeforeBoleto(idAutoInfracao));
    }

    /**
     * This overload does no validateBeforeBoleto checks of its own; the id overload and
     * geraBoletoComDesconto run them before calling it. "Today" here is the system clock
     * (LocalDate.now()), not contextService.getDataAtual().
     */
    public AutoInfracaoDescontoDTO simulaValorBoletoDesconto(final AutoInfracao autoInfracao) {
        final LocalDate dataReferencia = LocalDate.now();
        final LocalDate dataVencimento = autoInfracao.getDebito().getDataPrimeiraParcela();
        // The deadline compared against is the first-installment due date as adjusted by
        // diaUtilService.diaUtilProximo, not the raw due date.
        final LocalDate diaUtilVencimento = diaUtilService.diaUtilProximo(dataVencimento);
        final DebitoParcela parcela = autoInfracao.getDebito().getParcela(1L);

        final boolean hasContencioso = Objects.nonNull(autoInfracao.getContencioso());

        // The debt counts as overdue if its installment 1 is legally in dívida ativa or juízo, or
        // if today is after the adjusted deadline, whatever the calendar says.
        final boolean isDebitoVencido = parcela.getSituacaoLegal().isDividaAtivaOrJuizo() || dataReferencia.isAfter(diaUtilVencimento);
        // Together with the next two checks, an overdue debt qualifies only when a contencioso
        // exists, was filed on or before the deadline, and is deferred. A debt that is not overdue
        // passes with no contencioso, or with one filed in time whether deferred or not.
        if (isDebitoVencido && !hasContencioso) {
            throw new EloValidationException(
                    String.format("Não é possível gerar o boleto com desconto para o auto de infração %d/%d pois o débito já está vencido.",
                            autoInfracao.getAutoInfracaoFiscal(), autoInfracao.getExercicio())
            );
        }

        if (hasContencioso && autoInfracao.getContencioso().getData().isAfter(diaUtilVencimento)) {
            throw new EloValidationException(
                    String.format("Não é possível gerar o boleto com desconto para o auto de infração %d/%d pois o recurso foi criado após o vencimento do débito.",
                            autoInfracao.getAutoInfracaoFiscal(), autoInfracao.getExercicio())
            );
        }

        // The && stops the history lookup when there is no contencioso.
        final boolean isContenciosoDeferido = hasContencioso && isContenciosoDeferido(autoInfracao.getContencioso().getId());
        if (isDebitoVencido && !isContenciosoDeferido) {
            throw new EloValidationException(
                    String.format("Não é possível gerar o boleto com desconto para o auto de infração %d/%d pois o débito já está vencido e o recurso não foi deferido.",
                            autoInfracao.getAutoInfracaoFiscal(), autoInfracao.getExercicio())
            );
        }

        // The deferred flag travels with the percentage because geraBoletoComDesconto uses it to
        // zero interest, fine and correction.
        final BigDecimal percentualMaximoDesconto = resolveMaximoDesconto(autoInfracao, hasContencioso, isContenciosoDeferido);
        final AutoInfracaoDescontoDTO dto = new AutoInfracaoDescontoDTO();
        dto.setPercentualDesconto(percentualMaximoDesconto);
        dto.setHasContenciosoDeferido(isContenciosoDeferido);
        return dto;
    }

    /**
     * Checks the notice and the requested percentage against a fresh simulation. It then issues a
     * PARCELADO slip for installment 1 with the discount applied by a Consumer, saves the discount
     * details on the notice and returns the first slip with its print URL.
     */
    public BloquetoDTO geraBoletoComDesconto(
            final Long idAutoInfracao,
            final AutoInfracaoDescontoDTO autoInfracaoDescontoDTO
    ) {
        final AutoInfracao autoInfracao = validateBeforeBoleto(idAutoInfracao);
        // A requested percentage of zero or less is rejected before any simulation runs.
        if (autoInfracaoDescontoDTO.getPercentualDesconto().compareTo(BigDecimal.ZERO) <= 0) {
            throw new EloValidationException(String.format(
                    "Não é possível gerar o boleto com desconto para o auto de infração %d/%d pois o percentual de desconto informado deve ser maior que zero.",
                    autoInfracao.getAutoInfracaoFiscal(), autoInfracao.getExercicio()));
        }

        final AutoInfracaoDescontoDTO simulacao = simulaValorBoletoDesconto(autoInfracao);
        // A request above the simulated maximum is rejected only when the type has no per-day
        // discount table. For example, with a maximum of 30 and a request of 40 and no table, it
        // throws. With a table, the request passes, but the Consumer then applies the day-based
        // percentage instead of the requested one.
        if (autoInfracaoDescontoDTO.getPercentualDesconto().compareTo(simulacao.getPercentualDesconto()) > 0) {
            if (autoInfracao.getTipoAutoInfracao().getDescontosPorDia().isEmpty()) {
                throw new EloValidationException(String.format(
                        "Não é possível gerar o boleto com desconto para o auto de infração %d/%d pois o percentual de desconto informado excede o máximo permitido (%.2f).",
                        autoInfracao.getAutoInfracaoFiscal(), autoInfracao.getExercicio(), simulacao.getPercentualDesconto()));
            }
        }

        // The deduction reason id must resolve, or the call fails before any slip is generated.
        final MotivoDeducao motivoDesconto = resolveMotivoDesconto(autoInfracaoDescontoDTO.getMotivoDeducao());

        final GeraBoletoDTO geraBoletoDTO = new GeraBoletoDTO();
        geraBoletoDTO.setOrigemEmissao(OrigemEmissao.AISE);
        geraBoletoDTO.setTipoBoleto(TipoBloqueto.PARCELADO);
        geraBoletoDTO.setDebitos(Collections.singletonList(DebitoParcelaDTO.from(autoInfracao.getDebito().getId(), 1L)));
        geraBoletoDTO.setDataReferencia(contextService.getDataAtual());
        geraBoletoDTO.setSomenteConstituidos(Boolean.FALSE);

        // The Consumer goes to geraBoleto to change the debit values of each Bloqueto; the
        // resulting entities are then turned into DTOs.
        final List<BloquetoDTO> boletos = geraBoletoService.geraBoleto(geraBoletoDTO, buildConsumerDescontoAutoInfracao(
                        autoInfracao,
                        autoInfracaoDescontoDTO.getPercentualDesconto(),
                        simulacao.getHasContenciosoDeferido(),
                        motivoDesconto
                ))
                .stream()
                .map(Bloqueto::toBloquetoDTO)
                .collect(Collectors.toList());

        // The discount fields are set and saved only after generation, so an exception thrown by
        // geraBoleto ends the call before this method changes the notice.
        autoInfracao.setMotivoDesconto(motivoDesconto);
        autoInfracao.setDescontoAuto(autoInfracaoDescontoDTO.getPercentualDesconto());
        autoInfracao.setIdProcessoDesconto(autoInfracaoDescontoDTO.getNumeroProcesso());
        autoInfracao.setExercicioProcessoDesconto(autoInfracaoDescontoDTO.getExercicioProcesso());
        autoInfracaoService.save(autoInfracao, null);

        return geraBoletoService.resolveUrlImpressaoBoleto(boletos, Boolean.FALSE)
                .stream()
                .findFirst()
                .orElseThrow(() -> new EloValidationException("Não foi possível gerar o boleto para o auto de infração."));
    }

    /**
     * Counts the days from the debt's launch date to today and passes them, with the debt's guia
     * recolhimento, to the type's per-day table. For example, a debt launched 10 days ago looks up
     * the rate for 10 days.
     */
    public BigDecimal getPercentualDescontoPorDia(final AutoInfracao autoInfracao) {
        final Long divida = autoInfracao.getDebito().getGuiaRecolhimento();
        final LocalDate dataLancamento = autoInfracao.getDebito().getDataLancamento();
        final Long diasAposOLancamento = DateUtils.daysBetween(dataLancamento, LocalDate.now());
        return autoInfracao.getTipoAutoInfracao().getPercentualDescontoPorDia(diasAposOLancamento, divida);
    }

    /**
     * Returns the slip adjuster, which has two exclusive modes. The per-day mode is used when the
     * type has a per-day table; otherwise a discount is applied per penalty at the requested
     * percentage.
     */
    private Consumer<Bloqueto> buildConsumerDescontoAutoInfracao(
            final AutoInfracao autoInfracao,
            final BigDecimal percentualDesconto,
            final Boolean retiraJurosMultaCorrecao,
            final MotivoDeducao motivoDeducao
    ) {
        return boleto -> {
            boleto.setMotivoDeducao(motivoDeducao);
            // In per-day mode the requested percentage and retiraJurosMultaCorrecao are not used.
            // Principal, interest, fine and correction are each discounted at the day-based rate,
            // and every part is added to both valorDesconto and valorDescontoPrincipal. A rate of
            // zero or less leaves the slip with only the deduction reason.
            if (!autoInfracao.getTipoAutoInfracao().getDescontosPorDia().isEmpty()) {
                final BigDecimal novoPercentualDesconto = getPercentualDescontoPorDia(autoInfracao);
                if (novoPercentualDesconto.compareTo(BigDecimal.ZERO) > 0) {
                    boleto.getDebitos().forEach(boletoDebito -> {
                        final BigDecimal valorDescontoPrincipal = calcularPercentualSobreValor(boletoDebito.getValorPrincipal(), novoPercentualDesconto);
                        if (valorDescontoPrincipal.compareTo(BigDecimal.ZERO) > 0) {
                            boletoDebito.setValorDesconto(boletoDebito.getValorDesconto().add(valorDescontoPrincipal));
                            boletoDebito.setValorDescontoPrincipal(boletoDebito.getValorDescontoPrincipal().add(valorDescontoPrincipal));
                        }
                        final BigDecimal valorDescontoJuros = calcularPercentualSobreValor(boletoDebito.getValorJuros(), novoPercentualDesconto);
                        if (valorDescontoJuros.compareTo(BigDecimal.ZERO) > 0) {
                            boletoDebito.setValorDesconto(boletoDebito.getValorDesconto().add(valorDescontoJuros));
                            boletoDebito.setValorDescontoPrincipal(boletoDebito.getValorDescontoPrincipal().add(valorDescontoJuros));
                        }
                        final BigDecimal valorDescontoMulta = calcularPercentualSobreValor(boletoDebito.getValorMulta(), novoPercentualDesconto);
                        if (valorDescontoMulta.compareTo(BigDecimal.ZERO) > 0) {
                            boletoDebito.setValorDesconto(boletoDebito.getValorDesconto().add(valorDescontoMulta));
                            boletoDebito.setValorDescontoPrincipal(boletoDebito.getValorDescontoPrincipal().add(valorDescontoMulta));
                        }
                        final BigDecimal valorDescontoCorrecao = calcularPercentualSobreValor(boletoDebito.getValorCorrecao(), novoPercentualDesconto);
                        if (valorDescontoCorrecao.compareTo(BigDecimal.ZERO) > 0) {
                            boletoDebito.setValorDesconto(boletoDebito.getValorDesconto().add(valorDescontoCorrecao));
                            boletoDebito.setValorDescontoPrincipal(boletoDebito.getValorDescontoPrincipal().add(valorDescontoCorrecao));
                        }
                    });
                }
                // The return keeps the penalty-based mode below from also running.
                return;
            }

            // Each penalty's discount is its value times the percentage over 100, rounded
            // HALF_EVEN to 2 places; for example, 150.00 at 20 gives 30.00. It is added to the
            // first slip debit with the same tributo code. Penalties that share a tributo add up
            // on one debit, and a tributo missing from the slip throws.
            autoInfracao.getPenalidades().forEach(penalidade -> {
                final Tributo tributo = penalidade.getPenalidade().getTributo();
                final BigDecimal valorDesconto = penalidade.getValor()
                        .multiply(percentualDesconto)
                        .divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_EVEN);
                final BoletoDebito boletoDebito = boleto.getDebitos()
                        .stream()
                        .filter(bd -> bd.getId().getDebitoParcelaTributo().getTributo().equals(tributo.getTributo()))
                        .findFirst()
                        .orElseThrow(() -> new EloValidationException(String.format(
                                "Não foi possível encontrar o tributo %s da penalidade %d/%d nos débitos do boleto.",
                                tributo.getTributo(), penalidade.getPenalidade().getId().getPenalidade(), penalidade.getPenalidade().getId().getExercicio())));
                boletoDebito.setValorDesconto(boletoDebito.getValorDesconto().add(valorDesconto));
                boletoDebito.setValorDescontoPrincipal(boletoDebito.getValorDescontoPrincipal().add(valorDesconto));
                // With a deferred contencioso, interest, fine and correction on the matched debit
                // are set to zero. Doing this again for a later penalty on the same debit changes
                // nothing.
                if (retiraJurosMultaCorrecao) {
                    boletoDebito.setValorJuros(BigDecimal.ZERO);
                    boletoDebito.setValorMulta(BigDecimal.ZERO);
                    boletoDebito.setValorCorrecao(BigDecimal.ZERO);
                }
            });
        };
    }

    /**
     * valorBase × percentual / 100 at scale 2 HALF_EVEN; for example, 123.45 at 15 gives 18.5175,
     * which becomes 18.52.
     */
    private BigDecimal calcularPercentualSobreValor(final BigDecimal valorBase, final BigDecimal percentual) {
        return valorBase.multiply(percentual).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_EVEN);
    }

    private MotivoDeducao resolveMotivoDesconto(final Long motivoDeducao) {
        return motivoDeducaoService.findById(motivoDeducao)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar o motivo dedução %d.", motivoDeducao)));
    }

    /**
     * A positive value from the CNPJ-selected strategy is returned as-is, skipping the type's
     * permiteDesconto and percentage checks. Zero or a negative value falls through to the type,
     * which must allow discounts and have a positive percentage, or the call throws.
     */
    private BigDecimal resolveMaximoDesconto(final AutoInfracao autoInfracao, final Boolean hasContencioso, final Boolean isContenciosoDeferido) {
        final CustomAutoInfracaoDesconto customAutoInfracaoDesconto = getCustomAutoInfracaoDesconto();
        final Long divida = autoInfracao.getDebito().getGuiaRecolhimento();
        final BigDecimal percentualDesconto = customAutoInfracaoDesconto.resolveMaximoDesconto(autoInfracao, hasContencioso, isContenciosoDeferido, divida);
        if (BigDecimal.ZERO.compareTo(percentualDesconto) < 0) {
            return percentualDesconto;
        }

        final TipoAutoInfracao tipoAutoInfracao = autoInfracao.getTipoAutoInfracao();
        if (!tipoAutoInfracao.getPermiteDesconto()) {
            throw new EloValidationException(
                    String.format("Não é possível gerar o boleto com desconto para o auto de infração %d/%d pois o tipo de auto de infração não permite desconto.",
                            autoInfracao.getAutoInfracaoFiscal(), autoInfracao.getExercicio())
            );
        }
        if (tipoAutoInfracao.getPercentualDesconto().compareTo(BigDecimal.ZERO) <= 0) {
            throw new EloValidationException(
                    String.format("Não é possível gerar o boleto com desconto para o auto de infração %d/%d pois o valor máximo de desconto do tipo de auto de infração %d - %s é 0.",
                            autoInfracao.getAutoInfracaoFiscal(), autoInfracao.getExercicio(), tipoAutoInfracao.getId(), tipoAutoInfracao.getDescricao())
            );
        }

        return tipoAutoInfracao.getPercentualDesconto();
    }

    /**
     * Whether the contencioso is deferred is decided by ContenciosoUtils.isDeferido over its
     * stored history entries.
     */
    private boolean isContenciosoDeferido(final Long idContencioso) {
        return ContenciosoUtils.isDeferido(contenciosoHistoricoService.findByContenciosoId(idContencioso));
    }
}
