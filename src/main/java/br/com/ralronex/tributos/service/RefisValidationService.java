package br.com.ralronex.tributos.service;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.DebitoParcelaId;
import br.com.ralronex.tributos.domain.DividaFormaPagamento;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.TipoFormaPagamento;
import br.com.ralronex.tributos.domain.TipoSituacaoParcela;
import br.com.ralronex.tributos.dto.DebitoDTO;
import br.com.ralronex.tributos.domain.SituacaoLegal;
import br.com.ralronex.tributos.repository.DebitoParcelaRepository;
import br.com.ralronex.tributos.service.exception.RefisValidationException;

import java.time.LocalDate;
import java.time.Month;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.lang.NonNull;
import org.springframework.stereotype.Service;

/**
 * Enforces the REFIS printing rule and flags which debt installments qualify for REFIS.
 */
@Service
@RequiredArgsConstructor
public class RefisValidationService {

  /**
   * Only installments in these legal situations are queried as REFIS candidates.
   */
  private static final List<SituacaoLegal> SITUACOES_LEGAIS_REFIS =
      List.of(SituacaoLegal.DIVIDA_ATIVA, SituacaoLegal.JUIZO);

  private final ParametroGeralService parametroGeralService;
  private final DebitoService debitoService;
  private final DebitoParcelaRepository debitoParcelaRepository;

  /**
   * Verifica se o parâmetro UTILIZA_FORMA_PAGAMENTO_REFIS está habilitado no sistema.
   *
   * @return true se REFIS está habilitado, false caso contrário
   */
  public boolean isRefisHabilitado() {

    // Boolean.TRUE.equals treats an unset (null) parameter as disabled.
    return Boolean.TRUE.equals(
        parametroGeralService.getParamValueAsBoolean(
            ParametroGeralEnum.UTILIZA_FORMA_PAGAMENTO_REFIS,
            ModuloEnum.MODULO_TRIBUTARIO.getValue()));
  }

  /**
   * Valida se a impressão de débitos respeita as regras do parâmetro REFIS.
   *
   * <p>Regra: Se o parâmetro estiver habilitado e houver pelo menos um débito com forma de
   * pagamento REFIS, todos os débitos da impressão devem possuir essa mesma forma de pagamento.
   *
   * @param debitos Lista de débitos a serem validados (não pode ser null)
   * @throws RefisValidationException se houver violação da regra
   */
  public void validarImpressaoDebitos(@NonNull List<DebitoDTO> debitos) {

    // Se parâmetro desabilitado ou lista vazia, não há validação
    if (!isRefisHabilitado() || debitos.isEmpty()) {
      return;
    }

    // Identifica débitos com forma de pagamento REFIS usando o próprio DTO
    popularFlagPassivelRefis(debitos);
    // This must run after popularFlagPassivelRefis, because the count only reads the passivelRefis
    // flag set there.
    long quantidadeDebitosRefis = contarDebitosRefis(debitos);

    // Valida violação da regra
    if (possuiViolacao(quantidadeDebitosRefis, debitos.size())) {
      lancarExcecaoComMensagem(debitos);
    }
  }

  /**
   * Overwrites passivelRefis on every DTO in the list and uses a single repository query for all
   * of them. A DTO whose key is incomplete always ends up false.
   */
  public void popularFlagPassivelRefis(@NonNull List<DebitoDTO> debitos) {

    Set<DebitoParcelaId> idsParcela =
        debitos.stream()
            .map(this::toDebitoParcelaId)
            .filter(Objects::nonNull)
            .collect(Collectors.toSet());

    // If no DTO has a complete key, the query is skipped and every DTO is marked false.
    if (idsParcela.isEmpty()) {
      debitos.forEach(debito -> debito.setPassivelRefis(Boolean.FALSE));
      return;
    }

    Set<DebitoParcelaId> idsPassiveisRefis = buscarIdsDebitosPassivelRefis(idsParcela);

    debitos.forEach(
        debito -> {
          DebitoParcelaId idParcela = toDebitoParcelaId(debito);
          debito.setPassivelRefis(idParcela != null && idsPassiveisRefis.contains(idParcela));
        });
  }

  /**
   * Obtém a forma de pagamento REFIS de um débito, se existir.
   *
   * @param debito Débito a ser verificado
   * @return Optional contendo a forma de pagamento REFIS, ou empty se não houver
   */
  public Optional<DividaFormaPagamento> getFormaPagamentoRefis(@NonNull Debito debito) {

    // A debt without a dívida yields empty. If the dívida has several REFIS forms, the first one
    // is used.
    return Optional.ofNullable(debito.getDivida()).stream()
        .flatMap(divida -> divida.getFormasPagamento().stream())
        .filter(this::isTipoRefis)
        .findFirst();
  }

  private boolean isTipoRefis(DividaFormaPagamento fp) {

    if (fp == null || fp.getFormaPagamento() == null) {
      return false;
    }

    return TipoFormaPagamento.REFIS.equals(fp.getFormaPagamento().getTipoFormaPagamento());
  }

  /**
   * Conta quantos débitos possuem forma de pagamento REFIS.
   *
   * @param debitos Lista de débitos
   * @return Quantidade de débitos com REFIS
   */
  private long contarDebitosRefis(List<DebitoDTO> debitos) {

    // Each DTO counts only if the parameter is enabled and its flag is TRUE.
    return debitos.stream().filter(this::isDebitoPassivelRefis).count();
  }

