/*
 * Handles certificates of active debt (CDA) stored as Documento records. It looks them up with
 * their items grouped by parcel, cancels them and renders, stores and downloads their PDF report
 * for single or batch digital signing. It also builds protests and makes bulk changes to the
 * judicial process number, items/parcels and legal basis. Changes to a document load it through
 * documentoService, set fields, call invalidarDocumentoGerado, save, and then record history. The
 * judicial process number is written with raw SQL through NamedParameterJdbcTemplate, in a
 * separate transaction wrapped by a logging runner.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.DebitoParcelaId;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.DocumentoItemDividaAtiva;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.TipoDocumentoEnum;
import br.com.ralronex.tributos.domain.documento.cda.FundamentoLegalCda;
import br.com.ralronex.tributos.domain.documento.cda.OrigemAtualizacaoItens;
import br.com.ralronex.tributos.domain.protesto.Protesto;
import br.com.ralronex.tributos.domain.protesto.ProtestoItem;
import br.com.ralronex.tributos.domain.relatorio.Relatorio;
import br.com.ralronex.tributos.dto.ArquivoUnicoSalvarDTO;
import br.com.ralronex.tributos.dto.CadastroImobiliarioLocalizacaoDTO;
import br.com.ralronex.tributos.dto.CertidaoDividaAtivaDTO;
import br.com.ralronex.tributos.dto.CertidaoDividaAtivaDebitoHonorarioDTO;
import br.com.ralronex.tributos.dto.DocumentoDTO;
import br.com.ralronex.tributos.dto.DocumentoItemPeticaoDTO;
import br.com.ralronex.tributos.dto.ImprimirRelatorioDTO;
import br.com.ralronex.tributos.dto.SubReportDTO;
import br.com.ralronex.tributos.dto.SubReportItemDTO;
import br.com.ralronex.tributos.dto.certidaodividaativa.AtualizaNumeroProcessoJudicialDTO;
import br.com.ralronex.tributos.dto.certidaodividaativa.ImpressaoExtratoCdaDTO;
import br.com.ralronex.tributos.dto.dividaativa.DividaAtivaBoletoDebitoDTO;
import br.com.ralronex.tributos.dto.documento.SituacaoDocumentoDTO;
import br.com.ralronex.tributos.dto.documento.cda.AssinaturaCdaLoteItemDTO;
import br.com.ralronex.tributos.dto.documento.cda.AtualizaItensParcelasDTO;
import br.com.ralronex.tributos.dto.documento.peticao.CdaGeracaoPeticaoDTO;
import br.com.ralronex.tributos.dto.documento.peticao.GeracaoLotePeticaoDTO;
import br.com.ralronex.tributos.enums.SituacaoProtesto;
import br.com.ralronex.tributos.exception.CadastroImobiliarioDTOException;
import br.com.ralronex.tributos.report.loader.CertidaoDividaAtivaParamLoader;
import br.com.ralronex.tributos.repository.CertidaoDividaAtivaDebitoHonorarioRepository;
import br.com.ralronex.tributos.repository.CertidaoDividaAtivaRepository;
import br.com.ralronex.tributos.repository.documento.cda.LoteCdaItemRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.documento.cda.AtualizaItensParcelasCdaHistoricoService;
import br.com.ralronex.tributos.service.documento.cda.GeraCertidaoDividaAtivaService;
import br.com.ralronex.tributos.service.honorarios.CertidaoDividaAtivaDebitoHistoricoService;
import br.com.ralronex.tributos.service.ws.AiseRelatorioService;
import br.com.ralronex.unico.client.domain.TipoArquivoEnum;
import br.com.ralronex.unico.client.dto.ArquivoDTO;

import com.google.common.collect.Sets;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import lombok.RequiredArgsConstructor;

import org.apache.commons.collections4.CollectionUtils;
import org.openl.util.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.http.HttpStatus;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.server.ResponseStatusException;

/**
 * Lombok's RequiredArgsConstructor builds one constructor over every final field below, so Spring
 * injects each one. Adding a final field adds a constructor parameter.
 */
