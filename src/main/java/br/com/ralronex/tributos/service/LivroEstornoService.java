/*
 * Reverses the dívida ativa registration of installments recorded in a livro, either for a whole
 * livro or for chosen registros (sequências), and offers read-only checks that report whether a
 * livro's rows have movimentação. Both reversal entry points load LivroParcelaTributo rows and
 * pass them to saveLivroEstornoAndUpdateParcelas. That method keeps only rows not yet estornado
 * and without movimentação, and creates one LivroEstorno header per call. For each row it marks
 * the row estornado, reverses each DebitoParcela once and cancels each englobado débito once, then
 * writes one observação per débito. A row counts as moved when it is in JUIZO (only checked
 * without nova subdívida), when its débito's parcelas are not all ABERTO or INSCRITO_DIVIDA_ATIVA,
 * or when the CDA lookup in DocumentoItemDividaAtivaRepository returns true.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.DebitoParcelaId;
import br.com.ralronex.tributos.domain.FormaPagamento;
import br.com.ralronex.tributos.domain.Livro;
import br.com.ralronex.tributos.domain.LivroEstorno;
import br.com.ralronex.tributos.domain.LivroEstornoParcelaTributo;
import br.com.ralronex.tributos.domain.LivroParcelaTributo;
import br.com.ralronex.tributos.domain.LivroRegistro;
import br.com.ralronex.tributos.domain.LivroRegistroId;
import br.com.ralronex.tributos.domain.MotivoDeducao;
import br.com.ralronex.tributos.domain.SituacaoParcela;
import br.com.ralronex.tributos.domain.TipoDocumentoEnum;
import br.com.ralronex.tributos.domain.TipoSituacaoParcela;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.ListasNecessariasCalculaAcrescimoDTO;
import br.com.ralronex.tributos.dto.LivroEstornoRegistroDTO;
import br.com.ralronex.tributos.dto.LivroParcelaEstornoDTO;
import br.com.ralronex.tributos.domain.SituacaoLegal;
import br.com.ralronex.tributos.repository.DocumentoItemDividaAtivaRepository;
import br.com.ralronex.tributos.repository.LivroEstornoRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.acrescimo.calculo.CalculoAcrescimoService;
import br.com.ralronex.tributos.service.cancelamento.CancelamentoDebitoService;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class LivroEstornoService extends CrudService<LivroEstorno, Long> {

  private static final Logger LOGGER = LoggerFactory.getLogger(LivroEstornoService.class);

  private final LivroEstornoRepository livroEstornoRepository;

  private final LivroParcelaTributoService livroParcelaTributoService;

  private final CancelamentoDebitoService cancelamentoDebitoService;

  private final DebitoObservacaoService debitoObservacaoService;

  private final DebitoParcelaService debitoParcelaService;

  private final DebitoService debitoService;

  private final DocumentoItemDividaAtivaRepository documentoItemDividaAtivaRepository;

  private final CalculoAcrescimoService calculoAcrescimoService;

  private final FormaPagamentoService formaPagamentoService;

  /**
   * Whole-livro reversal; findByLivro throws when the livro has no rows, so an unknown livro fails
   * before any LivroEstorno is created.
   */
  public void estornarPorLivro(LivroParcelaEstornoDTO livroParcelaEstornoDTO) {
    List<LivroParcelaTributo> livroParcelasTributos = livroParcelaTributoService.findByLivro(
      livroParcelaEstornoDTO.getEntidade(),
      livroParcelaEstornoDTO.getExercicio(),
      livroParcelaEstornoDTO.getLivro()
    );

    saveLivroEstornoAndUpdateParcelas(livroParcelaEstornoDTO, livroParcelasTributos);
  }

  /**
   * Each DTO gets its own lookup and its own LivroEstorno header; an exception on a later entry is
   * thrown after earlier entries were already processed by this loop.
   */
  public void estornarPorRegistros(List<LivroParcelaEstornoDTO> livroParcelaEstornoDTO) {
    livroParcelaEstornoDTO.forEach(estorno -> {
      List<LivroParcelaTributo> livroParcelaTributo =
        livroParcelaTributoService.findByLivroRegistro(
          estorno.getEntidade(),
          estorno.getExercicio(),
          estorno.getLivro(),
          estorno.getSequencia()
        );

      saveLivroEstornoAndUpdateParcelas(estorno, livroParcelaTributo);
    });
  }

  /**
   * Returns false as soon as one registro has a row with movimentação, and true otherwise,
   * including for an empty estornos list; each registro lookup throws if that registro has no
   * rows.
   */
  public Boolean validateMovimentacaoItem(LivroEstornoRegistroDTO livroEstornoRegistroDTO) {
    for (LivroParcelaEstornoDTO estorno : livroEstornoRegistroDTO.getEstornos()) {
      if (existeParcelaTributo(estorno)) {
        return false;
      }
    }
    return true;
  }

  private void saveLivroEstornoAndUpdateParcelas(
    LivroParcelaEstornoDTO livroEstornoDTO,
    List<LivroParcelaTributo> livroParcelasTributos
  ) {
    // Keyed by the englobado débito's id so that each englobado débito is reversed and cancelled
    // at most once per call, even when several rows point to it.
    Map<DebitoIdDTO, Debito> debitosEnglobados = new HashMap<>();
    // Same deduplication for DebitoParcela: a parcela with several tributo rows is reversed only
    // once.
    Map<DebitoParcelaId, DebitoParcela> parcelas = new HashMap<>();
    // AtomicBoolean because the flag is written inside the forEach lambda, where a plain local
    // could not be reassigned; it records whether at least one row passed the paid check.
    AtomicBoolean registrosEstornado = new AtomicBoolean(false);
    // Rows whose estornado flag is TRUE or null are dropped, as are rows with movimentação; this
    // filter runs débito and CDA lookups per row, and those lookups may throw.
    List<LivroParcelaTributo> livroParcelasTributosNaoEstornado = livroParcelasTributos
      .stream()
      .filter(
        estorno -> (
          Boolean.FALSE.equals(estorno.getEstornado()) && !existeMovimentacaoParcelaTributo(estorno)
        )
      )
      .collect(Collectors.toList());

    if (livroParcelasTributosNaoEstornado.isEmpty()) {
      throw new EloValidationException(
        String.format(
          "Não há débitos para estornar no livro %d/%d.\n" +
          "Somente parcelas Sem movimentações e com situação 'Em Aberto' e 'Inscrito em Dívida Ativa' podem ser estornadas.",
          livroEstornoDTO.getLivro(),
          livroEstornoDTO.getExercicio()
        )
      );
    }

    if (!livroParcelasTributosNaoEstornado.isEmpty()) {
      // Loaded once and reused for every englobado cancellation inside the loop.
      ListasNecessariasCalculaAcrescimoDTO listasNecessariasCalculaAcrescimoDTO =
        calculoAcrescimoService.createNecessariasCalculaAcrescimo();

      FormaPagamento formaPagamentoPadrao = formaPagamentoService.findFormaPagamentoPadrao(
        Optional.empty()
      );

      LivroEstorno livroEstorno = new LivroEstorno();
      livroEstorno.setDataEstorno(LocalDate.now());
      livroEstorno.setUsuario(SecurityUtils.getUserAise());
      // Saved before the loop and saved again at the end, after its LivroEstornoParcelaTributo
      // list has been filled.
      livroEstornoRepository.save(livroEstorno);
      LOGGER.debug(
        "Iniciando o estorno dos registros do livro {}/{}",
        livroEstornoDTO.getLivro(),
        livroEstornoDTO.getExercicio()
      );
      livroParcelasTributosNaoEstornado.forEach(livroParcelaTributo -> {
        DebitoIdDTO idDebito = criarDebitoIdDTO(livroParcelaTributo);

        // Rows of a livro that engloba parcelas skip the paid check; other rows are skipped when
        // their DebitoParcela is found and its situação is paid (the return only ends this lambda
        // call, like continue). A parcela that is not found does not skip the row.
        if (isLivroEnglobado(livroParcelaTributo)) {
          registrosEstornado.set(true);
        } else {
          DebitoParcela parcela = debitoParcelaService.findByDebitoParcela(
            idDebito,
            livroParcelaTributo.getId().getDebitoParcelaTributo().getParcela()
          );
          if (Objects.nonNull(parcela)) {
            boolean isPago = parcela.getSituacaoDebito().isPago();
            if (isPago) {
              return;
            }
          }
          registrosEstornado.set(true);
        }

        // From here on the row is committed to the reversal: it is flagged estornado and saved at
        // once.
        updateSituacaoLivroParcela(livroParcelaTributo);

        LOGGER.debug("Estornando livroParcelaTributo com id {}", livroParcelaTributo.getId());

        LivroEstornoParcelaTributo livroEstornoParcelaTributo =
          new LivroEstornoParcelaTributo();
        livroEstornoParcelaTributo.setLivroParcelaTributo(livroParcelaTributo);
        livroEstornoParcelaTributo.setMotivoCancelamento(livroEstornoDTO.getMotivoDeducao());
        livroEstorno.getLivroEstornoParcelaTributos().add(livroEstornoParcelaTributo);

        // Only a nova subdívida that differs from the row's own leads to an englobado débito; for
        // example subDivida 0 with novaSubDivida 1 looks up the débito with subdívida 1, while
        // equal values skip this block.
        if (
          Objects.nonNull(livroParcelaTributo.getNovaSubDivida()) &&
          !livroParcelaTributo.getNovaSubDivida().equals(idDebito.getSubDivida())
        ) {
          DebitoIdDTO idDebitoEnglobado =
            debitoService
              .findByCompositeKey(
                livroParcelaTributo.getId().getDebitoParcelaTributo().getEntidade(),
                livroParcelaTributo.getId().getDebitoParcelaTributo().getExercicio(),
                livroParcelaTributo.getId().getDebitoParcelaTributo().getTipoCadastro(),
                livroParcelaTributo.getId().getDebitoParcelaTributo().getCadastroGeral(),
                livroParcelaTributo.getId().getDebitoParcelaTributo().getDivida(),
                livroParcelaTributo.getNovaSubDivida()
              )
              .map(
                debito ->
                  DebitoIdDTO.of(
                    debito.getId(),
                    debito.getEntidade(),
                    debito.getExercicio(),
                    debito.getTipoCadastro(),
                    debito.getCadastroGeralId(),
                    debito.getDivida().getDivida(),
                    debito.getSubDivida()
                  )
              )
              .orElseThrow(
                () ->
                  new EloValidationException("Não foi possível encontrar o débito")
              );

          // The value stored is the row's original Debito; only the key is read afterwards.
          if (!debitosEnglobados.containsKey(idDebitoEnglobado)) {
            debitosEnglobados.put(
              idDebitoEnglobado,
              livroParcelaTributo.getId().getDebitoParcelaTributo().getDebitoParcela().getDebito()
            );
            debitoParcelaService.estornoParcelaLivroDividaAtivaEnglobado(idDebitoEnglobado);
            cancelarDebitosEnglobados(
              livroParcelaTributo,
              idDebitoEnglobado,
              livroEstornoDTO.getMotivoDeducao(),
              listasNecessariasCalculaAcrescimoDTO,
              formaPagamentoPadrao
            );
          }
        }

        if (
          !parcelas.containsKey(
            livroParcelaTributo
              .getId()
              .getDebitoParcelaTributo()
              .getDebitoParcela()
              .getId()
          )
        ) {
          parcelas.put(
            livroParcelaTributo.getId().getDebitoParcelaTributo().getDebitoParcela().getId(),
            livroParcelaTributo.getId().getDebitoParcelaTributo().getDebitoParcela()
          );
          debitoParcelaService.estornoParcelaLivroDividaAtiva(
            livroParcelaTributo,
            idDebito
          );
        }
      });

      // Only reached false when every filtered row was skipped as paid; then no row was updated
      // and the header saved above has no children.
      if (!registrosEstornado.get()) {
        throw new EloValidationException(
          String.format(
            "Não foi possível estornar a movimentação.\n" +
            "Somente parcelas Sem movimentações e com situação 'Em Aberto' e 'Inscrito em Dívida Ativa' podem ser estornadas."
          )
        );
      }
      LOGGER.debug("Gerando as observações para os débitos estornados");
      // Gera as observações para os débitos estornados;
      geraDebitoObservacao(livroEstornoDTO, livroParcelasTributosNaoEstornado);

      // Second save, made after all LivroEstornoParcelaTributo entries were added to the header.
      livroEstornoRepository.save(livroEstorno);
    }
  }

  /**
   * Groups rows by their Debito, so it relies on Debito equality; each group yields one observação
   * whose parcel numbers are sorted and unique, e.g. parcels 3, 1, 3 become "1, 3".
   */
  private void geraDebitoObservacao(
    LivroParcelaEstornoDTO livroEstornoDTO,
    List<LivroParcelaTributo> livroParcelasTributosNaoEstornado
  ) {
    livroParcelasTributosNaoEstornado
      .stream()
      .collect(
        Collectors.groupingBy(g -> g.getId().getDebitoParcelaTributo().getDebitoParcela().getDebito())
      )
      .forEach(
        (debito, livroParcelaTributos) -> {
          String parcelasString = livroParcelaTributos
            .stream()
            .map(
              livroParcelaTributo ->
                livroParcelaTributo.getId().getDebitoParcelaTributo().getParcela()
            )
            .sorted()
            .distinct()
            .map(Objects::toString)
            .collect(Collectors.joining(", "));

          String observacao = String.format(
            "Estorno Dívida Ativa, do livro Nº %d/%d Parcelas: %s",
            livroEstornoDTO.getLivro(),
            livroEstornoDTO.getExercicio(),
            parcelasString
          );
          DebitoIdDTO idDebitoDTO = DebitoIdDTO.of(
            debito.getId(),
            debito.getEntidade(),
            debito.getExercicio(),
            debito.getTipoCadastro(),
            debito.getCadastroGeralId(),
            debito.getGuiaRecolhimento(),
            debito.getSubDivida()
          );
          debitoObservacaoService.save(idDebitoDTO, observacao);
        }
      );
  }

  private void updateSituacaoLivroParcela(LivroParcelaTributo livroParcelasTributos) {
    livroParcelaTributoService.updateSituacaoEstornado(livroParcelasTributos);
  }

  /**
   * The cancellation date is always the current date, not a date from the DTO.
   */
  private void cancelarDebitosEnglobados(
    LivroParcelaTributo livroParcelaTributo,
    DebitoIdDTO idDebito,
    MotivoDeducao motivo,
    ListasNecessariasCalculaAcrescimoDTO listasNecessariasCalculaAcrescimoDTO,
    FormaPagamento formaPagamento
  ) {
    LocalDate dataCancelamento = LocalDate.now();
    cancelamentoDebitoService.cancelamentoDebitoEnglobado(
      livroParcelaTributo,
      idDebito,
      motivo,
      dataCancelamento,
      listasNecessariasCalculaAcrescimoDTO,
      formaPagamento
    );
  }

  /**
   * True when any row of the registro has movimentação; findByLivroRegistro throws for a registro
   * without rows.
   */
  private boolean existeParcelaTributo(LivroParcelaEstornoDTO estorno) {
    List<LivroParcelaTributo> livroParcelaTributo = livroParcelaTributoService.findByLivroRegistro(
      estorno.getEntidade(),
      estorno.getExercicio(),
      estorno.getLivro(),
      estorno.getSequencia()
    );
    return livroParcelaTributo.stream().anyMatch(this::existeMovimentacaoParcelaTributo);
  }

  /**
   * True only when no row of the livro has movimentação; an empty livro throws in findByLivro
   * instead of returning true.
   */
  public Boolean validateMovimentacaoLivro(LivroParcelaEstornoDTO livroParcelaEstornoDTO) {
    List<LivroParcelaTributo> livroParcelasTributos = livroParcelaTributoService.findByLivro(
      livroParcelaEstornoDTO.getEntidade(),
      livroParcelaEstornoDTO.getExercicio(),
      livroParcelaEstornoDTO.getLivro()
    );
    return livroParcelasTributos.stream().noneMatch(this::existeMovimentacaoParcelaTributo);
  }

  /**
   * With a nova subdívida, the englobado débito is checked first and the row's CDA lookup only
   * runs when that check reports no movimentação; JUIZO is checked only for rows without nova
   * subdívida.
   */
  private boolean existeMovimentacaoParcelaTributo(LivroParcelaTributo livroParcela) {
    if (Objects.nonNull(livroParcela.getNovaSubDivida())) {
      return Boolean.TRUE.equals(validateSituacaoEnglobada(livroParcela))
        ? Boolean.TRUE
        : existInCda(livroParcela);
    } else {
      if (SituacaoLegal.JUIZO.equals(livroParcela.getSituacaoLegal())) {
        return Boolean.TRUE;
      }
      return existInCda(livroParcela);
    }
  }

  /**
   * Looks up the débito under the nova subdívida and throws if it is absent; parcelas in an
   * invalid situação count as movimentação, otherwise the result is the CDA lookup by livro
   * entidade, exercício and número, englobado débito id, CDA code and nova subdívida.
   */
  private Boolean validateSituacaoEnglobada(LivroParcelaTributo livroParcelaTributo) {
    Optional<Debito> debitoEnglobado = getDebitoComposite(livroParcelaTributo, true);

    if (debitoEnglobado.isEmpty()) {
      throw new EloValidationException("Não foi possível encontrar débito englobado com nova subdivida;");
    }

    if (
      !validateSituacaoParcela(
        debitoEnglobado.get(),
        isLivroEnglobado(livroParcelaTributo)
      )
    ) {
      return Boolean.TRUE;
    }

    return documentoItemDividaAtivaRepository.findDocumentoByLivroEnglobado(
      livroParcelaTributo
        .getId()
        .getLivroRegistro()
        .getId()
        .getLivro()
        .getId()
        .getEntidade(),
      livroParcelaTributo
        .getId()
        .getLivroRegistro()
        .getId()
        .getLivro()
        .getId()
        .getExercicio(),
      livroParcelaTributo
        .getId()
        .getLivroRegistro()
        .getId()
        .getLivro()
        .getId()
        .getLivro(),
      debitoEnglobado.get().getId(),
      TipoDocumentoEnum.CERTIDAO_DIVIDA_ATIVA.getCodigo(),
      livroParcelaTributo.getNovaSubDivida()
    );
  }

  /**
   * The débito is looked up under the nova subdívida when the livro engloba parcelas, otherwise
   * under the row's own; the CDA lookup here also uses the registro sequência and the
   * DebitoParcelaTributo id.
   */
  private Boolean existInCda(LivroParcelaTributo livroParcelaTributo) {
    Optional<Debito> debito = getDebitoComposite(livroParcelaTributo, isLivroEnglobado(livroParcelaTributo));

    if (debito.isEmpty()) {
      throw new EloValidationException("Não foi possível encontrar o débito");
    }

    if (!validateSituacaoParcela(debito.get(), isLivroEnglobado(livroParcelaTributo))) {
      return Boolean.TRUE;
    }

    return documentoItemDividaAtivaRepository.findDocumentoByLivro(
      livroParcelaTributo
        .getId()
        .getLivroRegistro()
        .getId()
        .getLivro()
        .getId()
        .getEntidade(),
      livroParcelaTributo
        .getId()
        .getLivroRegistro()
        .getId()
        .getLivro()
        .getId()
        .getExercicio(),
      livroParcelaTributo
        .getId()
        .getLivroRegistro()
        .getId()
        .getLivro()
        .getId()
        .getLivro(),
      livroParcelaTributo.getId().getLivroRegistro().getId().getSequencia(),
      livroParcelaTributo
        .getId()
        .getDebitoParcelaTributo()
        .getId(),
      TipoDocumentoEnum.CERTIDAO_DIVIDA_ATIVA.getCodigo()
    );
  }

  /**
   * A null livroRegistro, Livro or englobaParcelas along the chain yields false, so the result is
   * never null.
   */
  private static Boolean isLivroEnglobado(LivroParcelaTributo livroParcelaTributo) {
    return Optional
      .ofNullable(livroParcelaTributo.getId().getLivroRegistro())
      .map(LivroRegistro::getId)
      .map(LivroRegistroId::getLivro)
      .map(Livro::getEnglobaParcelas)
      .orElse(false);
  }

  /**
   * englobado TRUE picks the nova subdívida; FALSE or null picks the row's own subdívida.
   */
  private Optional<Debito> getDebitoComposite(LivroParcelaTributo livroParcelaTributo, Boolean englobado) {
    return debitoService.findByCompositeKey(
      livroParcelaTributo.getId().getDebitoParcelaTributo().getEntidade(),
      livroParcelaTributo.getId().getDebitoParcelaTributo().getExercicio(),
      livroParcelaTributo.getId().getDebitoParcelaTributo().getTipoCadastro(),
      livroParcelaTributo.getId().getDebitoParcelaTributo().getCadastroGeral(),
      livroParcelaTributo.getId().getDebitoParcelaTributo().getDivida(),
      Boolean.TRUE.equals(englobado)
        ? livroParcelaTributo.getNovaSubDivida()
        : livroParcelaTributo.getId().getDebitoParcelaTributo().getSubDivida()
    );
  }

  /**
   * True means the parcelas allow a reversal. A débito without parcelas passes. When
   * englobaParcelas is false, paid parcelas are ignored, but an all-paid débito fails; e.g.
   * parcela 1 paid and parcela 2 INSCRITO_DIVIDA_ATIVA checks only 2 and passes. When it is true,
   * every parcela, paid or not, must be ABERTO or INSCRITO_DIVIDA_ATIVA.
   */
  private Boolean validateSituacaoParcela(Debito debito, Boolean englobaParcelas) {
    if (debito.getParcelas().isEmpty()) {
      return true;
    }

    if (Boolean.FALSE.equals(englobaParcelas)) {
      List<DebitoParcela> parcelasNaoPagas = debito
        .getParcelas()
        .stream()
        .filter(parcela -> !(parcela.getSituacaoDebito().isPago()))
        .collect(Collectors.toList());

      if (parcelasNaoPagas.isEmpty()) {
        return false;
      }
      return validaDebitos(parcelasNaoPagas);
    }
    return validaDebitos(debito.getParcelas());
  }

  private static boolean validaDebitos(List<DebitoParcela> debitos) {
    return debitos
      .stream()
      .map(DebitoParcela::getSituacaoDebito)
      .map(SituacaoParcela::getTipoSituacaoParcela)
      .allMatch(
        situacaoDebito ->
          (
            TipoSituacaoParcela.ABERTO.equals(situacaoDebito) ||
            TipoSituacaoParcela.INSCRITO_DIVIDA_ATIVA.equals(situacaoDebito)
          )
      );
  }

  /**
   * Built from the row's own DebitoParcelaTributo key, so it carries the original subdívida, not
   * the nova one.
   */
  private DebitoIdDTO criarDebitoIdDTO(LivroParcelaTributo parcela) {
    return DebitoIdDTO.of(
      parcela.getId().getDebitoParcelaTributo().getIdDebito(),
      parcela.getId().getDebitoParcelaTributo().getEntidade(),
      parcela.getId().getDebitoParcelaTributo().getExercicio(),
      parcela.getId().getDebitoParcelaTributo().getTipoCadastro(),
      parcela.getId().getDebitoParcelaTributo().getCadastroGeral(),
      parcela.getId().getDebitoParcelaTributo().getDivida(),
      parcela.getId().getDebitoParcelaTributo().getSubDivida()
    );
  }
}