  /**
   * Verifica se há violação da regra REFIS.
   *
   * <p>Há violação quando existe pelo menos um débito com REFIS, mas nem todos os débitos possuem
   * REFIS.
   *
   * @param quantidadeRefis Quantidade de débitos com REFIS
   * @param totalDebitos Total de débitos na impressão
   * @return true se houver violação, false caso contrário
   */
  private boolean possuiViolacao(long quantidadeRefis, int totalDebitos) {

    // With 5 debts, 3 flagged is a violation. 0 or 5 flagged is allowed.
    return quantidadeRefis > 0 && quantidadeRefis < totalDebitos;
  }

  /**
   * Lança exceção com mensagem descritiva sobre a violação.
   *
   * @param debitos Lista de débitos (usada para obter informações da forma de pagamento)
   * @throws RefisValidationException com mensagem formatada
   */
  private void lancarExcecaoComMensagem(List<DebitoDTO> debitos) {

    String nomeFormaPagamentoRefis = buscarNomeFormaPagamentoRefis(debitos);

    throw new RefisValidationException(
        "Há débitos configurados com a forma de pagamento: "
            + nomeFormaPagamentoRefis
            + ". Débitos com essa forma de pagamento não podem ser impressos em conjunto"
            + " com outros débitos.");
  }

  /**
   * Busca o nome da forma de pagamento REFIS para usar na mensagem de erro.
   *
   * @param debitos Lista de débitos
   * @return Nome da forma de pagamento REFIS ou "REFIS" como fallback
   */
  private String buscarNomeFormaPagamentoRefis(List<DebitoDTO> debitos) {

    // The label comes from the first flagged debt. It falls back to "REFIS" when that debt is not
    // found or its dívida has no REFIS form.
    return debitos.stream()
        .filter(this::isDebitoPassivelRefis)
        .findFirst()
        .flatMap(d -> debitoService.findById(d.getIdDebito()))
        .flatMap(this::getFormaPagamentoRefis)
        .map(fp -> fp.getFormaPagamento().getDescricao())
        .orElse("REFIS");
  }

  public boolean isDebitoPassivelRefis(@NonNull DebitoDTO debitoDTO) {

    // A null flag counts as not passível.
    return isRefisHabilitado() && Boolean.TRUE.equals(debitoDTO.getPassivelRefis());
  }

  /**
   * Obtém o ID da forma de pagamento REFIS de um débito.
   *
   * @param idDebito ID do débito
   * @return Optional contendo o ID da forma de pagamento REFIS, ou empty
   */
  public Optional<Long> getIdFormaPagamentoRefis(Long idDebito) {

    if (idDebito == null) {
      return Optional.empty();
    }

    return debitoService
        .findById(idDebito)
        .flatMap(this::getFormaPagamentoRefis)
        .map(fp -> fp.getFormaPagamento().getId());
  }

  private Set<DebitoParcelaId> buscarIdsDebitosPassivelRefis(
      Set<DebitoParcelaId> idsDebitoParcela) {

    // Returns an empty set when the parameter is off or no ids are given, so no query runs.
    if (!isRefisHabilitado() || idsDebitoParcela == null || idsDebitoParcela.isEmpty()) {
      return Set.of();
    }

    // The cutoff is 1 January of the current year, so any run in year Y passes Y-01-01. The result
    // is copied into a HashSet for the contains lookups in popularFlagPassivelRefis.
    return new HashSet<>(
        debitoParcelaRepository.findIdsPassivelRefis(
            List.copyOf(idsDebitoParcela),
            SITUACOES_LEGAIS_REFIS,
            TipoSituacaoParcela.getTiposSituacoesSuspensas(),
            LocalDate.of(LocalDate.now().getYear(), Month.JANUARY, 1)));
  }

  private DebitoParcelaId toDebitoParcelaId(DebitoDTO debitoDTO) {

    Long entidade = toLong(debitoDTO.getEntidade());
    Long exercicio = toLong(debitoDTO.getExercicio());
    Long tipoCadastro = toLong(debitoDTO.getTipoCadastro());
    Long cadastroGeral = toLong(debitoDTO.getCadastroGeral());
    // The divida part of the key is filled from guiaRecolhimento.
    Long divida = toLong(debitoDTO.getGuiaRecolhimento());
    Long subDivida = toLong(debitoDTO.getSubDivida());
    Long parcela = debitoDTO.getParcela();

    // All seven parts are required. Any null part means no key, and the DTO is treated as not
    // passível.
    if (entidade == null
        || exercicio == null
        || tipoCadastro == null
        || cadastroGeral == null
        || divida == null
        || subDivida == null
        || parcela == null) {
      return null;
    }

    return DebitoParcelaId.builder()
        .entidade(entidade)
        .exercicio(exercicio)
        .tipoCadastro(tipoCadastro)
        .cadastroGeral(cadastroGeral)
        .divida(divida)
        .subDivida(subDivida)
        .parcela(parcela)
        .build();
  }

  private Long toLong(Number value) {
    // Accepts any Number subtype so integer and long getters map to the same Long key.
    return value == null ? null : value.longValue();
  }
}