@Service
@RequiredArgsConstructor
public class CertidaoDividaAtivaService {
    private final CadastroImobiliarioService cadastroImobiliarioService;
    private final CertidaoDividaAtivaRepository certidaoDividaAtivaRepository;
    private final CertidaoDividaAtivaParamLoader certidaoDividaAtivaParamLoader;
    private final DocumentoPeticaoService documentoPeticaoService;
    private final DocumentoService documentoService;
    private final ContextService contextService;
    private final AiseRelatorioService aiseRelatorioService;
    private final ArquivoUnicoService arquivoUnicoService;
    private final CertidaoDividaAtivaHistoricoService certidaoDividaAtivaHistoricoService;
    private final GeraCertidaoDividaAtivaService geraCertidaoDividaAtivaService;
    private final ProtestoService protestoService;
    private final DocumentoItemDividaAtivaService documentoItemDividaAtivaService;
    private final DebitoParcelaTributoService debitoParcelaTributoService;
    private final DebitoParcelaService debitoParcelaService;
    private final ParametroGeralService parametroGeralService;
    private final CertidaoDividaAtivaDebitoHistoricoService certidaoDividaAtivaDebitoHistoricoService;
    private final CertidaoDividaAtivaDebitoHonorarioRepository certidaoDividaAtivaDebitoHonorarioRepository;
    /**
     * Runs the two raw UPDATE statements for the judicial process number, bypassing the JPA
     * entities.
     */
    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;
    private final LogAtualizacaoNumeroProcessoJudicialService logAtualizacaoNumeroProcessoJudicialService;
    /**
     * Used only to build the Criteria query that turns an RSQL filter into CDA ids.
     */
    private final EntityManager entityManager;
    private final ImpressaoExtratoDebitoCdaService impressaoExtratoDebitoCdaService;
    private final AtualizaItensParcelasCdaHistoricoService atualizaItensParcelasCdaHistoricoService;
    private final LoteCdaItemRepository loteCdaItemRepository;

