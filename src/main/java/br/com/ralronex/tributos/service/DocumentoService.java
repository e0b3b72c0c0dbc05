/*
 * Manages tax documents (Documento) from creation to printing and signing. The CrudService insert
 * and save hooks assign a validation code, a document number and the composite keys of child items
 * before persistence. The public methods cover several flows: searches and lookups that map
 * entities to DTOs; situation changes that write a history row before the new situation is set;
 * generation from a generic DTO; and printing, which either serves a stored PDF or requests a
 * freshly rendered URL and may then store that PDF. Signed copies are found by appending "_signed"
 * to the stored file's path and are guarded by a general parameter.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.arquivos.client.ArquivoClient;
import br.com.ralronex.arquivos.domain.request.ArquivoDownloadRequest;
import br.com.ralronex.arquivos.domain.request.ArquivoFindRequest;
import br.com.ralronex.arquivos.domain.request.ArquivoRemocaoRequest;
import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.rsql.RsqlSpecification;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.multitenant.filter.TenantContextHolder;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.DocumentoCertidaoItem;
import br.com.ralronex.tributos.domain.DocumentoCertidaoItemId;
import br.com.ralronex.tributos.domain.DocumentoFinalidade;
import br.com.ralronex.tributos.domain.DocumentoHistoricoSituacao;
import br.com.ralronex.tributos.domain.DocumentoImpresso;
import br.com.ralronex.tributos.domain.DocumentoItemDividaAtivaId;
import br.com.ralronex.tributos.domain.DocumentoResponsavelId;
import br.com.ralronex.tributos.domain.DocumentoTipo;
import br.com.ralronex.tributos.domain.GrupoDocumento;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.SituacaoDocumento;
import br.com.ralronex.tributos.domain.SituacaoLegalDebitoEmParcelamento;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoDocumentoEnum;
import br.com.ralronex.tributos.dto.ArquivoUnicoSalvarDTO;
import br.com.ralronex.tributos.dto.DocumentoAutocompleteDTO;
import br.com.ralronex.tributos.dto.DocumentoCertidaoItemComplementarDTO;
import br.com.ralronex.tributos.dto.DocumentoCertidaoItemDTO;
import br.com.ralronex.tributos.dto.DocumentoDTO;
import br.com.ralronex.tributos.dto.DocumentoFinalidadeDTO;
import br.com.ralronex.tributos.dto.DocumentoFinalidadeTributosDTO;
import br.com.ralronex.tributos.dto.DocumentoGenericoDTO;
import br.com.ralronex.tributos.dto.DocumentoSearchInitialValuesDTO;
import br.com.ralronex.tributos.dto.FiltroProjetoDTO;
import br.com.ralronex.tributos.dto.GeracaoDocumentoDTO;
import br.com.ralronex.tributos.dto.ImpressaoDTO;
import br.com.ralronex.tributos.dto.PessoaDTO;
import br.com.ralronex.tributos.dto.RelatorioImpressaoDTO;
import br.com.ralronex.tributos.dto.documento.SituacaoDocumentoDTO;
import br.com.ralronex.tributos.dto.documento.peticao.ExecucaoPeticaoResponseDTO;
import br.com.ralronex.tributos.dto.mobile.DocumentoMobileDTO;
import br.com.ralronex.tributos.dto.parcelamento.ParcelamentoDebitoParcelasDTO;
import br.com.ralronex.tributos.repository.CadastroGeralRepository;
import br.com.ralronex.tributos.repository.DocumentoHistoricoSituacaoRepository;
import br.com.ralronex.tributos.repository.DocumentoImpressoRepository;
import br.com.ralronex.tributos.repository.DocumentoPeticaoRepository;
import br.com.ralronex.tributos.repository.DocumentoRepository;
import br.com.ralronex.tributos.repository.SequenceGeneratorRepository;
import br.com.ralronex.tributos.repository.parcelamento.ParcelamentoRepositoryCustom;
import br.com.ralronex.tributos.repository.projections.DocumentoProjection;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.camposdinamicos.RespostaService;
import br.com.ralronex.tributos.service.documento.DocumentoResponsavelService;
import br.com.ralronex.tributos.service.exception.CadastroNaoEncontradoException;
import br.com.ralronex.tributos.service.exception.DocumentoNotFoundException;
import br.com.ralronex.tributos.service.pdfService.PdfFetchService;
import br.com.ralronex.tributos.service.projeto.ProjetoItemService;
import br.com.ralronex.tributos.service.resolvers.ResolversHandler;
import br.com.ralronex.tributos.service.ws.AisePdfService;
import br.com.ralronex.tributos.specs.DocumentoSpecifications;
import br.com.ralronex.tributos.util.FileUtils;
import br.com.ralronex.unico.client.ArquivoStorageFeignClient;
import br.com.ralronex.unico.client.domain.TipoArquivoEnum;
import br.com.ralronex.unico.client.dto.ArquivoDTO;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.criteria.Predicate;
import javax.validation.Valid;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

@Service
@RequiredArgsConstructor
@Transactional
@Slf4j
public class DocumentoService extends CrudService<Documento, Long> {

    /**
     * Message thrown by validarAssinaturaDigitalCdaHabilitada, which guards the three signed-file
     * operations: updating one document, updating a list and getting a signed download URL.
     */
    public static final String MSG_ASSINATURA_DIGITAL_CDA_DESABILITADA =
            "A assinatura digital da Certidão de Dívida Ativa não está habilitada nos parâmetros.";

    private final DocumentoRepository documentoRepository;
    private final DocumentoImpressoRepository documentoImpressoRepository;
    private final CadastroGeralRepository cadastroGeralRepository;
    private final AisePdfService aisePdfService;
    private final DocumentoHistoricoSituacaoRepository documentoHistoricoSituacaoRepository;
    private final CadastroImobiliarioService cadastroImobiliarioService;
    /**
     * Passed to RsqlSpecification and RsqlUtils so that RSQL search strings can be turned into JPA
     * criteria queries on Documento.
     */
    private final EntityManager em;
    /**
     * Supplies the next value of a named sequence. geraCodigoDocumento builds that name per entity
     * and document group, and optionally per exercicio.
     */
    private final SequenceGeneratorRepository sequenceGeneratorRepository;
    private final PessoaService pessoaService;
    private final GeraDocumentoService geraDocumentoService;
    private final DocumentoFinalidadeService documentoFinalidadeService;
    private final ContextService contextService;
    private final ArquivoUnicoService arquivoUnicoService;
    /**
     * Storage client addressed by the numeric idArquivoUnico. It finds, deletes and signs download
     * URLs for the stored PDF of a document.
     */
    private final ArquivoStorageFeignClient arquivoStorageFeignClient;
    private final ParcelamentoRepositoryCustom parcelamentoRepository;
    /**
     * Storage client addressed by tenant and full path. It is used to look up and remove the
     * "_signed" copy of a stored PDF.
     */
    private final ArquivoClient arquivoClient;
    /**
     * Provides the client that generates signed GET URLs for signed files and for the paths built
     * in printUrlSignedDocumentoPdf.
     */
    private final ResolversHandler resolversHandler;
    private final DocumentoPeticaoRepository documentoPeticaoRepository;
    private final TipoConstrucaoService tipoConstrucaoService;
    private final UtilizacaoService utilizacaoService;
    private final TipoSegmentoService tipoSegmentoService;
    private final RespostaService respostaService;
    private final ParametroGeralService parametroGeralService;
    private final ProjetoItemService projetoItemService;
    private final PdfFetchService pdfFetchService;
    private final DocumentoResponsavelService documentoResponsavelService;

    /**
     * Overrides the CrudService insert hook. Entidade, exercicio and documentoTipo are required
     * because number generation and every composite child key are built from them.
     */
    @Override
    protected void beforeInsert(Documento documento) {
        // Assert.notNull throws IllegalArgumentException carrying the given message, so a document
        // missing any of these three fields never reaches the derived-value steps below.
        Assert.notNull(documento.getEntidade(), "A propriedade 'entidade' não foi associada");
        Assert.notNull(documento.getExercicio(), "A propriedade 'exercicio' não foi associada");
        Assert.notNull(documento.getDocumentoTipo(), "A propriedade 'documentoTipo' não foi associada");
        super.beforeInsert(documento);
        // A fresh code on every insert: the MD5 of a random UUID string, as 32 uppercase hex
        // characters. getDocumentoByCodigoValidacao later finds the document by it.
        documento.setCodigoValidacao(DigestUtils.md5Hex(UUID.randomUUID().toString()).toUpperCase());
        // A number already set by the caller is kept (gerar assigns one before saving). Otherwise
        // it is drawn from the group sequence.
        if (Objects.isNull(documento.getDocumento())) {
            documento.setDocumento(geraCodigoDocumento(documento));
        }
        //Setando as chaves compostas aos objetos do item DA
        AtomicLong sequencia = new AtomicLong(1L);
        documento.getDocumentoItemDividaAtivas()
                .forEach(item -> {
                    if (Objects.isNull(item.getId())) {
                        // The key parts go in the order entidade, exercicio, documento,
                        // tipoDocumento, sequence. This differs from DocumentoCertidaoItemId and
                        // DocumentoResponsavelId, which place tipoDocumento before documento.
                        item.setId(
                                DocumentoItemDividaAtivaId.of(
                                        documento.getEntidade(),
                                        documento.getExercicio(),
                                        documento.getDocumento(),
                                        documento.getTipoDocumento(),
                                        sequencia.getAndIncrement()
                                )
                        );
                        // Links the item back to its parent, set only together with the new id.
                        item.setDocumento(documento);
                    }
                });
        
        // Encerrar documento anterior se necessário
        encerraDocumentoAnteriorSeNecessario(documento);
    }

    /**
     * Overrides the CrudService save hook. After the parent hook, it numbers and keys any certidão
     * items that lack a code or an id.
     */
    @Override
    protected void beforeSave(Documento entity, Authentication authentication) {
        super.beforeSave(entity, authentication);
        fillDocumentoCertidaoItens(entity);
    }

    /**
     * New codes continue after the highest existing one. For codes [1, 4, null, null], the max is
     * 4, so the two null items get 5 and 6. An empty list or all-null codes start at 1. The code
     * is then the last part of any missing id.
     */
    private void fillDocumentoCertidaoItens(Documento entity) {
        long maxCodigo = entity.getDocumentoCertidaoItems().stream()
                .map(DocumentoCertidaoItem::getCodigo)
                .filter(Objects::nonNull)
                .max(Long::compare)
                .orElse(0L);
        AtomicLong sequenciaItem = new AtomicLong(maxCodigo + 1);
        entity.getDocumentoCertidaoItems().forEach(item -> {
            if (Objects.isNull(item.getCodigo())) {
                item.setCodigo(sequenciaItem.getAndIncrement());
            }
            // Checked separately from the code: an item that arrived with a code but no id, as
            // buildDocumentoCertidaoItem produces when the DTO lacks a full key, keeps its code
            // and gets an id built from it.
            if (Objects.isNull(item.getId())) {
                item.setId(new DocumentoCertidaoItemId(
                        entity.getEntidade(),
                        entity.getExercicio(),
                        entity.getTipoDocumento(),
                        entity.getDocumento(),
                        item.getCodigo()
                ));
                item.setDocumento(entity);
            }
        });
    }

    /**
     * Same scheme as the certidão items, but the maximum is taken from existing id sequences. With
     * ids 1 and 3 plus two new responsáveis, the new ones get 4 and 5. With none, numbering starts
     * at 1.
     */
    private void fillDocumentoResponsaveis(Documento entity) {
        long maxSequencia = entity.getDocumentoResponsaveis().stream()
                .map(responsavel -> responsavel.getId() != null ? responsavel.getId().getSequencia() : null)
                .filter(Objects::nonNull)
                .max(Long::compareTo)
                .orElse(0L);
        AtomicLong sequencia = new AtomicLong(maxSequencia + 1);
        entity.getDocumentoResponsaveis().forEach(responsavel -> {
            if (Objects.isNull(responsavel.getId())) {
                // The document number is part of this key, so the document must already be
                // numbered when this runs. gerar therefore calls geraCodigoDocumento first.
                DocumentoResponsavelId id = DocumentoResponsavelId.of(
                        entity.getEntidade(),
                        entity.getExercicio(),
                        entity.getTipoDocumento(),
                        entity.getDocumento(),
                        sequencia.getAndIncrement()
                );
                responsavel.setId(id);
                responsavel.setDocumento(entity);
            }
        });
    }

    /**
     * Only for document types that TipoDocumentoEnum flags as having responsáveis. The list is
     * rebuilt from the service's current result rather than merged, then numbered.
     */
    private void createAndfillDocumentoResponsaveis(Documento entity) {
        if (TipoDocumentoEnum.isTipoDocumentoResponsavel(TipoDocumentoEnum.fromValue(entity.getTipoDocumento()))) {
            var responsaveis = documentoResponsavelService.createResponsavelByDocumento(entity);
            // The existing list is emptied and refilled in place instead of being replaced with a
            // new list object.
            entity.getDocumentoResponsaveis().clear();
            entity.getDocumentoResponsaveis().addAll(responsaveis);
            fillDocumentoResponsaveis(entity);
        }
    }

    /**
     * Refuses documents without an id and saves through the repository directly, not through this
     * class's save(entity, authentication).
     */
    public Documento update(Documento documento) {
        if (Objects.isNull(documento.getId())) {
            throw new EloValidationException("O documento em questão não possui id! É necessário criar ele ao invés de atualizar!");
        }
        return documentoRepository.save(documento);
    }

    public Documento getDocumentoByCodigoValidacao(String codigoValidacao) {
        return documentoRepository.findByCodigoValidacao(codigoValidacao);
    }

    /**
     * Limits results to PETICAO_DIVIDA_ATIVA documents whose situacao id is SITUACAO_ATIVA. The
     * caller's RSQL is appended inside parentheses after "and", so an "or" in it cannot widen the
     * base filter. For example, search "documento==5,documento==6" becomes "… and situacao.id == 1
     * and (documento==5,documento==6)".
     */
    public Page<ExecucaoPeticaoResponseDTO> getDocumentosExecucoesAtivas(String search, Pageable pageable) {
        Long SITUACAO_ATIVA = 1L;
        var searchFilter = String.format("tipoDocumento == %d and situacao.id == %d",
                TipoDocumentoEnum.PETICAO_DIVIDA_ATIVA.getCodigo(), SITUACAO_ATIVA);

        Page<Documento> result = null;
        if (Objects.nonNull(search)) {
            searchFilter = searchFilter.concat(" and (").concat(search).concat(")");
            result = documentoRepository.findAll(new RsqlSpecification(em, searchFilter, Optional.empty()), pageable);
        } else {
            result = documentoRepository.findAll(new RsqlSpecification(em, searchFilter, Optional.empty()), pageable);
        }
        // Each row on the page is converted by buildExecucaoDTO, which computes its debt status.
        return result.map(this::buildExecucaoDTO);
    }

    private ExecucaoPeticaoResponseDTO buildExecucaoDTO(Documento documento) {
        var dto = ExecucaoPeticaoResponseDTO.from(documento);
        setStatusDebitoEmDTO(documento, dto);
        return dto;
    }

    /**
     * Gathers the distinct parcels behind every item of every CDA of the petition. If any parcel
     * is parceled or reparceled and also in a judicial process, the status comes from the
     * replacing debt's installments. Otherwise the first parcel's legal situation is used. With no
     * parcels, the status is whatever ExecucaoPeticaoResponseDTO.from set.
     */
    private void setStatusDebitoEmDTO(Documento documento, ExecucaoPeticaoResponseDTO dto) {
        List<DebitoParcela> parcelas = documento.getCertidoesDividaAtivaPeticao().stream()
                .flatMap(certidao -> certidao.getDocumentoItemDividaAtivas().stream())
                .flatMap(ExecucaoPeticaoResponseDTO::getParcelaEmDocumentoItemDividaAtivaSemValidarProcessoJudicial)
                .distinct()
                .collect(Collectors.toList());

        // A parcel needs a non-null situacaoDebito before its parceled flag is read. Both
        // conditions must hold for the parcel to count.
        List<DebitoParcela> parcelasParceladosEmProcessoJudicial = parcelas.stream()
                .filter(parcela -> Objects.nonNull(parcela.getSituacaoDebito()) && parcela.getSituacaoDebito().isParceladoOuReparcelado()
                        && parcela.isEmProcessoJudicial())
                .collect(Collectors.toList());

        if (!parcelasParceladosEmProcessoJudicial.isEmpty()) {
            // Origin debt ids are collected per parcel, so two parcels of one debt put the same id
            // in the list twice.
            List<Long> idsDebito = parcelasParceladosEmProcessoJudicial.stream()
                    .map(parcela -> parcela.getDebito().getId())
                    .collect(Collectors.toList());
            dto.setStatusDebito(setStatusDebitoComDebitoNovo(idsDebito));
        }
        
        // This and the branch above are mutually exclusive. The fallback uses only the first
        // parcel, taken in the order of certidões and then items.
        if (parcelasParceladosEmProcessoJudicial.isEmpty() && !parcelas.isEmpty()) {
            dto.setStatusDebito(parcelas.get(0).getSituacaoLegal().getDescricao().toUpperCase());
        }
    }

    /**
     * Checks in a fixed order. First, no open installment means QUITADO; an empty result also
     * lands here because noneMatch on an empty stream is true. Next, any open and overdue
     * installment means ATRASADO. Otherwise SUSPENSO. Example: [open and not overdue, closed]
     * gives SUSPENSO.
     */
    private String setStatusDebitoComDebitoNovo(List<Long> idDebitosOrigem) {
        var parcelas = parcelamentoRepository.findParcelasDebitoNovoPorIdDebitoOrigem(idDebitosOrigem);

        if (parcelas.stream().noneMatch(ParcelamentoDebitoParcelasDTO::getAberto)) {
            return SituacaoLegalDebitoEmParcelamento.QUITADO.getDescricao().toUpperCase();
        }
        
        if (parcelas.stream().anyMatch(parcela -> parcela.getAberto() && parcela.getVencido())) {
            return SituacaoLegalDebitoEmParcelamento.ATRASADO.getDescricao().toUpperCase();
        }

        return SituacaoLegalDebitoEmParcelamento.SUSPENSO.getDescricao().toUpperCase();
    }

    /**
     * With a search string it filters by RSQL; without one it pages over all documents.
     */
    public Page<DocumentoDTO> getDocumentos(Optional<String> search, Pageable pageable) {
        Page<Documento> result = search.isPresent() ?
                documentoRepository.findAll(new RsqlSpecification(em, search.get(), Optional.empty()), pageable) :
                documentoRepository.findAll(pageable);
        return result.map(DocumentoDTO::from);
    }

    /**
     * After paging, each DTO on the page gets its petition CDA items through one extra repository
     * query per document.
     */
    public Page<DocumentoDTO> getDocumentosPeticoesComCDA(Optional<String> search, Pageable pageable) {
        var result = getDocumentos(search, pageable);
        result.forEach(dto -> dto.getDocumentosItensPeticaoDTO().addAll(documentoPeticaoRepository.findAllDocumentoPeticaoCdaByPeticao(dto.getId())));
        return result;
    }

    /**
     * Unpaged: returns the id of every document matching the RSQL, for selecting all rows at once.
     * The Optional must hold a value, since get() is called directly.
     */
    public List<Long> getIdsPeticoesAtivasParaCheckall(Optional<String> search) {
        List<Documento> result = documentoRepository.findAll(new RsqlSpecification(em, search.get(), Optional.empty()));
        return result.stream().map(Documento::getId).collect(Collectors.toList());
    }

    /**
     * Loads by the four-part key and asks the PDF service for a print URL. For an imobiliário
     * cadastro it also attaches the matching cadastro imobiliário before the final dto.from()
     * conversion.
     */
    public DocumentoMobileDTO getDocumentoMobileDTO(Long entidade, Long exercicio, Long tipoDocumento, Long documento) {
        var documentoEntity = documentoRepository.findByEntidadeTributacaoEntidadeIdAndEntidadeTributacaoExercicioAndTipoDocumentoAndDocumento(entidade, exercicio, tipoDocumento, documento);
        // The print URL is requested by number, type and exercicio only; entidade is not passed.
        var urlImpressao = aisePdfService.fetchDocumento(documento, tipoDocumento, exercicio);
        var dto =  new DocumentoMobileDTO(documentoEntity, urlImpressao);
        if (Optional.ofNullable(documentoEntity.getCadastroGeral()).isPresent() && documentoEntity.getCadastroGeral().getTipoCadastro().isImobiliario()) {
            Optional.ofNullable(cadastroImobiliarioService.findByTipoCadastroAndCadastroGeral(documentoEntity.getCadastroGeral().getTipoCadastro(),
                    documentoEntity.getCadastroGeral().getCadastroGeral())).ifPresent(dto::setCadastroImobiliarioEntity);
        }
        return dto.from();
    }

    public DocumentoDTO getDocumentoDTO(Long entidade, Long exercicio, Long tipoDocumento, Long documento) {
        var documentoEntity = documentoRepository.findByEntidadeTributacaoEntidadeIdAndEntidadeTributacaoExercicioAndTipoDocumentoAndDocumento(entidade, exercicio, tipoDocumento, documento);
        var urlImpressao = aisePdfService.fetchDocumento(documento, tipoDocumento, exercicio);
        return DocumentoDTO.from(documentoEntity, urlImpressao);
    }

    /**
     * Same lookup as getDocumentoDTO, but throws EloValidationException naming number, exercicio
     * and type when nothing matches. getDocumentoOrEmpty returns an empty Optional instead.
     */
    public Documento getDocumento(Long entidade, Long exercicio, Long tipoDocumento, Long documento) {
        return Optional.ofNullable(documentoRepository.findByEntidadeTributacaoEntidadeIdAndEntidadeTributacaoExercicioAndTipoDocumentoAndDocumento(entidade, exercicio, tipoDocumento, documento))
                .orElseThrow(() -> new EloValidationException(
                        String.format("Não foi possível encontrar o Documento '%d' - Exercício '%d' - Tipo documento '%d' '.",
                                documento, exercicio, tipoDocumento)));
    }

    public Optional<Documento> getDocumentoOrEmpty(Long entidade, Long exercicio, Long tipoDocumento, Long documento) {
        return Optional.ofNullable(documentoRepository.findByEntidadeTributacaoEntidadeIdAndEntidadeTributacaoExercicioAndTipoDocumentoAndDocumento(entidade, exercicio, tipoDocumento, documento));
    }

    public DocumentoDTO getDocumentoDTO(Documento documento) {
        var urlImpressao = aisePdfService.fetchDocumento(documento.getDocumento(), documento.getTipoDocumento(), documento.getExercicio());
        return DocumentoDTO.from(documento, urlImpressao);
    }

    /**
     * The repository takes the number first and the exercicio second, the reverse of this method's
     * parameters.
     */
    public Documento getCdaByExercicioDocumento(Long exercico, Long documento) {
        return Optional.ofNullable(documentoRepository.findCdaByNumeroExercicioAndTipo(documento, exercico))
                .orElseThrow(() -> new EloValidationException("Certidão de dívida ativa não encontrada"));
    }

    /**
     * The cadastro must exist and not be logically deleted, otherwise
     * CadastroNaoEncontradoException is thrown. Today's date is handed to the repository query.
     */
    public List<DocumentoProjection> getListDocumentoDTO(TipoCadastro tipoCadastro, Long cadastroGeral) {
        var cadastroGeralEntity = cadastroGeralRepository.findOneByTipoCadastroAndCadastroGeralAndExclusaoLogicaFalse(tipoCadastro, cadastroGeral)
                .orElseThrow(() -> new CadastroNaoEncontradoException(tipoCadastro, cadastroGeral));
        return documentoRepository.findByCadastroGeral(cadastroGeralEntity, LocalDate.now());
    }

    /**
     * The base specification filters by CPF/CNPJ and validity date. An optional RSQL search is
     * and-ed onto it, and each resulting DTO then gets its own print URL from the PDF service, one
     * call per row.
     */
    public Page<DocumentoDTO> findAllDocumentoByCpfCnpj(String cpfCnpj, LocalDate dataValidade, Optional<String> search, Pageable pageable) {
        Specification<Documento> specification = DocumentoSpecifications.byImprimeWebAndCpfCnpjAndDataValidade(cpfCnpj, dataValidade);

        if (search.isPresent()) {
            specification = specification.and(RsqlUtils.createSpecFrom(em, Documento.class, search.get(), Optional.empty()));
        }

        return documentoRepository.findAll(specification, pageable)
                .map(DocumentoDTO::from)
                .map(dto -> {
                    dto.setUrl(aisePdfService.fetchDocumento(dto.getDocumento(), dto.getTipoDocumento(), dto.getExercicio()));
                    return dto;
                });
    }

    public DocumentoDTO findDocumentoById(Long id) {
        return documentoRepository.findById(id)
                .map(DocumentoDTO::from)
                .orElseThrow(() -> new DocumentoNotFoundException(id));
    }

    public Documento findDocumentoDomainById(Long id) {
        return documentoRepository.findById(id)
                .orElseThrow(() -> new DocumentoNotFoundException(id));
    }

    /**
     * A null cadastro passes. Only a cadastro flagged as logically deleted fails, with a
     * "tipo-codigo" message such as "O cadastro 1-250 está em exclusão lógica."
     */
    private void validateCadastroAtivo(CadastroGeral cadastroGeral) {
        if (cadastroGeral != null && cadastroGeral.getExclusaoLogica()) {
            throw new EloValidationException(
                    String.format("O cadastro %d-%d está em exclusão lógica.",
                            cadastroGeral.getTipoCadastro().getValue(),
                            cadastroGeral.getCadastroGeral())
            );
        }
    }

    /**
     * Marks the document cancelled today and records the observation and the acting user, as
     * resolved by determinarUsuarioSituacao.
     */
    private void applyCancelamentoDocumento(Documento documento, SituacaoDocumentoDTO cancelamentoDTO) {
        documento.setCancelado(true);
        documento.setDataCancelamento(LocalDate.now());
        documento.setObservacaoCancelamento(cancelamentoDTO.getObservacao());
        atribuirUsuarioCancelamento(documento, cancelamentoDTO);
    }

    /**
     * Undoes every field that applyCancelamentoDocumento sets, including the user.
     */
    private void applyReativacaoDocumento(Documento documento) {
        documento.setCancelado(false);
        documento.setDataCancelamento(null);
        documento.setObservacaoCancelamento(null);
        documento.setUsuarioCancelamento(null);
    }

    /**
     * The user from SecurityUtils wins; the DTO's user is used only when that value is null, empty
     * or whitespace.
     */
    public String determinarUsuarioSituacao(SituacaoDocumentoDTO dto) {
        return StringUtils.isBlank(SecurityUtils.getUserAise()) ? dto.getUsuario() : SecurityUtils.getUserAise();
    }

    /**
     * The history row stores the situation before the change, so setSituacaoAnterior must read
     * documento.getSituacao() before the last line overwrites it. The history row is saved at
     * once, while the document itself is left for the caller to save.
     */
    public void updateSituacaoDocumento(Documento documento, SituacaoDocumentoDTO dto) {
        DocumentoHistoricoSituacao documentoHistoricoSituacao = new DocumentoHistoricoSituacao();
        documentoHistoricoSituacao.setDocumento(documento);
        documentoHistoricoSituacao.setData(LocalDate.now());
        documentoHistoricoSituacao.setObservacao(dto.getObservacao());
        documentoHistoricoSituacao.setSituacaoAnterior(documento.getSituacao());
        documentoHistoricoSituacao.setUsuario(determinarUsuarioSituacao(dto));
        documentoHistoricoSituacaoRepository.save(documentoHistoricoSituacao);
        documento.setSituacao(dto.getSituacao());
    }

    /**
     * Loads the document, rejects logically deleted cadastros, records history, applies the new
     * situation and saves. This is the plain path, without the cancellation fields.
     */
    public Documento updateSituacaoAndSave(Long id, SituacaoDocumentoDTO situacaoDTO) {
        Documento documento = documentoRepository.findById(id)
                .orElseThrow(() -> new DocumentoNotFoundException(id));

        validateCadastroAtivo(documento.getCadastroGeral());

        updateSituacaoDocumento(documento, situacaoDTO);
        return documentoRepository.save(documento);
    }

    /**
     * History is written first, which applies the new situation from the DTO. Then the
     * cancellation flag, date, note and user are set, and one save persists all of it.
     */
    public Documento cancelarDocumento(Long id, SituacaoDocumentoDTO situacaoDTO) {
        Documento documento = documentoRepository.findById(id)
                .orElseThrow(() -> new DocumentoNotFoundException(id));

        validateCadastroAtivo(documento.getCadastroGeral());

        updateSituacaoDocumento(documento, situacaoDTO);
        applyCancelamentoDocumento(documento, situacaoDTO);
        return documentoRepository.save(documento);

    }

    public Documento reativarDocumento(Long id, SituacaoDocumentoDTO situacaoDTO) {
        Documento documento = documentoRepository.findById(id)
                .orElseThrow(() -> new DocumentoNotFoundException(id));

        validateCadastroAtivo(documento.getCadastroGeral());
        // Whatever situation the caller sent is replaced with aberto before the history step, so a
        // reactivated document always ends up open.
        situacaoDTO.setSituacao(SituacaoDocumento.aberto());

        updateSituacaoDocumento(documento, situacaoDTO);
        applyReativacaoDocumento(documento);
        return documentoRepository.save(documento);
    }

    private void atribuirUsuarioCancelamento(Documento documento, SituacaoDocumentoDTO cancelamentoDocumentoDTO) {
        documento.setUsuarioCancelamento(determinarUsuarioSituacao(cancelamentoDocumentoDTO));
    }

    /**
     * Uses the lowest group id of the type; a type without groups throws. If any group numbers per
     * exercicio, the sequence name includes it. Example: entidade 1, exercicio 7, group ids {5,
     * 3}: the minimum is 3, giving "S05documentoGrupo_1_7_3" per exercicio, otherwise
     * "S05documentoGrupo_1_3".
     */
    private Long geraCodigoDocumento(Documento documento) {
        var menorGrupoDocumentoId = documento.getDocumentoTipo().getGruposDocumento()
                .stream().map(GrupoDocumento::getId).min(Long::compareTo)
                .orElseThrow(() -> new EloValidationException("Tipo de Documento não possui Grupo cadastrado."));
        if (documento.getDocumentoTipo().getGruposDocumento().stream().anyMatch(GrupoDocumento::getSequenciaPorExercicio)) {
            return sequenceGeneratorRepository.getNextVal(String.format("S05documentoGrupo_%d_%d_%d", documento.getEntidade(), documento.getExercicio(), menorGrupoDocumentoId));
        }
        return sequenceGeneratorRepository.getNextVal(String.format("S05documentoGrupo_%d_%d", documento.getEntidade(), menorGrupoDocumentoId));
    }

    /**
     * Builds the defaults for a new-document form. It resolves the person from the contribuinte or
     * the cadastro, then fills name and document from the person registry or from the requester
     * fields. It lists the active finalidades and preselects the first, and it preloads certidão
     * items from the property or from a project.
     */
    public DocumentoGenericoDTO getInitialValues(@Valid DocumentoSearchInitialValuesDTO documentoSearchInitialValuesDTO, TipoDocumentoEnum tipoDocumentoEnum) {
        Boolean isPorContribuinte = documentoSearchInitialValuesDTO.getTipoFiltro().isPorContribuinte();
        // A missing tipoAtendimento counts as neither presencial nor telefone, so the registry
        // branch below is taken.
        Boolean isAtendimentoPresencial = documentoSearchInitialValuesDTO.getTipoAtendimento() != null ?
                documentoSearchInitialValuesDTO.getTipoAtendimento().isPresencial() : false;
        Boolean isAtendimentoTelefone = documentoSearchInitialValuesDTO.getTipoAtendimento() != null ?
                documentoSearchInitialValuesDTO.getTipoAtendimento().isTelefone() : false;
        DocumentoGenericoDTO valoresIniciais = new DocumentoGenericoDTO();
        // By contribuinte, the request's contribuinte id is used directly. Otherwise the person is
        // read from the cadastro identified by idCadastro.
        valoresIniciais.setCodigoPessoa(isPorContribuinte ? getContribuinteFromRequest(documentoSearchInitialValuesDTO) : getPessoaFromRequest(documentoSearchInitialValuesDTO));
        if (documentoSearchInitialValuesDTO.getIdCadastro() != null) {
            valoresIniciais.setIdCadastro(documentoSearchInitialValuesDTO.getIdCadastro());
        }
        // Outside presencial or telefone service the person's registry data is used. If
        // pessoaService returns null, the name fields stay unset.
        if (!isAtendimentoPresencial && !isAtendimentoTelefone) {
            Optional.ofNullable(pessoaService.findOne(valoresIniciais.getCodigoPessoa())).ifPresent(
                    pessoa -> {
                        valoresIniciais.setPessoaNome(pessoa.getNome());
                        valoresIniciais.setPessoaCpfCnpj(pessoa.getCnpjCpf());
                        valoresIniciais.setTipoPessoa(pessoa.getTipoPessoa());
                        valoresIniciais.setPessoaCadastro(PessoaDTO.builder()
                                .nome(pessoa.getNome())
                                .cnpjCpf(pessoa.getCnpjCpf())
                                .tipoPessoa(pessoa.getTipoPessoa().getValue())
                                .build());
                    }
            );
        } else {
            valoresIniciais.setPessoaNome(documentoSearchInitialValuesDTO.getNomeRequerente());
            valoresIniciais.setPessoaCpfCnpj(documentoSearchInitialValuesDTO.getCpfCnpjRequerente());
            // The requester's tipo is derived only from the length of the CPF/CNPJ string; see
            // getTipoPessoaByCpfCnpj.
            valoresIniciais.setTipoPessoa(getTipoPessoaByCpfCnpj(documentoSearchInitialValuesDTO.getCpfCnpjRequerente()));
            valoresIniciais.setPessoaCadastro(PessoaDTO.builder()
                    .nome(documentoSearchInitialValuesDTO.getNomeRequerente())
                    .cnpjCpf(documentoSearchInitialValuesDTO.getCpfCnpjRequerente())
                    .tipoPessoa(valoresIniciais.getTipoPessoa().getValue())
                    .build());
        }
        valoresIniciais.setFinalidadesDisponiveis(getFinalidadesAtivasOrdenadas(tipoDocumentoEnum.getValue(), null));
        // Preselects the first finalidade in the list order, or null when the type has none
        // active.
        valoresIniciais.setIdFinalidade(valoresIniciais.getFinalidadesDisponiveis().stream().map(DocumentoFinalidadeDTO::getId).findFirst().orElse(null));
        
        // Property items are loaded only for IPTU-lançamento and construction certidões requested
        // on an imobiliário cadastro. They use the idCadastro copied above.
        if ((TipoDocumentoEnum.CERTIDAO_LANCAMENTO_IPTU.equals(tipoDocumentoEnum)
                || TipoDocumentoEnum.CERTIDAO_DE_CONSTRUCAO.equals(tipoDocumentoEnum))
                && Objects.nonNull(documentoSearchInitialValuesDTO.getTipoCadastro()) && TipoCadastro.IMOBILIARIO.equals(TipoCadastro.fromValue(documentoSearchInitialValuesDTO.getTipoCadastro()))) {
            valoresIniciais.setDocumentoCertidaoItens(cadastroImobiliarioService.loadItensDocumentoCertidao(valoresIniciais.getIdCadastro()));
        }

        // Runs after the property block, so when both conditions hold the project items replace
        // the property items.
        if (TipoDocumentoEnum.isTipoDocumentoItemProjeto(tipoDocumentoEnum)
                && Objects.nonNull(documentoSearchInitialValuesDTO.getNumeroProjeto())
                && Objects.nonNull(documentoSearchInitialValuesDTO.getExercicioProjeto())) {
            valoresIniciais.setDocumentoCertidaoItens(
                    projetoItemService.loadItensDocumentoCertidao(
                            documentoSearchInitialValuesDTO.getNumeroProjeto(), documentoSearchInitialValuesDTO.getExercicioProjeto()));
        }

        return valoresIniciais;
    }

    private Long getContribuinteFromRequest(DocumentoSearchInitialValuesDTO documentoSearchInitialValuesDTO) {
        return documentoSearchInitialValuesDTO.getContribuinte().getId();
    }

    /**
     * Throws EloValidationException naming the id when the cadastro does not exist; otherwise
     * returns the id of its linked person.
     */
    private Long getPessoaFromRequest(DocumentoSearchInitialValuesDTO documentoSearchInitialValuesDTO) {
        return cadastroGeralRepository.findById(documentoSearchInitialValuesDTO.getIdCadastro()).orElseThrow(() -> new EloValidationException(
                String.format("Cadastro Geral %d não encontrado", documentoSearchInitialValuesDTO.getIdCadastro())
        )).getPessoa().getId();
    }

    /**
     * Entidade always comes from the context. A null exercicio falls back to the current one, and
     * the service's order is kept in the mapped list.
     */
    public List<DocumentoFinalidadeDTO> getFinalidadesAtivasOrdenadas(Long tipoDocumento, Long exercicioDocumento) {
        var entidade = contextService.getEntidadePrincipal();
        var exercicio = Optional.ofNullable(exercicioDocumento).orElseGet(contextService::getExercicioAtual);

        return documentoFinalidadeService.getListDTO(entidade, exercicio, tipoDocumento)
                .stream()
                .map(DocumentoFinalidadeTributosDTO::from)
                .collect(Collectors.toList());
    }

    /**
     * Decided by trimmed length alone: more than 11 characters gives JURIDICA. For example,
     * "12345678901" (11) gives FISICA and "12345678000190" (14) gives JURIDICA.
     */
    public TipoPessoa getTipoPessoaByCpfCnpj(String cpfCnpj) {
        if (cpfCnpj.trim().length() > 11) {
            return TipoPessoa.JURIDICA;
        }
        return TipoPessoa.FISICA;
    }

    /**
     * Generation with confirmarDebitoPendente set to false.
     */
    public DocumentoDTO gerar(@Valid DocumentoGenericoDTO documentoGenericoDTO, TipoDocumentoEnum tipoDocumento) {
        return gerar(documentoGenericoDTO, tipoDocumento, false);
    }

    /**
     * Builds the generation request, then has GeraDocumentoService create and validate the entity.
     * It copies the subtype, assigns the number, rebuilds responsáveis and saves with a null
     * authentication. The number must come before the responsáveis because their composite key
     * contains it.
     */
    public DocumentoDTO gerar(@Valid DocumentoGenericoDTO documentoGenericoDTO, TipoDocumentoEnum tipoDocumento, boolean confirmarDebitoPendente) {
        log.debug("Gerando documento para o tipo {}", tipoDocumento);
        GeracaoDocumentoDTO geracaoDocumentoDTO = getGeracaoDocumentoDTO(documentoGenericoDTO, tipoDocumento);
        geracaoDocumentoDTO.setConfirmarDebitoPendente(confirmarDebitoPendente);
        Documento documento = geraDocumentoService.getDocumentoAndValida(geracaoDocumentoDTO);
        documento.setSubTipo(documentoGenericoDTO.getSubTipo());
        // Because the number is set here, the null check in beforeInsert does not draw a second
        // value.
        documento.setDocumento(geraCodigoDocumento(documento));
        createAndfillDocumentoResponsaveis(documento);
        Documento documentoGerado = save(documento, null);
        log.debug("Documento gerado com código {}.", documentoGerado.getId());
        return DocumentoDTO.from(documentoGerado);
    }

    /**
     * Only when the new document asks for it. The latest earlier document with the same cadastro,
     * cadastro type, document type and person is found, ordered by exercicio and then number, both
     * descending. If it has no validity date, it gets the new document's emission date. No
     * explicit save is made.
     */
    private void encerraDocumentoAnteriorSeNecessario(Documento documento) {
        if (!documento.deveEncerrarDocumentoAnterior()) {
            return;
        }
        documentoRepository.findTopByCadastroGeralAndTipoCadastroAndTipoDocumentoAndPessoaOrderByExercicioDescDocumentoDesc(
                        documento.getCadastroGeral(),
                        documento.getTipoCadastro(),
                        documento.getTipoDocumento(),
                        documento.getPessoa()
                )
                .filter(docAnterior -> docAnterior.getDataValidade() == null)
                .ifPresent(docAnterior -> docAnterior.setDataValidade(documento.getDataEmissao()));
    }

    /**
     * Two paths. By cadastro, the cadastro id is required and must exist. Otherwise a person is
     * looked up only when codigoPessoa is given, and null is passed on when it is not.
     */
    private GeracaoDocumentoDTO getGeracaoDocumentoDTO(@Valid DocumentoGenericoDTO documentoGenericoDTO,
                                                       TipoDocumentoEnum tipoDocumento) {
        if (documentoGenericoDTO.getPorCadastro()) {
            if (Objects.isNull(documentoGenericoDTO.getIdCadastro())) {
                throw new EloValidationException("Cadastro Geral é obrigatório");
            }
            CadastroGeral cadastroGeral = cadastroGeralRepository
                    .findById(documentoGenericoDTO.getIdCadastro())
                    .orElseThrow(() -> {
                        throw new EloValidationException(
                                String.format("Cadastro Geral %d não encontrado", documentoGenericoDTO.getIdCadastro())
                        );
                    });
            return GeracaoDocumentoDTO.from(documentoGenericoDTO, cadastroGeral, tipoDocumento);
        } else {
            Pessoa pessoa = null;
            if (documentoGenericoDTO.getCodigoPessoa() != null) {
                pessoa = pessoaService.findById(documentoGenericoDTO.getCodigoPessoa())
                        .orElseThrow(() -> {
                            throw new EloValidationException(
                                    String.format("Pessoa %d não encontrada", documentoGenericoDTO.getCodigoPessoa())
                            );
                        });
            }
            return GeracaoDocumentoDTO.from(documentoGenericoDTO, pessoa, tipoDocumento);
        }
    }

    public Boolean existsDocumentoCDA(Long numero, Long exercicio) {
        return documentoRepository.existsDocumentoCDAByNumeroAndExercicio(numero, exercicio);
    }

    public Documento findDocumentoByEntidadeAndExercicioAndTipoDocumentoAndDocumento(Long entidade, Long exercicio, Long tipoDocumento, Long documento) {
        return documentoRepository.findByEntidadeTributacaoEntidadeIdAndEntidadeTributacaoExercicioAndTipoDocumentoAndDocumento(entidade, exercicio, tipoDocumento, documento);
    }

    public void removeDividaAtivaPeticao(Long id) {
        documentoRepository.removeDividaAtivaPeticao(id);
    }

    /**
     * A layout-specific rendering is requested when a report selection is given and asks for its
     * selected layout. Otherwise the document's default rendering is used.
     */
    public String fetchDocumento(DocumentoDTO documento, RelatorioImpressaoDTO relatorio) {
        if (Objects.nonNull(relatorio) && relatorio.imprimePorLayoutSelecionado()) {
            return aisePdfService.fetchDocumentoPorRelatorio(documento.getDocumento(), documento.getTipoDocumento(), documento.getExercicio(), relatorio.getRelatorio(), relatorio.getTipoRelatorio());
        }

        return aisePdfService.fetchDocumento(documento.getDocumento(), documento.getTipoDocumento(), documento.getExercicio());
    }

    /**
     * Resolves the print URL first. When the type stores PDFs and the document has no stored file
     * yet, or was edited, the PDF is downloaded from that URL and stored. If the legacy path
     * inside getUrlImpressao already stored a file, its id is set and this step is skipped for an
     * unedited document.
     */
    public ImpressaoDTO imprimirDocumento(Long id, RelatorioImpressaoDTO relatorioImpressao, Boolean isEditado) throws IOException {
        log.info("Iniciando processo de impressão do documento id: {}, com relatorio: {}", id, relatorioImpressao);
        Documento documento = findOne(id);
        String urlImpressao = getUrlImpressao(documento, relatorioImpressao, isEditado);
        if (Boolean.TRUE.equals(documento.getDocumentoTipo().getArmazenarComoPdf())
                && (documento.getIdArquivoUnico() == null || isEditado)) {
            savePdfAsArquivoUnico(documento, pdfFetchService.fetchPdfFromUrl(urlImpressao));
        }
        return ImpressaoDTO.from(documento.getId(), urlImpressao, documento.getDataEmissao(), documento.getCodigoValidacao(), documento.getEntidade(), documento.getExercicio(), documento.getTipoDocumento(), documento.getDocumento());
    }
    
    
    /**
     * Three cases. A stored PDF on a storing type with no edit returns a signed download URL for
     * that file. No stored file goes to the legacy lookup. Anything else, such as an edited
     * document that already has a file, gets a fresh rendering.
     */
    public String getUrlImpressao(Documento documento, RelatorioImpressaoDTO relatorioImpressao, Boolean isEditado) {
        if (Boolean.TRUE.equals(documento.getDocumentoTipo().getArmazenarComoPdf())
                && documento.getIdArquivoUnico() != null
                && !isEditado) {
            ArquivoDTO arquivoDTO = getArquivoStorageDto(documento);
            var arquivoUrl = arquivoStorageFeignClient.getUrlDownload(arquivoDTO.getFullPath(), arquivoDTO.getNome());
            return arquivoUrl.getUrlAssinada();
        }
        if (Objects.isNull(documento.getIdArquivoUnico())) {
            return resolveUrlLegado(documento, relatorioImpressao);
        }
        return newImpressaoDocumentoAise(documento, relatorioImpressao);
    }

    /**
     * Reloads the document by id as a DTO and asks fetchDocumento for the default or
     * layout-specific URL.
     */
    private String newImpressaoDocumentoAise(Documento documento, RelatorioImpressaoDTO relatorioImpressao) {
        DocumentoDTO documentoDTO = findDocumentoById(documento.getId());
        return fetchDocumento(documentoDTO, relatorioImpressao);
    }

    /**
     * The first printed record whose bytes are present is migrated to storage. If none exists, or
     * its bytes are null, a fresh rendering is requested instead.
     */
    private String resolveUrlLegado(Documento documento, RelatorioImpressaoDTO relatorioImpressao) {
        return documentoImpressoRepository.findFirstByDocumentoId(documento.getId())
                .filter(impresso -> Objects.nonNull(impresso.getArquivo()))
                .map(impresso -> uploadLegadoToS3(documento, impresso.getArquivo()))
                .orElseGet(() -> newImpressaoDocumentoAise(documento, relatorioImpressao));
    }

    /**
     * Stores the legacy bytes as the document's file, which also saves the document, and returns a
     * signed URL for it. On any failure it logs the error and returns the relative API path built
     * from the id, e.g. "/api/documentos/42/impressao-legado".
     */
    private String uploadLegadoToS3(Documento documento, byte[] arquivo) {
        try {
            savePdfAsArquivoUnico(documento, arquivo);
            ArquivoDTO arquivoDTO = getArquivoStorageDto(documento);
            var url = arquivoStorageFeignClient.getUrlDownload(arquivoDTO.getFullPath(), arquivoDTO.getNome());
            return url.getUrlAssinada();
        } catch (Exception e) {
            log.error("Erro ao migrar PDF legado para S3 para o documento id {}", documento.getId(), e);
            return String.format("/api/documentos/%d/impressao-legado", documento.getId());
        }
    }

    /**
     * Bytes of the first printed record for the document, or empty when there is none. The array
     * itself may be null inside a present Optional.
     */
    public Optional<byte[]> getArquivoLegado(Long id) {
        return documentoImpressoRepository.findFirstByDocumentoId(id)
                .map(DocumentoImpresso::getArquivo);
    }
    
    public ArquivoDTO getArquivoStorageDto(Documento documento) {
        return arquivoStorageFeignClient.findOne(documento.getIdArquivoUnico());
    }

    /**
     * Both the type's store-as-PDF flag and a stored file id are required. Each missing one is
     * logged and rejected with EloValidationException before any remote call.
     */
    public ArquivoDTO findArquivoS3(Long id) {
        Documento documento = findOne(id);
        if (!Boolean.TRUE.equals(documento.getDocumentoTipo().getArmazenarComoPdf())) {
            log.info("Certifique que o tipo de documento tenha a opção de armazenar documento ativa!");
            throw new EloValidationException("Tipo de Documento não configurado para assinar documento!");
        }
        if (documento.getIdArquivoUnico() == null) {
            log.info("Certifique que o documento tenha sido gerado com a opção de armazenar documento ativa");
            throw new EloValidationException("Documento não possui a arquivo salvo!");
        }
        return getArquivoStorageDto(documento);
    }

    /**
     * Requires the signature parameter. If the document has no signed name yet, the signed copy is
     * looked up by path in the current tenant. When found, the part after the last '/' is saved,
     * e.g. "docs/x/documento_10.pdf_signed" becomes "documento_10.pdf_signed". The result is true
     * whenever a name is set, including one set earlier.
     */
    public boolean updateDocumentoWithUrlDocumentoSigned(Long id) {
        validarAssinaturaDigitalCdaHabilitada();
        Documento documento = findOne(id);
        if (Objects.isNull(documento.getUrlArquivoAssinado()) || documento.getUrlArquivoAssinado().isEmpty()) {
            var idArquivoS3Signed = getFullPathArquivoAssinado(documento);
            var arquivoFindRequest = ArquivoFindRequest.create(
                    br.com.ralronex.arquivos.domain.support.Tenant.create(TenantContextHolder.getCurrentTenantId()),
                    idArquivoS3Signed
            );

            var arquivoAssinado = arquivoClient.buscarArquivo(arquivoFindRequest);
            if (arquivoAssinado.isPresent()) {
                // only whether it exists counts: the content the lookup opened is closed unread
                org.apache.commons.io.IOUtils.closeQuietly(arquivoAssinado.get().getContent());
                // With no '/' in the path, lastIndexOf returns -1 and substring(0) keeps the whole
                // path.
                int lastSlashIndex = idArquivoS3Signed.lastIndexOf('/');
                String everythingAfterTheFinalSlash = idArquivoS3Signed.substring(lastSlashIndex + 1);
                documento.setUrlArquivoAssinado(everythingAfterTheFinalSlash);
                documentoRepository.save(documento);
            }
        }
        return Objects.nonNull(documento.getUrlArquivoAssinado()) && !documento.getUrlArquivoAssinado().isEmpty();
    }


    /**
     * The parameter is checked once up front and again inside each per-id call. Ids are returned
     * in input order when their signed copy is recorded. An exception for one id propagates and
     * ends the loop.
     */
    public List<Long> updateDocumentosWithUrlDocumentoSigned(List<Long> ids) {
        validarAssinaturaDigitalCdaHabilitada();
        List<Long> assinados = new ArrayList<>();
        for ( var id : ids ) {
            if ( updateDocumentoWithUrlDocumentoSigned(id) ) {
                assinados.add(id);
            }
        }
        return assinados;
    }

    /**
     * Uploads the bytes, records the returned id on the document and saves it through this
     * service's save with a null authentication.
     */
    public void savePdfAsArquivoUnico(Documento documento, byte[] pdfBytes) {
        ArquivoUnicoSalvarDTO arquivoUnicoSalvarDTO = buildSalvarArquivoUnico(pdfBytes, documento);
        Long idArquivoUnico = arquivoUnicoService.salvarPDF(arquivoUnicoSalvarDTO);
        documento.setIdArquivoUnico(idArquivoUnico);
        save(documento, null);
    }

    /**
     * The file goes to directory "/documentos" as type OUTROS, named after the document id; id 42
     * gives "documento_42.pdf".
     */
    public ArquivoUnicoSalvarDTO buildSalvarArquivoUnico(byte[] pdfBytes, Documento documento) {
        ArquivoUnicoSalvarDTO arquivoUnicoSalvarDTO = new ArquivoUnicoSalvarDTO();
        arquivoUnicoSalvarDTO.setContent(pdfBytes);
        arquivoUnicoSalvarDTO.setTipoArquivo(TipoArquivoEnum.OUTROS);
        arquivoUnicoSalvarDTO.setDiretorio("/documentos");
        arquivoUnicoSalvarDTO.setFileName("documento_" + documento.getId() + ".pdf");
        return arquivoUnicoSalvarDTO;
    }

    public Documento findCdaEmAbertoByDebito (Long entidade, Long exercicioDebito, Long tipoCadastro, Long cadastroGeral, Long divida, Long subDivida) {
        return documentoRepository.findCdaEmAbertoByDebito(entidade, exercicioDebito, tipoCadastro, cadastroGeral, divida, subDivida);
    }

    public List<Documento> findPeticoesByCertidaoDividaAtiva(Documento cda) {
        return documentoRepository.findPeticoesByCertidaoDividaAtiva(cda);
    }

    /**
     * The given name is placed under "oxy_tributos/documentos/" in the current tenant. A signed
     * GET URL is requested from the client returned by getArquivoClientMinio.
     */
    public String printUrlSignedDocumentoPdf(String urlDownloadS3) {
        var arquivoDownloadRequest = ArquivoDownloadRequest.create(br.com.ralronex.arquivos.domain.support.Tenant.create(TenantContextHolder.getCurrentTenantId()), "oxy_tributos/documentos/" + urlDownloadS3);
        return resolversHandler.getArquivoClientMinio().gerarUrlParaGet(arquivoDownloadRequest).getUrlAssinada();
    }

    /**
     * The stored signed name only serves as a presence check here. The download path is rebuilt
     * from the stored file's path via getFullPathArquivoAssinado.
     */
    public String getUrlDownloadArquivoAssinado(Long id) {
        validarAssinaturaDigitalCdaHabilitada();
        Documento documento = findOne(id);
        if (Objects.isNull(documento.getUrlArquivoAssinado()) || documento.getUrlArquivoAssinado().isEmpty()) {
            throw new EloValidationException("Documento não possui arquivo assinado!");
        }
        var pathAssinado = getFullPathArquivoAssinado(documento);
        var arquivoDownloadRequest = ArquivoDownloadRequest.create(
                br.com.ralronex.arquivos.domain.support.Tenant.create(TenantContextHolder.getCurrentTenantId()), pathAssinado
        );
        return resolversHandler.getArquivoClientMinio().gerarUrlParaGet(arquivoDownloadRequest).getUrlAssinada();
    }

    /**
     * Each call makes a remote lookup of the stored file by idArquivoUnico, then appends "_signed"
     * to its full path.
     */
    public String getFullPathArquivoAssinado(Documento documento) {
        return getArquivoStorageDto(documento)
                .getFullPath()
                .concat("_signed");
    }

    /**
     * A null parameter value counts as disabled, because only Boolean.TRUE passes.
     */
    public boolean isAssinaturaDigitalCdaHabilitada() {
        return Boolean.TRUE.equals(parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.UTILIZA_ASSINATURA_DIGITAL_CDA));
    }

    private void validarAssinaturaDigitalCdaHabilitada() {
        if (!isAssinaturaDigitalCdaHabilitada()) {
            throw new EloValidationException(MSG_ASSINATURA_DIGITAL_CDA_DESABILITADA);
        }
    }

    /**
     * Does nothing when the feature is off or no signed name is recorded. Otherwise it tries to
     * delete the remote signed copy, where a failure is only logged, then clears the name and
     * saves.
     */
    public void invalidarAssinatura(Documento documento) {
        if (!isAssinaturaDigitalCdaHabilitada()) {
            return;
        }
        if (Objects.isNull(documento.getUrlArquivoAssinado()) || documento.getUrlArquivoAssinado().isEmpty()) {
            return;
        }
        log.info("Invalidando a assinatura do documento {}: o conteúdo foi alterado.", documento.getId());
        removerArquivoAssinado(documento);
        documento.setUrlArquivoAssinado(null);
        documentoRepository.save(documento);
    }

    public void invalidarAssinatura(Long idDocumento) {
        invalidarAssinatura(findOne(idDocumento));
    }

    /**
     * Does nothing without a stored file. Otherwise it deletes the remote file on a best-effort
     * basis and always clears and saves the id.
     */
    public void invalidarArquivoUnico(Documento documento) {
        if (Objects.isNull(documento.getIdArquivoUnico())) {
            return;
        }
        removerArquivoUnico(documento);
        documento.setIdArquivoUnico(null);
        documentoRepository.save(documento);
    }

    private void removerArquivoUnico(Documento documento) {
        try {
            arquivoStorageFeignClient.delete(documento.getIdArquivoUnico());
        } catch (Exception e) {
            log.warn("Falha ao remover o PDF salvo do documento {}: {}. O id_arquivo_unico foi limpo mesmo assim.", documento.getId(), e.getMessage());
        }
    }

    /**
     * Order matters: the signed copy's path is derived from idArquivoUnico, which
     * invalidarArquivoUnico clears. Reversing the calls would leave the signed copy's path
     * impossible to compute.
     */
    public void invalidarDocumentoGerado(Documento documento) {
        invalidarAssinatura(documento);
        invalidarArquivoUnico(documento);
    }

    public void invalidarDocumentoGerado(Long idDocumento) {
        invalidarDocumentoGerado(findOne(idDocumento));
    }

    /**
     * Without a stored file id the "_signed" path cannot be built, so nothing is removed.
     */
    private void removerArquivoAssinado(Documento documento) {
        if (Objects.isNull(documento.getIdArquivoUnico())) {
            return;
        }
        try {
            var tenant = br.com.ralronex.arquivos.domain.support.Tenant.create(TenantContextHolder.getCurrentTenantId());
            var fullPath = getFullPathArquivoAssinado(documento);
            arquivoClient.removerArquivo(ArquivoRemocaoRequest.create(tenant, fullPath));
        } catch (Exception e) {
            log.warn("Falha ao remover o arquivo assinado do documento {}: {}. A assinatura foi invalidada mesmo assim.", documento.getId(), e.getMessage());
        }
    }

    public Optional<Documento> findDocumentoByNumeroDocumentoExercicioTipo(Long numeroDocumento, Long exercicio) {
        return documentoRepository.findPeticaoByNumeroExercicio(numeroDocumento, exercicio);
    }

    /**
     * The default-identifier parameter is read once for the whole list and shared by every item.
     */
    public List<DocumentoCertidaoItemComplementarDTO> buildItensComplementares(List<DocumentoCertidaoItemDTO> itens) {
        var identificadorPadrao = parametroGeralService.getParamValueAsString(
                ParametroGeralEnum.IDENTIFICADOR_DOCUMENTO_ITEM_PADRAO, ModuloEnum.MODULO_TRIBUTARIO.getValue());
        return itens.stream()
                .map(item -> buildItemComplementar(item, identificadorPadrao))
                .collect(Collectors.toList());
    }

    /**
     * A default segment answer is resolved only when the identifier parameter is non-empty. Each
     * non-null id for construction type, segment type and use is loaded through its own service,
     * so one item can trigger up to four lookups.
     */
    private DocumentoCertidaoItemComplementarDTO buildItemComplementar(DocumentoCertidaoItemDTO documentoCertidaoItemDTO, String identificadorPadrao) {
        DocumentoCertidaoItemComplementarDTO dto = new DocumentoCertidaoItemComplementarDTO();
        if (!identificadorPadrao.isEmpty()) {
            dto.setIdRespostaSegmentoPadrao(documentoCertidaoItemDTO.getIdRespostaSegmentoPadrao());
            dto.setRespostaSegmentoPadrao(respostaService.getRespostaSegmentoByIdentificadorAndIdAlternativa(
                    identificadorPadrao, dto.getIdRespostaSegmentoPadrao())
            );
        }
        if (documentoCertidaoItemDTO.getIdTipoConstrucao() != null) {
            dto.setIdTipoConstrucao(documentoCertidaoItemDTO.getIdTipoConstrucao());
            dto.setTipoConstrucao(tipoConstrucaoService.findOne(dto.getIdTipoConstrucao()));
        }
        if (documentoCertidaoItemDTO.getIdTipoSegmento() != null) {
            dto.setIdTipoSegmento(documentoCertidaoItemDTO.getIdTipoSegmento());
            dto.setTipoSegmento(tipoSegmentoService.findOne(dto.getIdTipoSegmento()));
        }
        if (documentoCertidaoItemDTO.getIdUtilizacao() != null) {
            dto.setIdUtilizacao(documentoCertidaoItemDTO.getIdUtilizacao());
            dto.setUtilizacao(utilizacaoService.findOne(dto.getIdUtilizacao()));
        }
        return dto;
    }

    /**
     * Entidade comes from the context's main entity; only exercicio, type and number come from the
     * caller.
     */
    public Long existsByEntidadeAndExercicioAndTipoDocumentoAndDocumento(Long exercicio, Long tipoDocumento, Long documento) {
        return documentoRepository.existsByEntidadeAndExercicioAndTipoDocumentoAndDocumento(contextService.getEntidadePrincipal(), exercicio, tipoDocumento, documento);
    }

    /**
     * Fixed order for autocomplete results. It replaces any sort in the caller's Pageable, while
     * page number and size are kept.
     */
    private static final Sort AUTOCOMPLETE_SORT = Sort.by(
            Sort.Order.asc("exercicio"),
            Sort.Order.asc("documento"),
            Sort.Order.asc("tipoDocumento")
    );

    /**
     * A blank search returns an empty page without querying. Otherwise "number/exercicio" is
     * parsed: "15/1234" filters number 15 and exercicio 1234, "15" filters the number only, and
     * "15/12" ignores the short exercicio. Text with neither part numeric still queries, filtered
     * only by tiposDocumento.
     */
    public Page<DocumentoAutocompleteDTO> findDocumentosForAutocomplete(String search,
                                                                         List<Long> tiposDocumento,
                                                                         Pageable pageable) {
        if (StringUtils.isBlank(search)) {
            return Page.empty(pageable);
        }

        Long numeroDocumento = parseNumeroDocumento(search);
        Long exercicio = parseExercicio(search);

        Specification<Documento> spec = buildAutocompleteSpec(numeroDocumento, exercicio, tiposDocumento);

        Pageable sortedPageable = PageRequest.of(
                pageable.getPageNumber(),
                pageable.getPageSize(),
                AUTOCOMPLETE_SORT
        );

        return documentoRepository.findAll(spec, sortedPageable)
                .map(this::toAutocompleteDTO);
    }

    private Long parseNumeroDocumento(String search) {
        // The split limit of 2 splits only at the first '/'. "15/12/34" gives "15" here and
        // "12/34" to parseExercicio, which fails to parse it and yields null.
        String parte = search.contains("/") ? search.split("/", 2)[0] : search;
        return parseLongOrNull(parte.trim());
    }

    private Long parseExercicio(String search) {
        if (!search.contains("/")) {
            return null;
        }
        String[] parts = search.split("/", 2);
        String parteExercicio = parts.length > 1 ? parts[1].trim() : "";
        // At least four characters after trimming are needed before parsing, so "12" is ignored
        // while "1234" parses. Non-numeric text like "abcd" still becomes null.
        return parteExercicio.length() >= 4 ? parseLongOrNull(parteExercicio) : null;
    }

    private Specification<Documento> buildAutocompleteSpec(Long numeroDocumento,
                                                            Long exercicio,
                                                            List<Long> tiposDocumento) {
        return (root, query, cb) -> {
            var predicates = new ArrayList<Predicate>();

            // A null or empty list applies no type filter. Each null criterion is skipped, and
            // cb.and with no predicates matches every row.
            if (tiposDocumento != null && !tiposDocumento.isEmpty()) {
                predicates.add(root.get("tipoDocumento").in(tiposDocumento));
            }
            if (numeroDocumento != null) {
                predicates.add(cb.equal(root.get("documento"), numeroDocumento));
            }
            if (exercicio != null) {
                predicates.add(cb.equal(root.get("exercicio"), exercicio));
            }

            return cb.and(predicates.toArray(Predicate[]::new));
        };
    }

    private DocumentoAutocompleteDTO toAutocompleteDTO(Documento documento) {
        // A document without a type gets an empty description rather than null.
        String descricao = Optional.ofNullable(documento.getDocumentoTipo())
                .map(DocumentoTipo::getDescricao)
                .orElse("");
        return new DocumentoAutocompleteDTO(
                documento.getId(),
                documento.getDocumento(),
                documento.getExercicio(),
                documento.getTipoDocumento(),
                descricao
        );
    }

    /**
     * Returns null for any text that Long.parseLong rejects, including "", "12a" and values beyond
     * the long range.
     */
    private Long parseLongOrNull(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Maps a stored document into the same editable DTO shape that getInitialValues fills.
     * Finalidades are listed for the document's own exercicio. Header and footer bytes are
     * converted back to text.
     */
    public DocumentoGenericoDTO findDocumentoCompletoById(Long id) {
        Documento documento = findDocumentoDomainById(id);
        DocumentoGenericoDTO dto = new DocumentoGenericoDTO();

        Optional.ofNullable(documento.getTipoCadastro())
                .map(TipoCadastro::getValue)
                .ifPresent(dto::setTipoCadastro);
        dto.setCadastroGeral(documento.getCodigoCadastroGeral());
        dto.setTipoDocumento(documento.getTipoDocumento());
        dto.setIdProcesso(documento.getIdProcesso());
        dto.setExercicioProcesso(documento.getExercicioProcesso());
        dto.setObservacao(documento.getObservacao());

        Optional.ofNullable(documento.getCadastroGeral())
                .map(CadastroGeral::getId)
                .ifPresent(dto::setIdCadastro);
        dto.setIdSequenciaItbi(documento.getIdSequenciaItbi());

        // Passes the document's exercicio so the list matches the year it was issued in, not the
        // current one.
        dto.setFinalidadesDisponiveis(getFinalidadesAtivasOrdenadas(documento.getTipoDocumento(), documento.getExercicio()));
        Optional.ofNullable(documento.getDocumentoFinalidade())
                .map(DocumentoFinalidade::getId)
                .ifPresent(dto::setIdFinalidade);

        dto.setSubTipo(documento.getSubTipo());
        dto.setUsuario(documento.getUsuario());
        dto.setWeb(documento.getWeb());
        dto.setCertidaoEspecial(documento.getCertidaoEspecial());
        dto.setProcessoSei(documento.getProcessoSei());
        dto.setCodigoPgd(documento.getCodigoPgd());
        dto.setDataEmissao(documento.getDataEmissao());
        dto.setDataValidade(documento.getDataValidade());
        dto.setNumeroPrimeiroAlvara(documento.getNumeroPrimeiroAlvara());
        dto.setAnoEmissaoAlvara(documento.getAnoEmissaoAlvara());
        dto.setDataPrimeiroAlvara(documento.getDataPrimeiroAlvara());
        dto.setCodigoPrancha(documento.getCodigoPrancha());
        dto.setAreaAcrescimoOrDecrescimo(documento.getAreaAcrescimoOrDecrescimo());
        
        fillPessoaDocumentoGenericoDTO(documento, dto);
        fillDadosProjetoDocumentoGenericoDTO(documento, dto);
        fillDocumentoCertidaoItens(documento, dto);
        
        dto.setCabecalho(FileUtils.bytesToText(documento.getCabecalho()));
        dto.setRodape(FileUtils.bytesToText(documento.getRodape()));
        
        return dto;
    }

    /**
     * Requester fields are always copied, even when null. The registry person's id and summary are
     * added only when a person is linked.
     */
    private void fillPessoaDocumentoGenericoDTO(Documento documento, DocumentoGenericoDTO dto) {
        dto.setPessoaNome(documento.getRequerente());
        dto.setPessoaCpfCnpj(documento.getCpfRequerente());
        dto.setTipoPessoa(documento.getTipoPessoaRequerente());

        Pessoa pessoa = documento.getPessoa();
        if (pessoa != null) {
            dto.setCodigoPessoa(pessoa.getId());
            dto.setPessoaCadastro(PessoaDTO.builder()
                    .nome(pessoa.getNome())
                    .cnpjCpf(pessoa.getCnpjCpf())
                    .tipoPessoa(pessoa.getTipoPessoa().getValue())
                    .build());
        }
    }
    
    /**
     * A FiltroProjetoDTO is always set, even when every project field is null, so callers never
     * see a null dadosProjeto.
     */
    private void fillDadosProjetoDocumentoGenericoDTO(Documento documento, DocumentoGenericoDTO dto) {
        FiltroProjetoDTO dadosProjeto = new FiltroProjetoDTO();
        dadosProjeto.setNumeroProjeto(documento.getNumeroProjeto());
        dadosProjeto.setExercicio(documento.getExercicioProjeto());
        Optional.ofNullable(documento.getTipoCadastro())
                .map(TipoCadastro::getValue)
                .ifPresent(dadosProjeto::setTipoCadastro);
        Optional.ofNullable(documento.getCadastroGeral())
                .ifPresent(cadastroGeral -> {
                    dadosProjeto.setCadastroGeral(cadastroGeral.getCadastroGeral());
                    dadosProjeto.setIdCadastro(cadastroGeral.getId());
                });
        dto.setDadosProjeto(dadosProjeto);
    }
    
    /**
     * A null item list becomes an empty one. Stream.toList returns an unmodifiable list.
     */
    private void fillDocumentoCertidaoItens(Documento documento, DocumentoGenericoDTO dto) {
        List<DocumentoCertidaoItemDTO> itensDTO = Optional.ofNullable(documento.getDocumentoCertidaoItems())
                .orElse(List.of())
                .stream()
                .map(this::buildDocumentoCertidaoItemDTO)
                .toList();
        dto.setDocumentoCertidaoItens(itensDTO);
    }

    public List<DocumentoCertidaoItemDTO> getDTODocumentoCertidaoItens(Documento documento) {
        return Optional.ofNullable(documento.getDocumentoCertidaoItems())
                .orElse(List.of())
                .stream()
                .map(this::buildDocumentoCertidaoItemDTO)
                .toList();
    }

    /**
     * Key fields are filled only when the item has an id; an unsaved item yields a DTO without
     * entidade, exercicio, type, number or sequence.
     */
    private DocumentoCertidaoItemDTO buildDocumentoCertidaoItemDTO(DocumentoCertidaoItem item) {
        DocumentoCertidaoItemDTO dto = new DocumentoCertidaoItemDTO();
        copyDocumentoCertidaoItemFields(item, dto);

        if (item.getId() != null) {
            dto.setEntidade(item.getId().getEntidade());
            dto.setExercicio(item.getId().getExercicio());
            dto.setTipoDocumento(item.getId().getTipoDocumento());
            dto.setDocumento(item.getId().getDocumento());
            dto.setSequencia(item.getId().getSequencia());
        }
        return dto;
    }

    /**
     * An id is built only when all five key parts are present. Otherwise it stays null, and
     * fillDocumentoCertidaoItens assigns one from the parent document and the item code when the
     * save hook runs.
     */
    private DocumentoCertidaoItem buildDocumentoCertidaoItem(DocumentoCertidaoItemDTO dto) {
        DocumentoCertidaoItem item = new DocumentoCertidaoItem();
        
        if (Objects.nonNull(dto.getEntidade()) && Objects.nonNull(dto.getExercicio()) && Objects.nonNull(dto.getTipoDocumento()) && Objects.nonNull(dto.getDocumento()) && Objects.nonNull(dto.getSequencia())) {
            item.setId(new DocumentoCertidaoItemId(
                    dto.getEntidade(),
                    dto.getExercicio(),
                    dto.getTipoDocumento(),
                    dto.getDocumento(),
                    dto.getSequencia()));
        }
        copyDocumentoCertidaoItemFields(dto, item);
        return item;
    }

    /**
     * Entity-to-DTO copy. Several names shift to id-style DTO fields: tipoConstrucao, utilizacao,
     * tipoSegmento and padrao. Key fields are handled by the caller. Keep this and the reverse
     * copy below in step when adding a field.
     */
    private void copyDocumentoCertidaoItemFields(DocumentoCertidaoItem origem, DocumentoCertidaoItemDTO destino) {
        destino.setArea(origem.getArea());
        destino.setIdTipoConstrucao(origem.getTipoConstrucao());
        destino.setDataAprovacao(origem.getDataAprovacao());
        destino.setAnoAlvara(origem.getAnoAlvara());
        destino.setAnoHabitese(origem.getAnoHabitese());
        destino.setRegular(origem.getRegular());
        destino.setExpedicao(origem.getExpedicao());
        destino.setNumeroAlvara(origem.getNumeroAlvara());
        destino.setNumeroHabitese(origem.getNumeroHabitese());
        destino.setIdUtilizacao(origem.getUtilizacao());
        destino.setAtualizado(origem.getAtualizado());
        destino.setAreaFiscalizada(origem.getAreaFiscalizada());
        destino.setIdTipoSegmento(origem.getTipoSegmento());
        destino.setSituacao(origem.getSituacao());
        destino.setSituacaoDesc(origem.getSituacaoDesc());
        destino.setDataHabitese(origem.getDataHabitese());
        destino.setAreaCoberta(origem.getAreaCoberta());
        destino.setAreaCobertaAprovada(origem.getAreaCobertaAprovada());
        destino.setAreaCobertaConcluida(origem.getAreaCobertaConcluida());
        destino.setAreaCobertaRenovar(origem.getAreaCobertaRenovar());
        destino.setAreaCobertaParcial(origem.getAreaCobertaParcial());
        destino.setAreaCobertaAcumulada(origem.getAreaCobertaAcumulada());
        destino.setAreaCobertaAConcluir(origem.getAreaCobertaAConcluir());
        destino.setAreaCobertaExistente(origem.getAreaCobertaExistente());
        destino.setAreaCobertaDemolida(origem.getAreaCobertaDemolida());
        destino.setAreaCobertaRemanescente(origem.getAreaCobertaRemanescente());
        destino.setAreaDescoberta(origem.getAreaDescoberta());
        destino.setAreaDescobertaAprovada(origem.getAreaDescobertaAprovada());
        destino.setAreaDescobertaConcluida(origem.getAreaDescobertaConcluida());
        destino.setAreaDescobertaRenovar(origem.getAreaDescobertaRenovar());
        destino.setAreaDescobertaParcial(origem.getAreaDescobertaParcial());
        destino.setAreaDescobertaAcumulada(origem.getAreaDescobertaAcumulada());
        destino.setAreaDescobertaAConcluir(origem.getAreaDescobertaAConcluir());
        destino.setAreaDescobertaExistente(origem.getAreaDescobertaExistente());
        destino.setAreaDescobertaDemolida(origem.getAreaDescobertaDemolida());
        destino.setAreaDescobertaRemanescente(origem.getAreaDescobertaRemanescente());
        destino.setCodigo(origem.getCodigo());
        destino.setIdRespostaSegmentoPadrao(origem.getPadrao());
        destino.setAnoConstrucao(origem.getAnoConstrucao());
    }

    /**
     * Exact reverse of the copy above, mapping the id-style DTO fields back to the entity fields;
     * composite key fields are handled in buildDocumentoCertidaoItem.
     */
    private void copyDocumentoCertidaoItemFields(DocumentoCertidaoItemDTO origem, DocumentoCertidaoItem destino) {
        destino.setArea(origem.getArea());
        destino.setTipoConstrucao(origem.getIdTipoConstrucao());
        destino.setDataAprovacao(origem.getDataAprovacao());
        destino.setAnoAlvara(origem.getAnoAlvara());
        destino.setAnoHabitese(origem.getAnoHabitese());
        destino.setRegular(origem.getRegular());
        destino.setExpedicao(origem.getExpedicao());
        destino.setNumeroAlvara(origem.getNumeroAlvara());
        destino.setNumeroHabitese(origem.getNumeroHabitese());
        destino.setUtilizacao(origem.getIdUtilizacao());
        destino.setAtualizado(origem.getAtualizado());
        destino.setAreaFiscalizada(origem.getAreaFiscalizada());
        destino.setTipoSegmento(origem.getIdTipoSegmento());
        destino.setSituacao(origem.getSituacao());
        destino.setSituacaoDesc(origem.getSituacaoDesc());
        destino.setDataHabitese(origem.getDataHabitese());
        destino.setAreaCoberta(origem.getAreaCoberta());
        destino.setAreaCobertaAprovada(origem.getAreaCobertaAprovada());
        destino.setAreaCobertaConcluida(origem.getAreaCobertaConcluida());
        destino.setAreaCobertaRenovar(origem.getAreaCobertaRenovar());
        destino.setAreaCobertaParcial(origem.getAreaCobertaParcial());
        destino.setAreaCobertaAcumulada(origem.getAreaCobertaAcumulada());
        destino.setAreaCobertaAConcluir(origem.getAreaCobertaAConcluir());
        destino.setAreaCobertaExistente(origem.getAreaCobertaExistente());
        destino.setAreaCobertaDemolida(origem.getAreaCobertaDemolida());
        destino.setAreaCobertaRemanescente(origem.getAreaCobertaRemanescente());
        destino.setAreaDescoberta(origem.getAreaDescoberta());
        destino.setAreaDescobertaAprovada(origem.getAreaDescobertaAprovada());
        destino.setAreaDescobertaConcluida(origem.getAreaDescobertaConcluida());
        destino.setAreaDescobertaRenovar(origem.getAreaDescobertaRenovar());
        destino.setAreaDescobertaParcial(origem.getAreaDescobertaParcial());
        destino.setAreaDescobertaAcumulada(origem.getAreaDescobertaAcumulada());
        destino.setAreaDescobertaAConcluir(origem.getAreaDescobertaAConcluir());
        destino.setAreaDescobertaExistente(origem.getAreaDescobertaExistente());
        destino.setAreaDescobertaDemolida(origem.getAreaDescobertaDemolida());
        destino.setAreaDescobertaRemanescente(origem.getAreaDescobertaRemanescente());
        destino.setCodigo(origem.getCodigo());
        destino.setPadrao(origem.getIdRespostaSegmentoPadrao());
        destino.setAnoConstrucao(origem.getAnoConstrucao());
    }

    /**
     * Validation uses the stored type, person and cadastro together with the new processo, project
     * and finalidade. Scalar fields are then overwritten from the DTO, responsáveis are rebuilt
     * and certidão items are replaced wholesale before one save.
     */
    public DocumentoDTO editar(Long id, @Valid DocumentoGenericoDTO dto) {
        Documento documentoExists = findDocumentoDomainById(id);

        geraDocumentoService.validateDocumento(documentoExists.getDocumentoTipo(),
                documentoExists.getPessoa(), documentoExists.getCadastroGeral(),
                dto.getIdProcesso(), dto.getDadosProjeto(), dto.getIdFinalidade());

        documentoExists.setTipoPessoaRequerente(dto.getTipoPessoa());
        documentoExists.setRequerente(dto.getPessoaNome());
        documentoExists.setCpfRequerente(dto.getPessoaCpfCnpj());

        documentoExists.setIdProcesso(dto.getIdProcesso());
        documentoExists.setExercicioProcesso(dto.getExercicioProcesso());
        documentoExists.setProcessoSei(dto.getProcessoSei());
        documentoExists.setDataEmissao(dto.getDataEmissao());
        documentoExists.setCodigoPgd(dto.getCodigoPgd());
        documentoExists.setCodigoPrancha(dto.getCodigoPrancha());
        documentoExists.setAreaAcrescimoOrDecrescimo(dto.getAreaAcrescimoOrDecrescimo());

        documentoExists.setNumeroPrimeiroAlvara(dto.getNumeroPrimeiroAlvara());
        documentoExists.setAnoEmissaoAlvara(dto.getAnoEmissaoAlvara());
        documentoExists.setDataPrimeiroAlvara(dto.getDataPrimeiroAlvara());
        documentoExists.setSubTipo(dto.getSubTipo());
        documentoExists.setCertidaoEspecial(dto.getCertidaoEspecial());
        documentoExists.setObservacao(dto.getObservacao());
        documentoExists.setSituacaoCadastral(dto.getSituacaoCadastral());
        documentoExists.alterarDataValidade(dto.getDataValidade());
        // Header and footer are written only when the document type has them; otherwise any value
        // in the DTO is ignored.
        if (Boolean.TRUE.equals(documentoExists.getDocumentoTipo().getPossuiCabecalho())) {
            documentoExists.setCabecalho(FileUtils.safeTextToBytes(dto.getCabecalho()));
        }
        if (Boolean.TRUE.equals(documentoExists.getDocumentoTipo().getPossuiRodape())) {
            documentoExists.setRodape(FileUtils.safeTextToBytes(dto.getRodape()));
        }
        Optional.ofNullable(dto.getDadosProjeto())
                .ifPresent(dadosProjeto -> {
                    documentoExists.setNumeroProjeto(dadosProjeto.getNumeroProjeto());
                    documentoExists.setExercicioProjeto(dadosProjeto.getExercicio());
                });

        // The finalidade changes only when an id is given and found; otherwise the current one is
        // kept.
        Optional.ofNullable(dto.getIdFinalidade())
                .flatMap(documentoFinalidadeService::findById)
                .ifPresent(documentoExists::setDocumentoFinalidade);
        createAndfillDocumentoResponsaveis(documentoExists);
        var documentoCertidaoItems = dto.getDocumentoCertidaoItens()
                .stream()
                .map(this::buildDocumentoCertidaoItem)
                .collect(Collectors.toList());
        // Items missing from the DTO are dropped. Items with a full key keep their id, and the
        // rest get new codes and keys in the save hook.
        documentoExists.getDocumentoCertidaoItems().clear();
        documentoExists.getDocumentoCertidaoItems().addAll(documentoCertidaoItems);
        Documento documentoSaved = save(documentoExists, null);
        return DocumentoDTO.from(documentoSaved);
    }

}
