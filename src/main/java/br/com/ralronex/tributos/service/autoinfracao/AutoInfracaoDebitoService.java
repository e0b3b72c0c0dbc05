/*
 * Turns an AutoInfracao into a tax Debito and later cancels that debit. gerarDebito checks the
 * AutoInfracao, resolves the debit's year and builds a DebitoManualDTO. That DTO holds one
 * installment and tribute lines, summed by tribute code, from principal, juros, multa, correção
 * and penalties. GeraDebitoService creates the debit, which is then reloaded.
 * cancelarDebitoAutoInfracao picks the linked debit to cancel, blocks it when an unreversed
 * parcelamento exists, records an optional observation and sends a per-installment request to
 * CancelamentoDebitoService.
 */
package br.com.ralronex.tributos.service.autoinfracao;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.MotivoDeducao;
import br.com.ralronex.tributos.domain.SituacaoMobiliario;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.Tributo;
import br.com.ralronex.tributos.domain.autoinfracao.AutoInfracao;
import br.com.ralronex.tributos.domain.autoinfracao.AutoInfracaoDebito;
import br.com.ralronex.tributos.domain.autoinfracao.AutoInfracaoPenalidade;
import br.com.ralronex.tributos.domain.autoinfracao.NotificacaoFiscalizacao;
import br.com.ralronex.tributos.domain.autoinfracao.TipoAutoInfracao;
import br.com.ralronex.tributos.domain.cancelamento.CancelamentoDebito;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliario;
import br.com.ralronex.tributos.dto.CancelamentoDebitoParcelaDTO;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.DebitoManualDTO;
import br.com.ralronex.tributos.dto.DebitoManualObservacaoDTO;
import br.com.ralronex.tributos.dto.DebitoManualParcelaDTO;
import br.com.ralronex.tributos.dto.DebitoManualTributoDTO;
import br.com.ralronex.tributos.dto.cancelamento.CancelamentoParcelasFormDTO;
import br.com.ralronex.tributos.enums.autoinfracao.SituacaoAutoInfracao;
import br.com.ralronex.tributos.repository.autoinfracao.AutoInfracaoRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.DebitoObservacaoService;
import br.com.ralronex.tributos.service.DebitoService;
import br.com.ralronex.tributos.service.GeraDebitoService;
import br.com.ralronex.tributos.service.ParcelamentoService;
import br.com.ralronex.tributos.service.cancelamento.CancelamentoDebitoService;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class AutoInfracaoDebitoService {

  private final AutoInfracaoRepository autoInfracaoRepository;
  private final GeraDebitoService geraDebitoService;
  private final CancelamentoDebitoService cancelamentoDebitoService;
  private final DebitoService debitoService;
  private final ContextService contextService;
  /**
   * Used only by validateParcelamento, to look up the agreement linked to a debit.
   */
  private final ParcelamentoService parcelamentoService;
  /**
   * Used only by addObservacao.
   */
  private final DebitoObservacaoService debitoObservacaoService;


  /**
   * Checks run in a fixed order: cancelled situation, existing debit (only when the flag is set),
   * mobiliário situation, then the debit year. Any failure throws EloValidationException before a
   * debit is generated. validaDebitoExistente must not be null, because the if unboxes it.
   */
  public Debito gerarDebito(AutoInfracao autoInfracao, Boolean validaDebitoExistente) {
    if (SituacaoAutoInfracao.CANCELADO.equals(autoInfracao.getSituacao()))
      throw new EloValidationException(
          String.format("Não é possível gerar o débito para o auto de infração %d/%d pois ele já foi cancelado.",
              autoInfracao.getAutoInfracaoFiscal(), autoInfracao.getExercicio()));

    if(validaDebitoExistente){
      // Checks both the entity's own reference and the repository, so a debit the repository knows
      // about still blocks generation even when getDebito() is null.
      if (Objects.nonNull(autoInfracao.getDebito()) || autoInfracaoRepository.existsDebito(autoInfracao.getId()))
        throw new EloValidationException(
            String.format("Não é possível gerar o débito para o auto de infração %d/%d pois já existe um débito para este.",
                autoInfracao.getAutoInfracaoFiscal(), autoInfracao.getExercicio()));
    }

    validateBeforeDebito(autoInfracao);

    // An empty result means the field chosen by the type's year origin is null on this
    // AutoInfracao, and that is reported as a setup error.
    Long exercicio = resolveExercicioDebito(autoInfracao).orElseThrow(() -> new EloValidationException(
        String.format("Não foi possível definir o exercício do débito do auto %d/%d. Verifique os dados do tipo de auto.",
            autoInfracao.getAutoInfracaoFiscal(), autoInfracao.getExercicio())));

    TipoAutoInfracao tipoAutoInfracao = autoInfracao.getTipoAutoInfracao();
    // With a notificação, the launch date is the notice delivery date; without one, it is the
    // AutoInfracao's own date.
    LocalDate dataReferencia = Objects.isNull(autoInfracao.getNotificacao()) ? autoInfracao.getData() : autoInfracao.getDataEntregaNotificacao();
    // The type's percentage applies only when both flags are true. For example, permiteDesconto
    // true with descontoAutomatico false gives ZERO.
    BigDecimal percentualDesconto =
        tipoAutoInfracao.getPermiteDesconto() && tipoAutoInfracao.getDescontoAutomatico() ? tipoAutoInfracao.getPercentualDesconto() : BigDecimal.ZERO;

    DebitoManualDTO debitoManualDTO = new DebitoManualDTO();
    debitoManualDTO.setExercicio(exercicio);
    debitoManualDTO.setDataLancamento(dataReferencia);
    debitoManualDTO.setTipoCadastro(autoInfracao.getCadastroGeral().getTipoCadastro());
    debitoManualDTO.setCadastroGeral(autoInfracao.getCadastroGeral().getCadastroGeral());
    debitoManualDTO.setDivida(tipoAutoInfracao.getDivida().getDivida());
    debitoManualDTO.setUsuario(SecurityUtils.getUserAise());
    debitoManualDTO.setPrograma("Auto de Infração");
    debitoManualDTO.getObservacoes().add(
        DebitoManualObservacaoDTO.of(String.format("Débito gerado pelo auto de infração %d/%d.",
            autoInfracao.getAutoInfracaoFiscal(), autoInfracao.getExercicio())));
    debitoManualDTO.setTributos(buildTributos(autoInfracao));
    debitoManualDTO.setValorDescontoAuto(percentualDesconto);
    debitoManualDTO.setValidaPermissaoDivida(Boolean.FALSE);

    // The debit always gets exactly one installment, numbered 1, due on the AutoInfracao's due
    // date.
    DebitoManualParcelaDTO parcela = new DebitoManualParcelaDTO();
    parcela.setParcela(1L);
    parcela.setDataVencimento(autoInfracao.getDataVencimento());
    debitoManualDTO.setParcelas(Collections.singletonList(parcela));

    // Generation returns only the id, so the entity is fetched again through DebitoService to
    // return it.
    DebitoIdDTO debitoIdDTO = geraDebitoService.geraDebitoManual(debitoManualDTO);

    return debitoService.findOne(debitoIdDTO.getIdDebito());
  }

  /**
   * Builds up to four fixed components plus one candidate per penalty, drops zero values, then
   * merges lines that share a tribute code. For example, principal 100 on tribute 10, multa 20 on
   * tribute 10 and a penalty of 5 on tribute 10 become a single line of 125 for tribute 10.
   */
  private List<DebitoManualTributoDTO> buildTributos(AutoInfracao autoInfracao) {
    List<Optional<DebitoManualTributoDTO>> tributos = new ArrayList<>();

    // Principal is net of the tax credit: valorAuto 500 with credit 120 gives 380. Equal values
    // give zero, which is dropped. Only zero is filtered, so a negative difference passes through.
    tributos.add(buildTributo(autoInfracao, "principal", autoInfracao.getTipoAutoInfracao().getTributo(),
        autoInfracao.getValorAuto().subtract(autoInfracao.getValorCreditoImposto())));
    tributos.add(buildTributo(autoInfracao, "juros", autoInfracao.getTipoAutoInfracao().getJuros(),
        autoInfracao.getValorJuros()));
    tributos.add(buildTributo(autoInfracao, "multa", autoInfracao.getTipoAutoInfracao().getMulta(),
        autoInfracao.getValorMulta()));
    // Correction is net of its own credit, in the same way as the principal.
    tributos.add(buildTributo(autoInfracao, "correção", autoInfracao.getTipoAutoInfracao().getCorrecao(),
        autoInfracao.getValorCorrecao().subtract(autoInfracao.getValorCreditoCorrecao())));

    List<Optional<DebitoManualTributoDTO>> tributosPenalidades = autoInfracao.getPenalidades()
        .stream()
        .map(this::buildTributoFromPenalidade)
        .collect(Collectors.toList());

    tributos.addAll(tributosPenalidades);

    // agrupa pelo código do tributo, somando os valores do mesmo tributo
    return tributos.stream().flatMap(Optional::stream).collect(Collectors.groupingBy(
            DebitoManualTributoDTO::getTributo,
            Collectors.reducing((accum, element) -> {
              accum.setValorTributo(accum.getValorTributo().add(element.getValorTributo()));
              return accum;
            })))
        .values()
        .stream()
        .flatMap(Optional::stream)
        .collect(Collectors.toList());
  }

  private Optional<DebitoManualTributoDTO> buildTributo(AutoInfracao autoInfracao,
                                                        String tipo,
                                                        Tributo tributo,
                                                        BigDecimal valor) {
    // The zero test comes before the null-tributo test, so a tribute missing on the type fails
    // only when its component actually has a value. compareTo treats 0.00 as zero, whereas equals
    // would not.
    if (valor.compareTo(BigDecimal.ZERO) == 0) return Optional.empty();

    // tipo serves only to name the missing component in the error message.
    if (Objects.isNull(tributo))
      throw new EloValidationException(
          String.format("Não foi possível gerar o débito para o auto %d/%d pois o tributo %s não foi cadastrado no tipo de auto de infração %d - %s.",
              autoInfracao.getAutoInfracaoFiscal(), autoInfracao.getExercicio(), tipo, autoInfracao.getTipoAutoInfracao().getId(),
              autoInfracao.getTipoAutoInfracao().getDescricao()));

    DebitoManualTributoDTO dto = new DebitoManualTributoDTO();
    dto.setTributo(tributo.getTributo());
    dto.setValorTributo(valor);
    return Optional.of(dto);
  }

  private Optional<DebitoManualTributoDTO> buildTributoFromPenalidade(AutoInfracaoPenalidade penalidade) {
    // Same rule as buildTributo: zero-valued penalties are skipped before the tribute is required.
    if (penalidade.getValor().compareTo(BigDecimal.ZERO) == 0) return Optional.empty();

    if (Objects.isNull(penalidade.getPenalidade().getTributo()))
      throw new EloValidationException(
          String.format("Não foi possível gerar o débito para o auto %d/%d pois o tributo não foi cadastrado na penalidade %d/%d - %s",
              penalidade.getAutoInfracao().getAutoInfracaoFiscal(), penalidade.getAutoInfracao().getExercicio(),
              penalidade.getPenalidade().getId().getPenalidade(), penalidade.getPenalidade().getId().getExercicio(),
              penalidade.getPenalidade().getDescricao()));

    DebitoManualTributoDTO dto = new DebitoManualTributoDTO();
    dto.setTributo(penalidade.getPenalidade().getTributo().getTributo());
    dto.setValorTributo(penalidade.getValor());
    return Optional.of(dto);
  }

  /**
   * Returns empty when the chosen source is null or when the origin matches no listed case. The
   * origin itself must be non-null, since switching on a null enum throws NullPointerException.
   */
  private Optional<Long> resolveExercicioDebito(AutoInfracao autoInfracao) {
    switch (autoInfracao.getTipoAutoInfracao().getOrigemExercicioDebito()) {
      case EXERCICIO_AUTO_INFRACAO:
        return Optional.of(autoInfracao.getExercicio());
      case EXERCICIO_NOTIFICACAO:
        return Optional.ofNullable(autoInfracao.getNotificacao()).map(NotificacaoFiscalizacao::getExercicio);
      case EXERCICIO_DATA_ENTREGA_AUTO:
        // Uses the calendar year of the notice delivery date, boxed to Long.
        return Optional.ofNullable(autoInfracao.getDataEntregaNotificacao()).map(LocalDate::getYear).map(Long::valueOf);
      case EXERCICIO_PROCESSO:
        return Optional.ofNullable(autoInfracao.getExercicioProcesso());
    }
    return Optional.empty();
  }

  /**
   * Only MOBILIARIO registrations are checked. The cast requires that a cadastro of that type is a
   * CadastroMobiliario instance. A missing current situation or situation type counts as active
   * and lets the debit through.
   */
  private void validateBeforeDebito(AutoInfracao autoInfracao) {
    if (TipoCadastro.MOBILIARIO.equals(autoInfracao.getCadastroGeral().getTipoCadastro())) {
      SituacaoMobiliario situacaoMobiliario = ((CadastroMobiliario) autoInfracao.getCadastroGeral()).getSituacaoAtual();

      Boolean isSuspensoOuCancelado = Optional.ofNullable(situacaoMobiliario)
          .map(SituacaoMobiliario::getTipoSituacaoMobiliario)
          .map(tipoSituacao -> tipoSituacao.isSuspenso() || tipoSituacao.isInativo())
          .orElse(Boolean.FALSE);

      if(isSuspensoOuCancelado)
        throw new EloValidationException(
            String.format("Não é possível gerar o débito para o auto de infração %d/%d pois o cadastro mobiliário está suspenso ou cancelado.",
                autoInfracao.getAutoInfracaoFiscal(), autoInfracao.getExercicio())
        );
    }
  }

  /**
   * Among the linked debits with at least one open installment, the one with the highest subDivida
   * is chosen. With open subDividas 1 and 2, for example, 2 is cancelled. When no linked debit has
   * an open installment, it throws.
   */
  public CancelamentoDebito cancelarDebitoAutoInfracao(AutoInfracao autoInfracao, MotivoDeducao motivoDeducao, String observacao) {

    Debito debito = autoInfracao.getDebitos().stream()
        .map(AutoInfracaoDebito::getDebito)
        .filter(d -> d.getParcelas().stream().anyMatch(p -> p.getSituacaoDebito().isAberto()))
        .max(Comparator.comparing(Debito::getSubDivida))
        .orElseThrow(() -> new EloValidationException(
            String.format("Não é possível cancelar o débito do auto de infração %d/%d pois as parcelas não estão abertas.",
                autoInfracao.getAutoInfracaoFiscal(), autoInfracao.getExercicio())));

    // Runs before the request is built, so a debit with an active agreement is never sent for
    // cancellation.
    validateParcelamento(debito);

    CancelamentoParcelasFormDTO cancelamentoDebitosDTO = new CancelamentoParcelasFormDTO();
    // Date, entity and year come from the clock and the current context, not from the debit being
    // cancelled.
    cancelamentoDebitosDTO.setDataCancelamento(LocalDate.now());
    cancelamentoDebitosDTO.setEntidade(contextService.getEntidadePrincipal());
    cancelamentoDebitosDTO.setExercicio(contextService.getExercicioAtual());
    cancelamentoDebitosDTO.setUsuario(SecurityUtils.getUserAise());
    cancelamentoDebitosDTO.setMotivoCancelamento(motivoDeducao);
    cancelamentoDebitosDTO.setTipoDeducao(motivoDeducao.getTipoDeducao());
    cancelamentoDebitosDTO.setMotivo(String.format("Cancelamento do auto de infração %d/%d",
        autoInfracao.getAutoInfracaoFiscal(), autoInfracao.getExercicio()));

    // Every installment of the chosen debit goes into the request, not only the open ones. Each
    // one carries its full composite key and its legal situation.
    List<CancelamentoDebitoParcelaDTO> parcelasCancelamento = debito.getParcelas().stream()
        .map(parcela -> {
          CancelamentoDebitoParcelaDTO cancelamentoParcelaDTO = new CancelamentoDebitoParcelaDTO();

          cancelamentoParcelaDTO.setIdDebito(debito.getId());
          cancelamentoParcelaDTO.setEntidade(parcela.getId().getEntidade());
          cancelamentoParcelaDTO.setExercicio(parcela.getId().getExercicio());
          cancelamentoParcelaDTO.setTipoCadastro(parcela.getId().getTipoCadastro());
          cancelamentoParcelaDTO.setCadastroGeral(parcela.getId().getCadastroGeral());
          cancelamentoParcelaDTO.setDivida(parcela.getId().getDivida());
          cancelamentoParcelaDTO.setSubDivida(parcela.getId().getSubDivida());
          cancelamentoParcelaDTO.setParcela(parcela.getId().getParcela());
          cancelamentoParcelaDTO.setSituacaoLegal(parcela.getSituacaoLegal());
          return cancelamentoParcelaDTO;
        })
        .collect(Collectors.toList());

    cancelamentoDebitosDTO.getParcelas().addAll(parcelasCancelamento);

    // The observation is saved before the cancellation service is called.
    addObservacao(debito, observacao);

    return cancelamentoDebitoService.cancelamentoDebitoPorParcela(cancelamentoDebitosDTO);
  }


  /**
   * Passes when the debit has no agreement id or when no agreement is found. It throws only when
   * estornado is exactly FALSE, so a null estornado also passes.
   */
  public void validateParcelamento(Debito debito) {
    Long idParcelamento = debito.getIdParcelamento();
    if (Objects.nonNull(idParcelamento)) {
      parcelamentoService.findById(idParcelamento)
          .ifPresent(p -> {
            if (Boolean.FALSE.equals(p.getEstornado())) {
              throw new EloValidationException(
                  String.format("O cancelamento do débito do Auto de Infração não pode ser realizado, pois há um contrato de parcelamento ativo associado. Consulte o contrato nº %d/%d para mais detalhes.",
                      p.getNumeroContrato(), p.getAnoContrato()));
            }
          });
    }
  }

  /**
   * Only a null observation is skipped; an empty string is still saved against the debit's id.
   */
  public void addObservacao(Debito debito, String observacao) {
    if(Objects.nonNull(observacao))
      debitoObservacaoService.save(DebitoIdDTO.from(debito), observacao);
  }

}