    /**
     * Throws 404 when the document is missing. For a property (imobiliário) registration it also
     * requires the matching property record, or throws CadastroImobiliarioDTOException with 404.
     * It then fills in the per-parcel grouping and the fee (honorários) history.
     */
    public DocumentoDTO findDocumentosDividaAtiva(Long id) {
        Documento documento = documentoService.findOne(id);
        if (Objects.isNull(documento)) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND, "Documento de dívida ativa não encontrado");
        }

        DocumentoDTO documentoDTO = DocumentoDTO.fromWithDocumentoItemDividaAtivas(documento);

        // The null check must come first because getTipoCadastro is read from the registration.
        // Non-property registrations skip the location lookup.
        if (Optional.ofNullable(documento.getCadastroGeral()).isPresent() && documento.getCadastroGeral().getTipoCadastro().isImobiliario()) {
            CadastroImobiliarioLocalizacaoDTO cadastroImobiliarioLocalizacaoDTO = Optional
                    .ofNullable(cadastroImobiliarioService.findByTipoCadastroAndCadastroGeral(
                            documento.getCadastroGeral().getTipoCadastro(), documento.getCadastroGeral().getCadastroGeral()))
                    .map(CadastroImobiliarioLocalizacaoDTO::from)
                    .orElseThrow(() -> new CadastroImobiliarioDTOException(HttpStatus.NOT_FOUND, "Cadastro Imobiliário não encontrado"));

            documentoDTO.setCadastroImobiliarioLocalizacaoDTO(cadastroImobiliarioLocalizacaoDTO);
        }

        // The grouping depends on the main entity taken from the request context.
        documentoDTO.setDocumentoDividaAtivaDTO(documentoDTO.agruparDocumentosDividaAtivaPorParcela(contextService.getEntidadePrincipal()));
        documentoDTO.setCertidaoDividaAtivaDebitoHonorarioDTO(getHistoricoHonorarios(documentoDTO.getId()));

        return documentoDTO;
    }

    public List<CertidaoDividaAtivaDebitoHonorarioDTO> getHistoricoHonorarios(Long idDocumento) {
        return certidaoDividaAtivaDebitoHistoricoService.getCdaDebitoHonorarioByDocumentoId(idDocumento);
    }

    public List<CertidaoDividaAtivaDTO> findByDebitoParcela(DebitoParcelaId parcelaId) {
        return certidaoDividaAtivaRepository.findByDebitoParcela(parcelaId);
    }

    /**
     * Cancellation is refused while any petition is linked. The message shows only the first
     * linked petition, even when there are several.
     */
    public DocumentoDTO cancelarCda(Long id, SituacaoDocumentoDTO cancelamentoDocumentoDTO) {
        List<DocumentoItemPeticaoDTO> peticao = documentoPeticaoService.findPeticoesVinculadasComCDA(id);
        if(!peticao.isEmpty()) {
            throw new EloValidationException(String.format("Já existe uma petição %d/%d vinculada com esta Certidão de dívida ativa %d/%d",
                    peticao.get(0).getDocumento(),
                    peticao.get(0).getExercicio(),
                    peticao.get(0).getDocumentoCertidao(),
                    peticao.get(0).getExercicioCertidao()
            ));
        }

        // Order matters: the document is cancelled first, then its open fee parcels, then the
        // history entry with the caller's observation.
        Documento documento = documentoService.cancelarDocumento(id, cancelamentoDocumentoDTO);
        cancelarDebitosDeHonorariosCda(documento.getId());
        certidaoDividaAtivaHistoricoService.salvaHistoricoOperacaoCancelamento(documento, cancelamentoDocumentoDTO.getObservacao());

        return DocumentoDTO.from(documento);
    }

    /**
     * A null repository result is treated as an empty list. Only debits with open parcels are
     * visited, and within them only parcels whose situation is open are cancelled, so paid or
     * already cancelled parcels are left as they are.
     */
    public void cancelarDebitosDeHonorariosCda(Long idDocumento) {
        Optional.ofNullable(certidaoDividaAtivaDebitoHonorarioRepository.findDebitoByDocumentoId(idDocumento))
                .orElse(Collections.emptyList())
                .stream()
                .filter(Debito::hasParcelasAbertas)
                .forEach(debito -> debito.getParcelas()
                        .stream()
                        .filter(debitoParcela -> debitoParcela.getSituacaoDebito().isAberto())
                        .forEach(debitoParcelaService::cancelarParcelaAberta));
    }

    /**
     * Throws 404 when the document is null or its document type has no report. The returned DTO is
     * a rendering request and does not contain the PDF.
     */
    public ImprimirRelatorioDTO buildImpressaoCDA(Documento documento) {
        if (Objects.isNull(documento)) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND, "Documento de dívida ativa não encontrado");
        }

        Relatorio relatorio = documento.getDocumentoTipo().getRelatorio();

        if (Objects.isNull(relatorio)) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND, "Relatório não encontrado");
        }

        // Example: exercicio 7, tipoDocumento 3, documento 15 gives "td.Exercicio = 7 and
        // td.TipoDocumento = 3 and td.Documento = 15".
        String filtro = String.format("td.Exercicio = %d and td.TipoDocumento = %d and td.Documento = %d",
                documento.getExercicio(), documento.getTipoDocumento(), documento.getDocumento());

        ImprimirRelatorioDTO dto = new ImprimirRelatorioDTO();
        dto.setRelatorio(relatorio.getId().getRelatorio());
        dto.setModulo(relatorio.getId().getModulo());
        dto.setTipoRelatorio(relatorio.getId().getTipoRelatorio());
        dto.setFiltro(filtro);
        dto.setListParametros(certidaoDividaAtivaParamLoader.load(documento.getExercicio()));
        dto.addVariavelAmbiente("TabelaCDADebito", "tribdocumentoitemdividaativa");
        // The same filter is exposed again prefixed with " and ", so the variable is a
        // continuation clause rather than a standalone condition.
        dto.addVariavelAmbiente("FiltroDocumento", " and " + dto.getFiltro());
        dto.setSubReports(createSubReportImprimirCDA(dto.getFiltro()));
        return dto;
    }

    // Salva o arquivo PDF da certidão de dívida ativa no unico e retorna o ArquivoDTO correspondente
    public ArquivoDTO saveArquivoUnico(Long id) {
        // Checked first so nothing is rendered or stored when the signing parameter is off.
        validarAssinaturaDigitalHabilitada();

        Documento documento = documentoService.findOne(id);
        // The new PDF is rendered before the previous signature is invalidated, so a rendering
        // failure leaves the existing signed file in place.
        ArquivoUnicoSalvarDTO arquivoUnicoSalvarDTO = buildSalvarArquivoUnicoCDA(documento);

        // Se a CDA já foi assinada, invalidar o pdf assinado anterior antes de gerar um novo
        documentoService.invalidarAssinatura(documento);

        // The stored file id is saved on the document. From then on printCertidaoDividaAtiva
        // downloads this stored PDF instead of rendering again.
        Long idArquivoUnico = arquivoUnicoService.salvarPDF(arquivoUnicoSalvarDTO);
        documento.setIdArquivoUnico(idArquivoUnico);
        documentoService.save(documento, null);

        return documentoService.getArquivoStorageDto(documento);
    }

    /**
     * A CDA counts as signed when urlArquivoSignado is non-null and non-empty. Each unsigned id is
     * rendered and stored through saveArquivoUnico, and paired with the stored file's full
     * original path. An empty list gives an empty result.
     */
    public List<AssinaturaCdaLoteItemDTO> prepararAssinaturaEmLote(List<Long> ids) {
        validarAssinaturaDigitalHabilitada();

        return ids.stream()
                .filter(id -> !isCdaAssinada(id)) // Não mandar para assinar CDAs que já foram assinadas
                .map(id -> new AssinaturaCdaLoteItemDTO(id, saveArquivoUnico(id).getFullPathOriginal()))
                .collect(Collectors.toList());
    }

    /**
     * The signing parameter is validated before the empty check, so a null or empty lot list still
     * fails when signing is disabled.
     */
    public List<AssinaturaCdaLoteItemDTO> prepararAssinaturaPorLotes(List<Long> idsLote) {
        validarAssinaturaDigitalHabilitada();

        if (idsLote == null || idsLote.isEmpty()) {
            return List.of();
        }

        // The repository is asked for unsigned documents only. prepararAssinaturaEmLote still
        // checks each document's signed URL again before storing.
        List<Long> idsDocumentos = loteCdaItemRepository.findIdsDocumentosNaoAssinadosByLoteIds(idsLote);

        return prepararAssinaturaEmLote(idsDocumentos);
    }

    private void validarAssinaturaDigitalHabilitada() {
        if (!documentoService.isAssinaturaDigitalCdaHabilitada()) {
            throw new EloValidationException("A assinatura digital da Certidão de Dívida Ativa não está habilitada nos parâmetros.");
        }
    }

    private boolean isCdaAssinada(Long id) {
        Documento documento = documentoService.findOne(id);
        String urlArquivoAssinado = documento.getUrlArquivoAssinado();
        return Objects.nonNull(urlArquivoAssinado) && !urlArquivoAssinado.isEmpty();
    }

    /**
     * Renders the report bytes immediately. Example: document id 42 is named
     * "certidao_divida_ativa_42.pdf" in directory "/cdas".
     */
    public ArquivoUnicoSalvarDTO buildSalvarArquivoUnicoCDA(Documento documento) {
        ImprimirRelatorioDTO imprimirRelatorioDTO = this.buildImpressaoCDA(documento);
        byte[] relatorio = aiseRelatorioService.imprimirRelatorioGenerico(imprimirRelatorioDTO);

        ArquivoUnicoSalvarDTO arquivoUnicoSalvarDTO = new ArquivoUnicoSalvarDTO();
        arquivoUnicoSalvarDTO.setContent(relatorio);
        arquivoUnicoSalvarDTO.setTipoArquivo(TipoArquivoEnum.CERTIDAO_DIVIDA_ATIVA);
        arquivoUnicoSalvarDTO.setDiretorio("/cdas");
        arquivoUnicoSalvarDTO.setFileName("certidao_divida_ativa_" + documento.getId() + ".pdf");

        return arquivoUnicoSalvarDTO;
    }

    /**
     * Three subreports use alias "a." instead of "td.". Example: "td.Documento = 15" becomes
     * "a.Documento = 15". The items are collected in a HashSet, so their order is not kept.
     */
    private SubReportDTO createSubReportImprimirCDA(String filtro) {
        SubReportDTO subReportDTO = new SubReportDTO();
        subReportDTO.setItems(Sets.newHashSet(
                new SubReportItemDTO("Debitos", filtro),
                new SubReportItemDTO("Sócios", filtro),
                new SubReportItemDTO("Proprietarios", filtro),
                new SubReportItemDTO("DevedorSolidario", filtro),
                new SubReportItemDTO("TotalDebitosCDA", filtro.replaceAll("td.", "a.")),
                new SubReportItemDTO("CertidaoDividaAtivaProprietarios", filtro),
                new SubReportItemDTO("VALOREXTENSO", filtro.replaceAll("td.", "a.")),
                new SubReportItemDTO("NaturezaFundamento", filtro.replaceAll("td.", "a."))
        ));

        return subReportDTO;
    }

    /**
     * Any search text is wrapped in parentheses and joined after the document-type restriction
     * with " and ". Example: search "documento==10" gives "tipoDocumento == <code> and
     * (documento==10)".
     */
    public Page<DocumentoDTO> getDocumentos(Optional<String> search, Pageable pageable) {
        // Every search is first limited to the CDA document type code. Caller filters can only
        // narrow this set.
        String searchFilter = String.format("tipoDocumento == %d", TipoDocumentoEnum.CERTIDAO_DIVIDA_ATIVA.getCodigo());
        if (search.isPresent()) {
            // The caller's text is wrapped in parentheses. An unbalanced text could close that
            // wrapper early and change how it combines with the type restriction, so it is
            // rejected.
            if (!RsqlUtils.isParentesesBalanceados(search.get())) {
                throw new EloValidationException("Filtro de pesquisa inválido.");
            }
            searchFilter = searchFilter.concat(" and (").concat(search.get()).concat(")");
        }

        return documentoService.getDocumentos(Optional.of(searchFilter), pageable);
    }

    /**
     * Results are limited to the main entity from the request context.
     */
    public List<CdaGeracaoPeticaoDTO> findCdaGeracaoPeticao(GeracaoLotePeticaoDTO geracaoLotePeticaoDTO) {
        return certidaoDividaAtivaRepository.findCdaGeracaoPeticao(geracaoLotePeticaoDTO, contextService.getEntidadePrincipal());
    }

    public byte[] printCertidaoDividaAtiva(Long id) {
        Documento documento = documentoService.findOne(id);
        return printCertidaoDividaAtiva(documento);
    }

    /**
     * Without a stored file the report is rendered live, and a null result from the renderer
     * becomes 400. With a stored file id the stored PDF is returned as saved, without
     * re-rendering.
     */
    public byte[] printCertidaoDividaAtiva(Documento documento) {
        if (Objects.isNull(documento.getIdArquivoUnico())) {
            ImprimirRelatorioDTO imprimirRelatorioDTO = this.buildImpressaoCDA(documento);
            byte[] arquivo = aiseRelatorioService.imprimirRelatorioGenerico(imprimirRelatorioDTO);

            if (Objects.isNull(arquivo)) {
                throw new ResponseStatusException(HttpStatus.BAD_REQUEST, "O relatório está inválido");
            }

            return arquivo;

        }
        return arquivoUnicoService.baixarPDF(documento.getIdArquivoUnico());
    }

    /**
     * The protest number comes from the current exercise in context and is set before saving.
     * After saving, the document's parcels are linked to the protest id.
     */
    public Protesto protestarCda(Long idCda) {

        Long exercicio = contextService.getExercicioAtual();
        Protesto protesto = createProtesto(idCda, exercicio);
        Long numeroProtesto = protestoService.findNextProtesto(exercicio);
        protesto.setProtesto(numeroProtesto);
        Protesto protestoSalvo = protestoService.save(protesto, null);
        debitoParcelaService.
                updateParcelaProtesto(protesto.getDocumento(), protesto.getId(), null);

        return protestoSalvo;
    }

    /**
     * invalidarDocumentoGerado is called before saving, as the other methods here do after
     * changing printed data. History records the new PAF number.
     */
    public Documento atualizarNumeroPaf(Long idDocumento, String numeroPaf) {

        Documento documento = documentoService.findOne(idDocumento);
        documento.setNumeroPaf(numeroPaf);
        documentoService.invalidarDocumentoGerado(documento);

        Documento documentoSalvo = documentoService.save(documento, null);
        certidaoDividaAtivaHistoricoService.salvaHistoricoInclusaoNumeroPaf(documentoSalvo, numeroPaf);

        return documentoSalvo;
    }

    /**
     * A document that already has a protest is rejected, and so are documents with boletos not yet
     * due when that block is enabled. The protest is only built here, not saved; protestarCda
     * saves it.
     */
    public Protesto createProtesto(Long idCda, Long exercicio) {
        Documento documento = documentoService.findOne(idCda);
        Optional<Protesto> protestoGerado = protestoService.findByDocumento(documento);
        if (protestoGerado.isPresent()) {
            throw new EloValidationException(String.format("CDA %d/%d com id %d já está protestado",
                    documento.getDocumento(), documento.getExercicio(), documento.getId()));
        }

        List<DocumentoItemDividaAtiva> documentoItemDividaAtivas = documentoItemDividaAtivaService.findByDocumentoId(documento.getId());

        validaSeTemBoletoVencido(documentoItemDividaAtivas);

        Long entidade = contextService.getEntidadePrincipal();

        Protesto protesto = Protesto.from(documento, exercicio, entidade, SecurityUtils.getUserAise());

        // Boolean.TRUE.equals treats a null parameter value as false. In that case the situation
        // set by Protesto.from is kept.
        if (Boolean.TRUE.equals(parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.CENPROTMS_HABILITADO))) {
            protesto.setSituacao(SituacaoProtesto.GERADO);
        }

        // An AtomicLong is used because the lambda cannot change a local long. Items get sequences
        // 1, 2, 3… in the order the repository returned them.
        AtomicLong sequencia = new AtomicLong();
        documentoItemDividaAtivas.forEach(cda -> {
            ProtestoItem protestoItem = ProtestoItem.from(protesto, cda, documento);
            protestoItem.getId().setSequencia(sequencia.incrementAndGet());
            protesto.getProtestoItems().add(protestoItem);
        });
        return protesto;
    }


    /**
     * Runs only when BLOQUEIA_PROTESTO_BOLETO_A_VENCER is on. For each item it looks up boletos of
     * the item's document that are not yet due as of today. The first item with any such boleto
     * aborts the whole protest.
     */
    private void validaSeTemBoletoVencido(List<DocumentoItemDividaAtiva> dividaAtivas) {
        boolean bloqueiaGeracaoProtesto = parametroGeralService
                .getParamValueAsBoolean(ParametroGeralEnum.BLOQUEIA_PROTESTO_BOLETO_A_VENCER);

        if (bloqueiaGeracaoProtesto) {
            dividaAtivas.forEach(cda -> {
                List<DividaAtivaBoletoDebitoDTO> boletosNaoVencido = debitoParcelaTributoService.findBoletosNaoVencidosDividaAtiva(
                        cda.getDocumento().getExercicio(),
                        cda.getDocumento().getEntidade(),
                        cda.getDocumento().getTipoDocumento(),
                        cda.getDocumento().getDocumento(),
                        LocalDate.now());

                if (CollectionUtils.isNotEmpty(boletosNaoVencido)) {
                    String erroBoletoNaoVencido = "Os seguintes boletos não estão vencidos: ";
                    // A LinkedHashSet drops repeated boletos but keeps lookup order. Example:
                    // boletos 100 and 101 of exercise 7 give "Os seguintes boletos não estão
                    // vencidos: 100/7,101/7".
                    Set<String> boletosNaoVencidos = new LinkedHashSet<>();
                    boletosNaoVencido.forEach(boleto ->
                            boletosNaoVencidos.add(boleto.getBloqueto().toString() + "/" + boleto.getExercicio().toString()));
                    erroBoletoNaoVencido += String.join(",", boletosNaoVencidos);

                    throw new EloValidationException(erroBoletoNaoVencido);
                }
            });
        }
    }

    /**
     * REQUIRES_NEW runs this in its own transaction, so it commits or rolls back independently of
     * any caller's transaction.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void atualizaNumeroProcessoJudicial(AtualizaNumeroProcessoJudicialDTO dto) {
        // In lot mode the identifier list is used exactly as sent. Otherwise it is resolved from
        // the filter or taken from the selection.
        if(!dto.isPorLote()) {
            applyIdentificadoresCDA(dto);
        }

        // Validation runs after resolution, so a filter that matches no CDA fails with the "no
        // selected item" message.
        validaParametrosParaAtualizacaoNumeroProcessoJudicial(dto);
        // The document update runs before the parcel update, both inside the logging runner. The
        // null return only satisfies the runner's value-returning callback.
        logAtualizacaoNumeroProcessoJudicialService.runWithLog(dto, () -> {
            atualizaNumeroProcessoJudicialCDA(dto);
            atualizaNumeroProcessoJudicialParcelas(dto);
            return null;
        });
    }

    /**
     * In filter mode the selection sent by the caller is replaced by the ids the RSQL filter
     * matches.
     */
    private void applyIdentificadoresCDA(AtualizaNumeroProcessoJudicialDTO dto) {
        var identificadoresCda = dto.isPorFiltro()
                ? getIdentificadoresCDA(dto.getFiltroCda()) : dto.getIdentificadoresCda();
        dto.setIdentificadoresCda(identificadoresCda);
    }

    public void atualizaNumeroProcessoJudicialCDA(AtualizaNumeroProcessoJudicialDTO dto) {
        final String SQL = """
                   UPDATE aise.tribdocumento
                   SET processojudicial = :numeroProcessoJudicial
                   WHERE idkey IN (:identificadores)
                """;
        // Map.of throws NullPointerException for a null value, so a null process number or
        // identifier list fails before any SQL runs.
        var params = Map.of("numeroProcessoJudicial", dto.getNumeroProcessoJudicial(),
                "identificadores", dto.getIdentificadoresCda());
        namedParameterJdbcTemplate.update(SQL, params);

        // Each updated CDA is invalidated by id, because the SQL update bypasses the JPA entities.
        dto.getIdentificadoresCda().forEach(documentoService::invalidarDocumentoGerado);
    }

    /**
     * Parcels are matched to the CDA's items on entity, debit exercise, registration type and
     * number, guia, subdivida and parcela. The items are tied to the document by number, exercise,
     * entity and type. GROUP BY 1 makes the subquery return each parcel id once even when several
     * items match it.
     */
    public void atualizaNumeroProcessoJudicialParcelas(AtualizaNumeroProcessoJudicialDTO dto) {
        final String SQL = """
                   UPDATE aise.tribdebitoparcela SET processojudicial = :numeroProcessoJudicial
                   WHERE iddebitoparcela IN (
                   SELECT dp.iddebitoparcela
                   FROM aise.tribdebitoparcela dp
                       JOIN aise.tribdocumentoitemdividaativa dida ON dida.entidade = dp.entidade AND dida.exerciciodebito = dp.exercicio
                                                                AND dida.tipocadastro = dp.tipocadastro AND dida.cadastrogeral = dp.cadastrogeral
                                                                AND dida.guiarecolhimento = dp.guiarecolhimento AND dida.subdivida = dp.subdivida
                                                                AND dida.parcela = dp.parcela
                       JOIN aise.tribdocumento d ON d.documento = dida.documento AND d.exercicio = dida.exercicio
                                                AND d.entidade = dida.entidade AND d.tipodocumento = dida.tipodocumento
                   WHERE d.idkey IN (:identificadores)
                   GROUP BY 1
                )
                """;
        var params = Map.of("numeroProcessoJudicial", dto.getNumeroProcessoJudicial(),
                "identificadores", dto.getIdentificadoresCda());
        namedParameterJdbcTemplate.update(SQL, params);
    }

    /**
     * Selects distinct Documento ids restricted to tipoDocumento 26, combined with AND with the
     * RSQL predicate. The RSQL predicate is added only when the spec yields a non-null one.
     */
    private List<Long> getIdentificadoresCDA(String rsql) {
        CriteriaBuilder criteriaBuilder = entityManager.getCriteriaBuilder();
        CriteriaQuery<Long> query = criteriaBuilder.createQuery(Long.class);
        Root<Documento> acessoEntidade = query.from(Documento.class);
        Expression<Long> campo = acessoEntidade.get("id").as(Long.class);

        query.select(campo).distinct(true);

        List<Predicate> predicates = new ArrayList<>();
        Predicate tipoDocumentoPredicate = criteriaBuilder.equal(acessoEntidade.get("tipoDocumento"), 26L);
        predicates.add(tipoDocumentoPredicate);

        Specification<Documento> spec = RsqlUtils.createSpecFrom(entityManager, rsql);
        Predicate predicate = spec.toPredicate(acessoEntidade, query, criteriaBuilder);
        if (predicate != null) {
            predicates.add(predicate);
        }

        query.where(criteriaBuilder.and(predicates.toArray(new Predicate[0])));

        return entityManager.createQuery(query).getResultList();
    }

    /**
     * Checks that the identifier list is not empty, then that filter mode has a filter.
     */
    public void validaParametrosParaAtualizacaoNumeroProcessoJudicial(AtualizaNumeroProcessoJudicialDTO dto) {
        validaSeTemDadosParaAtualizacao(dto);
        validaSeAtualizacaoPorLoteETemFiltro(dto);
    }

    /**
     * Passes when the identifier list is non-empty.
     */
    public void validaSeTemDadosParaAtualizacao(AtualizaNumeroProcessoJudicialDTO dto) {
        if (dto.getIdentificadoresCda().isEmpty()) {
            throw new EloValidationException("Não foi possível processar, pois não tem item selecionado");
        }
    }

    /**
     * Only filter mode requires a non-blank filter. Lot and selection modes pass regardless of
     * filterCda.
     */
    public void validaSeAtualizacaoPorLoteETemFiltro(AtualizaNumeroProcessoJudicialDTO dto) {
        if (dto.isPorFiltro() && StringUtils.isBlank(dto.getFiltroCda())) {
            throw new EloValidationException("Não foi possível atualizar dados dos selecionados. Por favor, preencha com um filtro");
        }
    }

    /**
     * The history record is started before the update, with the document's lot id or null. It is
     * closed as success or failure, and any exception is rethrown after being marked as failed.
     */
    public void atualizaItensParcelasComHistorico(Long idDocumento, AtualizaItensParcelasDTO dto) {
        Long idLote = findIdLoteCdaByIdDocumento(idDocumento);
        Long historicoId = atualizaItensParcelasCdaHistoricoService.iniciar(
                null,                                    // debitoParcelaId - CDA não usa
                OrigemAtualizacaoItens.VIEW_CDA,         // origem
                idLote,                                  // lote da CDA ou null
                SecurityUtils.getUserAise(),             // usuario logado
                dto.getDataReferencia(),                 // dataReferencia do DTO
                idDocumento.toString()                   // contextoExecucao: ID do documento
        );

        try {
            Documento documento = documentoItemDividaAtivaService.atualizaItensParcelas(idDocumento, dto);
            documentoService.invalidarDocumentoGerado(documento);
            atualizaItensParcelasCdaHistoricoService.finalizarPorId(historicoId, true);
        } catch (Exception e) {
            atualizaItensParcelasCdaHistoricoService.finalizarPorId(historicoId, false);
            throw e;
        }
    }

    /**
     * A document in no lot gives null. When several lots contain it, only the first id returned is
     * used.
     */
    private Long findIdLoteCdaByIdDocumento(Long idDocumento) {
        return loteCdaItemRepository.findIdLoteByDocumentoId(idDocumento)
                .stream()
                .findFirst()
                .orElse(null);
    }

    /**
     * In filter mode the ids sent by the caller are replaced by the filter's matches before the
     * statement is generated.
     */
    public byte[] imprimirExtrato(ImpressaoExtratoCdaDTO impressaoDTO) throws IOException {
        if (impressaoDTO.isPorFiltro()) {
            List<Long> idCdas = this.getIdentificadoresCDA(impressaoDTO.getFiltro());
            impressaoDTO.setIdCdas(idCdas);
        }

        return impressaoExtratoDebitoCdaService.gerarExtrato(impressaoDTO.getIdCdas());
    }

    public boolean fundamentoLegalDivergente(Long idDocumento) {
        Documento documento = documentoService.findOne(idDocumento);
        FundamentoLegalCda fundamentoLegalCda = documento.getFundamentoLegalCda();

        // Sem fundamento legal vinculado ou sem o parâmetro habilitado, não há divergência a analisar
        if (fundamentoLegalCda != null && parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.UTILIZA_FUNDAMENTO_LEGAL_PERSONALIZADO_CDA)) {
            // Compares the linked record's description with the text stored on the document,
            // handling null on either side. Example: description "A" against text "B" returns
            // true.
            return !Objects.equals(fundamentoLegalCda.getDescricao(), documento.getFundamentoLegal());
        }

        return false;
    }

    /**
     * With an id, the new legal basis is resolved for the document's entity. Without one, the
     * currently linked record is applied again, which re-syncs the stored text to its description.
     */
    @Transactional
    public void atualizarFundamentoLegal(Long idDocumento, Long idFundamentoLegalCda) {
        Documento documento = documentoService.findOne(idDocumento);
        FundamentoLegalCda fundamentoLegalCdaAnterior = documento.getFundamentoLegalCda();
        String fundamentoLegalAnterior = documento.getFundamentoLegal();
        FundamentoLegalCda fundamentoLegalCdaAtual = idFundamentoLegalCda != null
                ? geraCertidaoDividaAtivaService.resolverFundamentoLegal(documento.getEntidade(), idFundamentoLegalCda)
                : fundamentoLegalCdaAnterior;

        if (fundamentoLegalCdaAtual == null) {
            throw new EloValidationException("Este documento não possui um fundamento legal vinculado.");
        }

        // Nothing is saved or recorded when the stored text already equals the chosen description.
        if (Objects.equals(fundamentoLegalAnterior, fundamentoLegalCdaAtual.getDescricao())) {
            return;
        }

        // Both the link and the copied description text are updated, so fundamentoLegalDivergente
        // returns false afterwards while UTILIZA_FUNDAMENTO_LEGAL_PERSONALIZADO_CDA is on.
        documento.setFundamentoLegalCda(fundamentoLegalCdaAtual);
        documento.setFundamentoLegal(fundamentoLegalCdaAtual.getDescricao());
        documentoService.invalidarDocumentoGerado(documento);

        documentoService.save(documento, null);
        // Runs in the same transaction as the save, and records both the previous link and the
        // previous text.
        certidaoDividaAtivaHistoricoService.salvaHistoricoAlteracaoFundamentoLegal(
                documento,
                fundamentoLegalCdaAnterior,
                fundamentoLegalAnterior,
                fundamentoLegalCdaAtual
        );
    }
}
