/*
 * Detaches debt items from a debt-certificate document and recalculates the values of the items
 * that remain. removerVinculo deletes the links for one debt parcel and records each removal in
 * the certificate history. atualizaItensParcelas first prunes the document through
 * validateItensEmCdaParaAtualizar: items no longer open are dropped when the general parameter is
 * on, and a document left with no items is cancelled. For a document still active, each item then
 * takes the value of a cancelled parcel if there is one, gets fresh fine, correction and interest,
 * and its batch detail row is brought in line with those values.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.DocumentoItemDividaAtiva;
import br.com.ralronex.tributos.domain.DocumentoItemDividaAtivaId;
import br.com.ralronex.tributos.domain.FormaPagamento;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.SituacaoDocumento;
import br.com.ralronex.tributos.domain.TipoDocumentoEnum;
import br.com.ralronex.tributos.domain.documento.cda.LoteCdaItemDetalhe;
import br.com.ralronex.tributos.dto.DocumentoDTO;
import br.com.ralronex.tributos.dto.DocumentoDividaAtivaDTO;
import br.com.ralronex.tributos.dto.ListasNecessariasCalculaAcrescimoDTO;
import br.com.ralronex.tributos.dto.acrescimo.AcrescimoCdaDTO;
import br.com.ralronex.tributos.dto.acrescimo.AcrescimoDTO;
import br.com.ralronex.tributos.dto.documento.cda.AtualizaItensParcelasDTO;
import br.com.ralronex.tributos.dto.documento.cda.DeleteCDAItemDTO;
import br.com.ralronex.tributos.repository.DebitoParcelaTributoRepository;
import br.com.ralronex.tributos.repository.DocumentoItemDividaAtivaRepository;
import br.com.ralronex.tributos.repository.DocumentoRepository;
import br.com.ralronex.tributos.service.acrescimo.calculo.CalculoAcrescimoService;
import br.com.ralronex.tributos.service.documento.cda.LoteCdaItemDetalheService;
import br.com.ralronex.tributos.service.exception.DocumentoNotFoundException;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class DocumentoItemDividaAtivaService
    extends CrudService<DocumentoItemDividaAtiva, DocumentoItemDividaAtivaId> {

  private final DocumentoItemDividaAtivaRepository documentoItemDividaAtivaRepository;
  private final DocumentoService documentoService;
  private final DocumentoRepository documentoRepository;
  private final FormaPagamentoService formaPagamentoService;
  private final CalculoAcrescimoService calculoAcrescimoService;
  private final CertidaoDividaAtivaHistoricoService certidaoDividaAtivaHistoricoService;
  private final DebitoParcelaTributoRepository debitoParcelaTributoRepository;
  private final LoteCdaItemDetalheService loteCdaItemDetalheService;
  private final ParametroGeralService parametroGeralService;

  /**
   * Runs as one transaction, so the petition deletes, the history rows and the document save
   * either all commit or all roll back together.
   */
  @Transactional
  public Documento removerVinculo(DeleteCDAItemDTO deleteCDAItemDTO) {
    // findOne may return null, so it is wrapped to turn a missing document into
    // DocumentoNotFoundException carrying the requested id.
    Documento documento =
        Optional.ofNullable(documentoService.findOne(deleteCDAItemDTO.getIdDocumento()))
            .orElseThrow(() -> new DocumentoNotFoundException(deleteCDAItemDTO.getIdDocumento()));

    // A registration under logical deletion blocks the operation; the message shows it as
    // type-number, for example "2-1500".
    if (documento.getCadastroGeral().getExclusaoLogica()) {
      throw new EloValidationException(
          String.format(
              "O cadastro %d-%d está em exclusão lógica.",
              documento.getCadastroGeral().getTipoCadastro().getValue(),
              documento.getCadastroGeral().getCadastroGeral()));
    }

    DocumentoDTO documentoDTO = DocumentoDTO.fromWithDocumentoItemDividaAtivas(documento);

    List<DocumentoItemDividaAtiva> documentosItemDividaAtivaParaRemover =
        this.documentoItemDividaAtivaRepository.findByDebitoParcela(
            deleteCDAItemDTO.getEntidade(),
            deleteCDAItemDTO.getExercicio(),
            deleteCDAItemDTO.getTipoCadastro(),
            deleteCDAItemDTO.getCadastroGeral(),
            deleteCDAItemDTO.getDivida(),
            deleteCDAItemDTO.getSubDivida(),
            deleteCDAItemDTO.getParcela());

    // The grouping is built from the document before anything is removed, so the parcel being
    // detached is still counted.
    List<DocumentoDividaAtivaDTO> documentoDividaAtivaAgrupados =
        documentoDTO.agruparDocumentosDividaAtivaPorParcela(deleteCDAItemDTO.getEntidade());

    // At least two parcel groups must exist. With parcels 1 and 2, removing parcel 2 is allowed
    // and parcel 1 stays; with only parcel 1 the call is refused, so a document never loses its
    // last parcel this way.
    if (documentoDividaAtivaAgrupados.size() <= 1) {
      throw new EloValidationException(
          "Não é possível remover o vínculo se houver apenas uma parcela");
    }

    documentosItemDividaAtivaParaRemover.forEach(
        itemDividaAtiva -> {
          // Petition rows that point at the item are deleted first, using the item's five-part
          // key.
          this.documentoItemDividaAtivaRepository.deleteDocumentoItemPeticaoByDocumentoItemDividaAtivaId(
              itemDividaAtiva.getId().getEntidade(),
              itemDividaAtiva.getId().getExercicio(),
              itemDividaAtiva.getId().getTipoDocumento(),
              itemDividaAtiva.getId().getDocumento(),
              itemDividaAtiva.getId().getSequenciaItem());
          this.certidaoDividaAtivaHistoricoService.salvaHistoricoOperacaoRemocaoDebito(
              documento, itemDividaAtiva);
        });

    // Dropping the items from the loaded collection keeps the saved document consistent with the
    // rows deleted above.
    documento.getDocumentoItemDividaAtivas().removeAll(documentosItemDividaAtivaParaRemover);

    return this.documentoService.save(documento, null);
  }

  /**
   * Passes null lists, so atualizarParcelasDoDocumento builds the lists needed for the surcharge
   * calculation itself.
   */
  public Documento atualizaItensParcelas(Long idDocumento, AtualizaItensParcelasDTO dto) {
    return atualizaItensParcelas(idDocumento, dto, null);
  }

  public Documento atualizaItensParcelas(
      Long idDocumento,
      AtualizaItensParcelasDTO dto,
      ListasNecessariasCalculaAcrescimoDTO necessariasCalculaAcrescimo) {

    Documento documento = this.validateItensEmCdaParaAtualizar(idDocumento, dto);

    // Recalculation is skipped when pruning cancelled the document or when it was already
    // cancelled; the document is saved either way.
    if (!documento.isCancelado()) {
      documento = this.atualizarParcelasDoDocumento(documento, dto, necessariasCalculaAcrescimo);
    }

    return this.documentoRepository.saveAndFlush(documento);
  }

  /**
   * Order matters: items must be pruned before the emptiness check, since the check cancels a
   * document whose pruning left no items.
   */
  private Documento validateItensEmCdaParaAtualizar(Long idDocumento, AtualizaItensParcelasDTO dto) {
    Documento documento = this.findDocumentoById(idDocumento);

    documento = this.removeParcelasDiferenteDeAbertoMedianteParametro(documento, dto);
    documento = this.cancelaDocumentoCasoNaoTenhaParcelaVinculada(documento);
    return documento;
  }

  /**
   * Runs only the pruning and cancellation step, with no value recalculation, and flushes the
   * result right away.
   */
  public Documento validateItensAtualizacao(Long idDocumento, AtualizaItensParcelasDTO dto) {
    Documento documento = this.validateItensEmCdaParaAtualizar(idDocumento, dto);
    return this.documentoRepository.saveAndFlush(documento);
  }

  /**
   * Returns null when the item has no batch detail; callers skip null so that only existing
   * details are saved.
   */
  private LoteCdaItemDetalhe getLoteCdaItemDetalheComValoresAtualizados(
      DocumentoItemDividaAtiva documentoItemDividaAtiva) {
    LoteCdaItemDetalhe loteCdaItemDetalhe =
        loteCdaItemDetalheService.findByDocumentoItemDividaAtiva(documentoItemDividaAtiva);
    if (Objects.nonNull(loteCdaItemDetalhe)) {
      loteCdaItemDetalhe.setValor(documentoItemDividaAtiva.getValor());
      loteCdaItemDetalhe.setValorMulta(documentoItemDividaAtiva.getValorMulta());
      loteCdaItemDetalhe.setValorCorrecao(documentoItemDividaAtiva.getValorCorrecao());
      loteCdaItemDetalhe.setValorJuros(documentoItemDividaAtiva.getValorJuros());
    }
    return loteCdaItemDetalhe;
  }

  private Optional<DebitoParcelaTributo> getParcelaSeTemCancelamento(
      Documento documento, DocumentoItemDividaAtiva documentoItemDividaAtiva) {
    // The entity comes from the document and the rest of the parcel key comes from the item; the
    // Optional is empty when the parcel has no cancellation.
    return this.debitoParcelaTributoRepository.getDebitoParcelaComCancelamento(
        documento.getEntidade(),
        documentoItemDividaAtiva.getExercicioDebito(),
        documentoItemDividaAtiva.getTipoCadastro(),
        documentoItemDividaAtiva.getCadastroGeral(),
        documentoItemDividaAtiva.getCodigoDivida(),
        documentoItemDividaAtiva.getSubDivida(),
        documentoItemDividaAtiva.getParcela(),
        documentoItemDividaAtiva.getTributo());
  }

  /**
   * Entity, year and document id come from the request DTO rather than from the item, so the DTO
   * must describe the same document that holds the item.
   */
  private AcrescimoDTO getAcrescimoDaParcela(AtualizaItensParcelasDTO dto, Long sequenciaItem) {
    Long entidade = dto.getEntidade();
    Long exercicio = dto.getExercicio();
    Long idDocumento = dto.getDocumento();
    LocalDate dataReferencia = dto.getDataReferencia();

    AcrescimoCdaDTO acrescimoCdaDTO =
        this.documentoItemDividaAtivaRepository.findAcrescimosCdaItem(
            entidade, exercicio, idDocumento, sequenciaItem);
    // An empty Optional asks for the default payment form, whose id goes into the surcharge
    // request together with the DTO's reference date.
    FormaPagamento formaPagamento =
        this.formaPagamentoService.findFormaPagamentoPadrao(Optional.empty());
    return AcrescimoDTO.of(acrescimoCdaDTO, formaPagamento.getId(), dataReferencia);
  }

  public List<DocumentoItemDividaAtiva> findByDocumentoId(Long idDocumento) {
    return this.documentoItemDividaAtivaRepository.findByDocumentoId(idDocumento);
  }

  public List<DocumentoItemDividaAtiva> findByDocumentosIds(List<Long> idsDocumentos) {
    return this.documentoItemDividaAtivaRepository.findByDocumentosIds(idsDocumentos);
  }

  public long countByDocumentosIds(List<Long> idsDocumentos) {
    return this.documentoItemDividaAtivaRepository.countByDocumentosIds(idsDocumentos);
  }

  // Itens fora da situação aberta só são retirados quando o parâmetro geral estiver ativo
  public Documento removeParcelasDiferenteDeAbertoMedianteParametro(
      Documento documento, AtualizaItensParcelasDTO dto) {
    boolean isRetiraParcelaComStatusDiferenteDeAberto =
        this.parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.DELETEDEBITOSPAGOSECANCCDA);

    if (isRetiraParcelaComStatusDiferenteDeAberto) {
      List<DocumentoItemDividaAtivaId> idItensDiferentesDeAberto =
          this.findItensDiferentesDeAberto(dto);
      // Items are matched by their composite id, so only items of this document whose ids the
      // query returned are removed.
      documento
          .getDocumentoItemDividaAtivas()
          .removeIf(item -> idItensDiferentesDeAberto.contains(item.getId()));
    }
    return documento;
  }

  public Documento cancelaDocumentoCasoNaoTenhaParcelaVinculada(Documento documento) {
    // An empty item list marks the document as cancelled both by the flag and by the situation,
    // and the two stay in step.
    if (documento.getDocumentoItemDividaAtivas().isEmpty()) {
      documento.setCancelado(Boolean.TRUE);
      documento.setSituacao(SituacaoDocumento.cancelado());
    }
    return documento;
  }

  private Documento findDocumentoById(Long id) {
    return this.documentoService.findDocumentoDomainById(id);
  }

  private List<DocumentoItemDividaAtivaId> findItensDiferentesDeAberto(
      AtualizaItensParcelasDTO dto) {
    return this.documentoItemDividaAtivaRepository.findIdsDiferentesDeAberto(
        dto.getEntidade(), dto.getExercicio(), dto.getDocumento());
  }

  public Documento atualizarParcelasDoDocumento(
      Documento documento,
      AtualizaItensParcelasDTO dto,
      ListasNecessariasCalculaAcrescimoDTO necessariasCalculaAcrescimo) {
    // A caller that processes many documents can pass prebuilt lists to reuse; null falls back to
    // a freshly created set.
    ListasNecessariasCalculaAcrescimoDTO listasNecessarias =
        Optional.ofNullable(necessariasCalculaAcrescimo)
            .orElse(this.calculoAcrescimoService.createNecessariasCalculaAcrescimo());

    List<LoteCdaItemDetalhe> loteCdaItemDetalhes = new ArrayList<>();
    for (DocumentoItemDividaAtiva item : documento.getDocumentoItemDividaAtivas()) {
      LoteCdaItemDetalhe loteCdaItemDetalhe = atualizaItem(dto, item, listasNecessarias);
      if (Objects.nonNull(loteCdaItemDetalhe)) {
        loteCdaItemDetalhes.add(loteCdaItemDetalhe);
      }
    }
    // Details are collected across all items and saved in one call at the end.
    loteCdaItemDetalheService.saveAll(loteCdaItemDetalhes);

    return documento;
  }

  /**
   * The steps run in this order because the cancelled-parcel value must replace the item value
   * before surcharges are computed from it, and the batch detail must copy the final values.
   */
  public LoteCdaItemDetalhe atualizaItem(
      AtualizaItensParcelasDTO dto,
      DocumentoItemDividaAtiva item,
      ListasNecessariasCalculaAcrescimoDTO listasNecessarias) {
    atualizaItemComDadosParcelaCancelada(item);
    atualizarValoresItem(dto, item, listasNecessarias);

    return getLoteCdaItemDetalheComValoresAtualizados(item);
  }

  private void atualizaItemComDadosParcelaCancelada(DocumentoItemDividaAtiva item) {
    Documento documento = item.getDocumento();
    Optional<DebitoParcelaTributo> parcelaComCancelamento =
        getParcelaSeTemCancelamento(documento, item);

    // Only the principal value is replaced; the surcharges are recomputed afterwards by
    // atualizarValoresItem.
    parcelaComCancelamento.ifPresent(parcela -> item.setValor(parcela.getValor()));
  }

  private void atualizarValoresItem(
      AtualizaItensParcelasDTO dto,
      DocumentoItemDividaAtiva item,
      ListasNecessariasCalculaAcrescimoDTO listasNecessarias) {
    Long sequenciaItem = item.getId().getSequenciaItem();
    Documento documento = item.getDocumento();
    AcrescimoDTO acrescimoDaParcela = getAcrescimoDaParcela(dto, sequenciaItem);
    // The value stored on the repository record is overridden with the item's current value, so a
    // value taken from a cancelled parcel is the one the calculation uses.
    acrescimoDaParcela.setValor(item.getValor());
    AcrescimoDTO acrescimoDTO =
        this.calculoAcrescimoService.calculaAcrescimos(
            acrescimoDaParcela, Optional.of(listasNecessarias));

    // Fine, correction and interest are overwritten rather than added to, so running the update
    // twice with the same inputs gives the same values.
    item.setValorMulta(acrescimoDTO.getValorMulta());
    item.setValorCorrecao(acrescimoDTO.getValorCorrecao());
    item.setValorJuros(acrescimoDTO.getValorJuros());

    certidaoDividaAtivaHistoricoService.salvaHistoricoOperacaoAtualizacaoValor(
        documento, item, acrescimoDTO);
  }

  private void validarCdaExercicio(Long cda, Long exercicio) {
    if (Objects.isNull(cda)) {
      throw new EloValidationException("Não foi encontrado valor da CDA");
    }
    if (Objects.isNull(exercicio)) {
      throw new EloValidationException("Não foi encontrado valor do exercício");
    }
  }

  /**
   * Both arguments are checked for null first, and the sum is limited to documents of the
   * debt-certificate type.
   */
  public BigDecimal getValorTotalCdaByDocumentoExercicio(Long cda, Long exercicio) {
    validarCdaExercicio(cda, exercicio);
    try {
      return documentoItemDividaAtivaRepository.findValorTotalPorCda(
          cda, exercicio, TipoDocumentoEnum.CERTIDAO_DIVIDA_ATIVA.getCodigo());
    } catch (Exception e) {
      // Any failure from the query reaches the caller as a validation error, with the cause's
      // message appended.
      throw new EloValidationException("Erro ao somar valor total: " + e.getMessage());
    }
  }

  public void saveAll(List<? extends DocumentoItemDividaAtiva> documentoItemDividaAtivas) {
    this.documentoItemDividaAtivaRepository.saveAll(documentoItemDividaAtivas);
  }
}
