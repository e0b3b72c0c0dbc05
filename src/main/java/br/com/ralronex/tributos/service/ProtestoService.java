/*
 * Manages tax protest records. It lists them in pages with the notary office description and the
 * latest remittance, and blocks changes to debts whose protest was issued within a configured
 * number of days. It also runs pre-checks before a remittance, reads files through an
 * ArquivoClient, produces the consent document and cancels protests. Every cancellation path ends
 * in processarCancelamentoProtestosEmLote, which loads all ids or fails, rejects protests already
 * cancelled, saves the cancelled state, cancels active boletos and then clears the protest id from
 * the debt parcels. cancelarProtestosEmLote wraps that path in an asynchronous task record and a
 * chain of STARTED, COMPLETED or FAILED notifications that share the first notification's id.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.arquivos.client.ArquivoClient;
import br.com.ralronex.arquivos.domain.request.ArquivoDownloadRequest;
import br.com.ralronex.arquivos.domain.request.ArquivoFindRequest;
import br.com.ralronex.arquivos.domain.support.Tenant;
import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.core.rsql.RsqlSpecification;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.multitenant.filter.TenantContextHolder;
import br.com.ralronex.tributos.domain.BoletoDebito;
import br.com.ralronex.tributos.domain.BoletoDebitoID;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.OrigemCancelamentoBoleto;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.TipoDocumentoEnum;
import br.com.ralronex.tributos.domain.protesto.Protesto;
import br.com.ralronex.tributos.domain.protesto.ProtestoRemessaItem;
import br.com.ralronex.tributos.domain.tarefaassincrona.TarefaAssincronaExecucao;
import br.com.ralronex.tributos.dto.CancelarProtestosEmLoteDTO;
import br.com.ralronex.tributos.dto.DocumentoDTO;
import br.com.ralronex.tributos.dto.DocumentoGenericoDTO;
import br.com.ralronex.tributos.dto.GerarProtestoRemessaDTO;
import br.com.ralronex.tributos.dto.ImpressaoDTO;
import br.com.ralronex.tributos.dto.LoteBatchInstanceDTO;
import br.com.ralronex.tributos.dto.ProtestoDTO;
import br.com.ralronex.tributos.dto.UserSecurityDTO;
import br.com.ralronex.tributos.dto.documento.GeracaoDocumentoSimplificadoRequest;
import br.com.ralronex.tributos.enums.SituacaoProtesto;
import br.com.ralronex.tributos.enums.SituacaoRemessaProtesto;
import br.com.ralronex.tributos.repository.DebitoParcelaRepository;
import br.com.ralronex.tributos.repository.JobLoteProtestoRepository;
import br.com.ralronex.tributos.repository.ProtestoRemessaItemRepository;
import br.com.ralronex.tributos.repository.ProtestoRepository;
import br.com.ralronex.tributos.repository.projections.CartorioProtestoRemessaProjection;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.resolvers.ResolversHandler;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.EntityNotFoundException;

import lombok.extern.slf4j.Slf4j;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
@Slf4j
public class ProtestoService extends CrudService<Protesto, Long> {

    /**
     * Title shared by the start, completion and failure notifications of a batch cancellation.
     */
    public static final String CANCELAMENTO_DE_PROTESTO_TITULO_NOTIFICACAO = "Cancelamento de Protesto";

    private final ProtestoRepository protestoRepository;

    private final ProtestoRemessaItemRepository protestoRemessaItemRepository;

    private final EntityManager em;

    private JobLoteProtestoRepository jobLoteProtestoRepository;

    private final ResolversHandler resolversHandler;

    private final ParametroGeralService parametroGeralService;

    private final DebitoParcelaRepository debitoParcelaRepository;

    private final DocumentoService documentoService;

    private final BloquetoService bloquetoService;

    private final CancelamentoBoletoService cancelamentoBoletoService;

    private final TarefaAssincronaService tarefaAssincronaService;

    private final NotificacaoService notificacaoService;

    private final String CARTORIO_NAO_CADASTRADO = "0";

    public ProtestoService(final ProtestoRepository protestoRepository,
            final ProtestoRemessaItemRepository protestoRemessaItemRepository, final EntityManager em,
            final JobLoteProtestoRepository jobLoteProtestoRepository, final ResolversHandler resolversHandler,
            final ParametroGeralService parametroGeralService, final DebitoParcelaRepository debitoParcelaRepository,
            final DocumentoService documentoService, final BloquetoService bloquetoService,
            final CancelamentoBoletoService cancelamentoBoletoService,
            final TarefaAssincronaService tarefaAssincronaService, final NotificacaoService notificacaoService) {
        this.protestoRepository = protestoRepository;
        this.protestoRemessaItemRepository = protestoRemessaItemRepository;
        this.em = em;
        this.jobLoteProtestoRepository = jobLoteProtestoRepository;
        this.resolversHandler = resolversHandler;
        this.parametroGeralService = parametroGeralService;
        this.debitoParcelaRepository = debitoParcelaRepository;
        this.documentoService = documentoService;
        this.bloquetoService = bloquetoService;
        this.cancelamentoBoletoService = cancelamentoBoletoService;
        this.tarefaAssincronaService = tarefaAssincronaService;
        this.notificacaoService = notificacaoService;
    }

    public void saveAll(List<Protesto> protestos) {
        protestoRepository.saveAll(protestos);
    }

    @Override
    public Optional<Protesto> findById(Long id) {
        return protestoRepository.findById(id);
    }

    /**
     * Returns the repository's next number for the exercise, or 1 when the query yields null.
     */
    public Long findNextProtesto(Long exercicio) {
        Long numeroProtesto = protestoRepository.findNextProtesto(exercicio);
        return Optional.ofNullable(numeroProtesto)
                .orElse(1L);
    }

    public Optional<Protesto> findByDocumento(Documento documento) {
        return protestoRepository.findByDocumento(documento);
    }

    public Page<ProtestoDTO> getProtestos(Optional<String> search, Pageable pageable) {
        // With a search string, the page is filtered by the RSQL expression, which
        // RsqlSpecification parses against the entity manager. Without one, the page is
        // unfiltered.
        Page<Protesto> result = search.isPresent()
                ? protestoRepository.findAll((Specification) new RsqlSpecification(em, search.get(), Optional.empty()), pageable)
                : protestoRepository.findAll(pageable);

        // One query fetches the notary office descriptions for every protest on the page, instead
        // of one lookup per row.
        List<CartorioProtestoRemessaProjection> cartorios = protestoRemessaItemRepository.findListCartorioByProtestoIn(result.getContent());

        // Collectors.toMap has no merge function here, so it throws IllegalStateException if the
        // projection returns two rows for the same protest id. The map therefore relies on at most
        // one row per protest.
        Map<Long, String> cartorioMap = cartorios.stream()
                .collect(Collectors.toMap(
                        CartorioProtestoRemessaProjection::getProtestoId,
                        CartorioProtestoRemessaProjection::getCartorioDescricao
                ));

        // Each DTO is built with a further remittance query inside fillRemessaInfoIfRemessaExists,
        // so a page of 20 protests issues 20 such queries.
        return result.map(p -> buildProtestoDTO(p, cartorioMap));
    }

    private ProtestoDTO buildProtestoDTO(Protesto protesto, Map<Long, String> cartorioMap) {
        // A protest with no notary office row in the map is shown as "Não cadastrado".
        String cartorioDescricao = cartorioMap.getOrDefault(protesto.getId(), "Não cadastrado");
        ProtestoDTO protestoDTO = ProtestoDTO.from(protesto, cartorioDescricao);
        fillRemessaInfoIfRemessaExists(protesto, protestoDTO);
        return protestoDTO;
    }

    /**
     * Looks only at the remittance item with the highest id for this protest. That item belongs to
     * this same protest, so the check skips filling remittance data when the protest is cancelled.
     */
    private void fillRemessaInfoIfRemessaExists(Protesto protesto, ProtestoDTO protestoDTO) {
        java.util.Optional<ProtestoRemessaItem> remessas =
                protestoRemessaItemRepository.findTopByProtestoOrderByIdDesc(protesto);
        if (remessas.isPresent() && remessas.stream()
                .noneMatch(remessa -> SituacaoProtesto.CANCELADO.equals(remessa.getProtesto().getSituacao()))) {
            protestoDTO.setRemessa(remessas.get().getProtestoRemessa().getId());
            protestoDTO.setExercicioRemessa(remessas.get().getProtestoRemessa().getExercicio());
        }
    }

    /**
     * A null list is ignored. Each boleto debit is reached through its composite id to its debt
     * parcel. The single-parcel overload reads the blocking parameter again for every element.
     */
    public void validaDebitoProtestado(List<BoletoDebito> boletoDebitos) {
        if(Objects.isNull(boletoDebitos)) return;
        boletoDebitos
                .stream()
                .map(BoletoDebito::getId)
                .map(BoletoDebitoID::getDebitoParcelaTributo)
                .map(DebitoParcelaTributo::getDebitoParcela)
                .forEach(this::validaDebitoProtestado);
    }

    /**
     * A null list is ignored. Each parcel goes through the single-parcel check, which reads the
     * parameter once per parcel, unlike validaDebitoProtestadoList.
     */
    public void validaDebitosProtestados(List<DebitoParcela> debitoParcelas) {
        if(Objects.isNull(debitoParcelas)) return;
        debitoParcelas.forEach(this::validaDebitoProtestado);
    }

    /**
     * Reads the blocking-days parameter of the tax module and delegates to the overload that takes
     * the day count.
     */
    public void validaDebitoProtestado(DebitoParcela debitoParcela) {
        Integer diasBloqueioDebitoProtesto = parametroGeralService.getParamValueAsInteger(ParametroGeralEnum.DIAS_BLOQ_DEB_PROTESTO, ModuloEnum.MODULO_TRIBUTARIO.getValue());
        validaDebitoProtestado(debitoParcela, diasBloqueioDebitoProtesto);
    }

    /**
     * A null day count turns the check off entirely. Only open parcels that carry a protest id are
     * checked, and a protest id with no stored protest is ignored. Only protests in the protested
     * state block the parcel. The block runs from the issue date through the issue date plus the
     * day count, both ends included. With 30 days and issue day D, the parcel is refused on D+30
     * and allowed on D+31.
     */
    public void validaDebitoProtestado(DebitoParcela debitoParcela, Integer diasBloqueioDebitoProtesto) {
        if(Objects.isNull(diasBloqueioDebitoProtesto))
            return;
        if(!Objects.isNull(debitoParcela) && !Objects.isNull(debitoParcela.getIdProtesto()) && debitoParcela.getSituacaoDebito().isAberto()){
            Optional<Protesto> protesto = protestoRepository.findById(debitoParcela.getIdProtesto());
            if(protesto.isEmpty())
                return;
            if(protesto.get().isProtestado()){
                LocalDate dataEmissaoProtesto = protesto.get().getDataEmissao();
                LocalDate dataComBloqueio = dataEmissaoProtesto.plusDays(diasBloqueioDebitoProtesto);
                LocalDate hoje = LocalDate.now();
                // Being before the limit or equal to it is the same as not being after it, so the
                // last day of the window still blocks.
                if(hoje.isBefore(dataComBloqueio) || hoje.equals(dataComBloqueio)){
                    throw new EloValidationException(String.format("O débito do exercício: %d, guia: %d, sub: %d, parc: %d do cadastro %d-%d foi protestado no dia %s e não pode ser movimentado.",
                            debitoParcela.getId().getExercicio(),
                            debitoParcela.getId().getDivida(),
                            debitoParcela.getId().getSubDivida(),
                            debitoParcela.getId().getParcela(),
                            debitoParcela.getId().getTipoCadastro(),
                            debitoParcela.getId().getCadastroGeral(),
                            dataEmissaoProtesto.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))));
                }
            }
        }
    }

    public void validaDebitoProtestadoList(List<DebitoParcela> debitoParcelaList) {
        Integer diasBloqueioDebitoProtesto = parametroGeralService.getParamValueAsInteger(ParametroGeralEnum.DIAS_BLOQ_DEB_PROTESTO, ModuloEnum.MODULO_TRIBUTARIO.getValue());
        validaDebitoProtestadoList(debitoParcelaList, diasBloqueioDebitoProtesto);
    }

    /**
     * Batched form of the check. Null days, a null list or an empty list return at once. Parcels
     * are filtered in memory, and then all distinct protest ids are loaded in one query.
     */
    public void validaDebitoProtestadoList(List<DebitoParcela> debitoParcelaList, Integer diasBloqueioDebitoProtesto) {
        if(Objects.isNull(diasBloqueioDebitoProtesto) || Objects.isNull(debitoParcelaList) || debitoParcelaList.isEmpty())
            return;

        List<DebitoParcela> filteredDebitoParcelaList = debitoParcelaList.stream()
                .filter(debitoParcela -> Objects.nonNull(debitoParcela.getIdProtesto()) && debitoParcela.getSituacaoDebito().isAberto())
                .collect(Collectors.toList());
        if(filteredDebitoParcelaList.isEmpty()) return;

        // A set removes repeats, so several parcels under the same protest lead to a single
        // lookup.
        Set<Long> idsProtestos = filteredDebitoParcelaList
                .stream()
                .map(DebitoParcela::getIdProtesto)
                .collect(Collectors.toSet());

        // Ids with no stored protest simply do not come back. Their parcels are never checked,
        // which matches the single-parcel overload.
        List<Protesto> protestos = protestoRepository.findByIdIn(idsProtestos);

        if(Objects.isNull(protestos) || protestos.isEmpty())
            return;

        protestos.forEach((protesto) -> {
            if(protesto.isProtestado()){
                LocalDate dataEmissaoProtesto = protesto.getDataEmissao();
                LocalDate dataComBloqueio = dataEmissaoProtesto.plusDays(diasBloqueioDebitoProtesto);
                LocalDate hoje = LocalDate.now();
                if(hoje.isBefore(dataComBloqueio) || hoje.equals(dataComBloqueio)){
                    // The exception thrown inside the nested forEach ends both loops. Only the
                    // first blocked parcel found, in the order the protests were returned, is
                    // reported.
                    filteredDebitoParcelaList.forEach((debitoParcela) -> {
                        if (debitoParcela.getIdProtesto().equals(protesto.getId())) {
                            throw new EloValidationException(String.format("O débito do exercício: %d, guia: %d, sub: %d, parc: %d do cadastro %d-%d foi protestado no dia %s e não pode ser movimentado.",
                                    debitoParcela.getId().getExercicio(),
                                    debitoParcela.getId().getDivida(),
                                    debitoParcela.getId().getSubDivida(),
                                    debitoParcela.getId().getParcela(),
                                    debitoParcela.getId().getTipoCadastro(),
                                    debitoParcela.getId().getCadastroGeral(),
                                    dataEmissaoProtesto.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))));
                        }
                    });
                }
            }
        });
    }
    /**
     * Resolves debt ids to their parcels and delegates to the list check, which reads the blocking
     * parameter itself. A null or empty id list returns at once.
     */
    public void validaDebitoProtestadoByDebitos(List<Long> idsDebitos) {
        if(Objects.isNull(idsDebitos) || idsDebitos.isEmpty())
            return;
        validaDebitoProtestadoList(debitoParcelaRepository.findByDebitoIdIn(idsDebitos));
    }

    public Page<LoteBatchInstanceDTO> getLoteProtestos(Optional<String> search, Pageable pageable) {
        return this.jobLoteProtestoRepository.getLoteProtestos(search, pageable);
    }

    public Page<ProtestoDTO> findProtestosByLote(Long idLote, Pageable pageable) {
        Page<Protesto> result = this.protestoRepository.findByBatchJobExecutionId(idLote, pageable);
        return result.map(ProtestoDTO::from);
    }

    /**
     * Throws when no batch job matches the id. When several rows come back, the first one is
     * returned.
     */
    public LoteBatchInstanceDTO findLoteProtestosByIdJob(Long idLote) {
        List<LoteBatchInstanceDTO> loteBatchInstanceDTOS = this.jobLoteProtestoRepository.getLoteProtestosByIdJob(idLote);
        if (loteBatchInstanceDTOS.isEmpty()) {
            throw new EloValidationException("Não encontrado Job com o ID informado.");
        }
        return loteBatchInstanceDTOS.stream().findFirst().get();
    }

    /**
     * Builds the storage key from the "oxy_tributos/" prefix plus the term id and asks the client
     * for a signed GET URL under the current tenant. Any exception, from the lookup, the key build
     * or the signing, becomes the same generic validation message, and the original cause is
     * dropped.
     */
    public String getUrlArquivoAgrupadoProtesto(Long idProtesto) {
        try {
            Protesto protesto = protestoRepository.findOne(idProtesto);
            ArquivoDownloadRequest arquivoDownloadRequest = ArquivoDownloadRequest.create(Tenant.create(TenantContextHolder.getCurrentTenantId()), "oxy_tributos/" + protesto.getIdTermoProtestoS3());
            return resolveArquivoClient().gerarUrlParaGet(arquivoDownloadRequest).getUrlAssinada();
        } catch (Exception exception) {
            throw new EloValidationException("Falha ao fazer o download no arquivo.");
        }
    }

    /**
     * Runs before a remittance is created. An empty id list is refused first. Each loaded protest
     * is then checked in order, and the first failing rule throws. The term document must exist
     * when either web service parameter is on, a protest already in GERADO is refused, and a
     * protest already in an active remittance is refused.
     */
    public void validateProtestosParaGerarRemessa(GerarProtestoRemessaDTO gerarProtestoRemessaDTO) {
        if (gerarProtestoRemessaDTO.getIdsProtesto().isEmpty()) {
            throw new EloValidationException("Não está sendo enviado nenhum ID de protesto para gerar a remessa.");
        }

        // Both parameters are read once, before the loop, rather than once per protest.
        boolean utilizaWebServiceProtesto = parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.UTILIZA_WEBSERVICE_PROTESTO);
        boolean utilizaWebServiceCra21 = parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.CRA21_EMPRESAS_HABILITADO);

        // Ids with no stored protest are absent from the result and pass without any check.
        List<Protesto> protestos = protestoRepository.findByIdIn(gerarProtestoRemessaDTO.getIdsProtesto());

        protestos.forEach(protesto -> {
            if ((utilizaWebServiceProtesto || utilizaWebServiceCra21) && Objects.isNull(protesto.getIdTermoProtestoS3())) {
                throw new EloValidationException(String.format("É necessário gerar o documento para o protesto %d/%d antes de enviar para o CRA.", protesto.getProtesto(), protesto.getExercicio()));
            }

            if (SituacaoProtesto.GERADO.equals(protesto.getSituacao())) {
                throw new EloValidationException(String.format("O protesto %d/%d já foi gerado para uma remessa.", protesto.getProtesto(), protesto.getExercicio()));
            }

            if (protestoRemessaItemRepository.existsByProtestoAndRemessaSituacao(protesto, SituacaoRemessaProtesto.ATIVA)) {
                throw new EloValidationException(String.format("O protesto %d/%d já pertence a uma remessa ativa.", protesto.getProtesto(), protesto.getExercicio()));
            }
        });
    }

    /**
     * Returns the full bytes of the protest's term file, found by the same key format as
     * getUrlArquivoAgrupadoProtesto. A missing file raises a validation error inside the try. The
     * catch then wraps it again, so the caller sees "Erro ao buscar termo de protesto. " followed
     * by the not-found message.
     */
    public byte[] findTermoProtestoS3(Protesto protesto) {
        ArquivoFindRequest arquivoFindRequest = ArquivoFindRequest.create(
                Tenant.create(TenantContextHolder.getCurrentTenantId()), "oxy_tributos/" + protesto.getIdTermoProtestoS3());
        try {
            return resolveArquivoClient().buscarArquivo(arquivoFindRequest).orElseThrow(
                    () -> new EloValidationException(String.format("Não foi possível encontrar o termo para o protesto com número %s da entidade %s no exercício de %s, verifique se foi gerado o termo para esse protesto.",
                            protesto.getProtesto(), protesto.getEntidade(), protesto.getExercicio()))).getContent().readAllBytes();
        } catch (Exception e) {
            throw new EloValidationException("Erro ao buscar termo de protesto. " + e.getMessage());
        }
    }

    /**
     * Cancels one protest through the batch path with no observation. Returns the boleto error
     * text, which is empty when no boleto failed.
     */
    public String cancelarProtesto(Long idProtesto) {
        return processarCancelamentoProtestosEmLote(new CancelarProtestosEmLoteDTO(List.of(idProtesto), null));
    }

    /**
     * REQUIRES_NEW suspends any caller transaction and commits or rolls back this cancellation on
     * its own. As with any Spring transactional annotation, this happens only when the method is
     * called through the bean proxy.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public String cancelarProtestoEmNovaTransacao(Long idProtesto) {
        return cancelarProtesto(idProtesto);
    }

    /**
     * Only protests in GERADO may get a consent document. If one is already linked, it is reused
     * and only its URL is fetched again.
     */
    public ImpressaoDTO imprimeDocumentoAnuencia(GeracaoDocumentoSimplificadoRequest request) {
        Protesto protesto = findById(request.getId())
                .orElseThrow(() -> new EloValidationException("Protesto não encontrado"));

        if (!SituacaoProtesto.GERADO.equals(protesto.getSituacao())) {
            throw new EloValidationException("Só é permitida a geração de Documento de Anuência para protestos com a situação 'Gerado'.");
        }

        if (Objects.nonNull(protesto.getDocumentoAnuencia())) {
            DocumentoDTO dto = DocumentoDTO.from(protesto.getDocumentoAnuencia());
            dto.setUrl(documentoService.fetchDocumento(dto, null));
            return ImpressaoDTO.from(dto.getId(), dto.getUrl());
        }

        DocumentoGenericoDTO documentoGenerico = getDocumentoGenericoDTO(protesto, request);

        // A new document is generated, then looked up again by its validation code to obtain the
        // entity that is linked to the protest and saved before the URL is fetched. A null result
        // from generation ends in the final validation error.
        DocumentoDTO documentoDTO = documentoService.gerar(documentoGenerico, TipoDocumentoEnum.DECLARACAO_DE_ANUENCIA);
        if (Objects.nonNull(documentoDTO)) {
            protesto.setDocumentoAnuencia(documentoService.getDocumentoByCodigoValidacao(documentoDTO.getCodigoValidacao()));
            save(protesto, null);
            documentoDTO.setUrl(documentoService.fetchDocumento(documentoDTO, null));
            return ImpressaoDTO.from(documentoDTO.getId(), documentoDTO.getUrl());
        }
        throw new EloValidationException("Erro ao tentar gerar Documento de Anuência");
    }

    /**
     * Throws 412 PRECONDITION_FAILED when the repository query reports that not every debt of the
     * protest is settled.
     */
    public void verificaDebitosBaixados(Long idProtesto) {
        boolean todosDebitosBaixados = protestoRepository.verificaSeTodosDebitosEstaoBaixados(idProtesto);
        if (!todosDebitosBaixados) {
            throw new RestException(HttpStatus.PRECONDITION_FAILED, "Este Protesto possui débitos em aberto. Foi apresentado o comprovante de pagamento? ");
        }
    }

    /**
     * The registry and person ids and the person type come from the protest's document. The name,
     * CPF/CNPJ and observation come from the request. The purpose id is fixed, and the user is the
     * one currently authenticated.
     */
    private DocumentoGenericoDTO getDocumentoGenericoDTO(Protesto protesto, GeracaoDocumentoSimplificadoRequest request) {
        DocumentoGenericoDTO documentoGenerico = new DocumentoGenericoDTO();
        documentoGenerico.setIdCadastro(protesto.getDocumento().getCadastroGeral().getId());
        documentoGenerico.setCodigoPessoa(protesto.getDocumento().getPessoa().getId());
        documentoGenerico.setTipoPessoa(protesto.getDocumento().getPessoa().getTipoPessoa());
        documentoGenerico.setPessoaNome(request.getNomeRequerente());
        documentoGenerico.setPessoaCpfCnpj(request.getCpfCnpjRequerente());
        documentoGenerico.setIdFinalidade(0L);
        documentoGenerico.setUsuario(SecurityUtils.getUserAise());
        documentoGenerico.setObservacao(request.getObservacao());
        return documentoGenerico;
    }

    /**
     * Every file access in this class goes through the MinIO client supplied by ResolversHandler.
     */
    private ArquivoClient resolveArquivoClient() {
        return this.resolversHandler.getArquivoClientMinio();
    }

    /**
     * Creates the asynchronous task record and sends a STARTED notification. The returned
     * notification id is passed to the later sends of the same task. Any exception during
     * processing is logged, stored on the execution and reported as FAILED, and it is not
     * rethrown, so the caller returns normally either way.
     */
    public void cancelarProtestosEmLote(CancelarProtestosEmLoteDTO dto, UserSecurityDTO user) {
        TarefaAssincronaExecucao execucao = tarefaAssincronaService
                .createTarefaAssincronaCancelamentoProtesto(dto.idsProtesto());
        Optional<UUID> idNotificacao = notificacaoService.send(
                CANCELAMENTO_DE_PROTESTO_TITULO_NOTIFICACAO,
                "Iniciado o cancelamento do(s) protesto(s) selecionado(s)",
                execucao.getTarefaAssincrona(),
                Optional.empty(),
                user,
                NotificationStatus.STARTED
        );
        try {
            String boletosComErro = processarCancelamentoProtestosEmLote(dto);
            // The execution is finalized before the COMPLETED notification. If finalization
            // throws, the catch block marks the same execution as failed instead.
            tarefaAssincronaService.finalizarExecucao(execucao);
            // An empty error string means no active boleto existed or all of them were cancelled.
            // Otherwise the message lists the boletos that must be cancelled by their own routine.
            String mensagem = !boletosComErro.isEmpty()
                    ? "Protesto(s) cancelado(s) com sucesso. Cancelamento de boletos gerados pelo(s) protesto(s) com erro nos boletos: " + boletosComErro + ". O cancelamento deverá ser realizado por meio da rotina específica destinada a essa finalidade."
                    : "Protesto(s) cancelado(s) com sucesso.";
            notificacaoService.send(
                    CANCELAMENTO_DE_PROTESTO_TITULO_NOTIFICACAO,
                    mensagem,
                    execucao.getTarefaAssincrona(),
                    idNotificacao,
                    user,
                    NotificationStatus.COMPLETED
            );
        } catch (Exception e) {
            log.error("Erro ao cancelar protesto(s) em lote", e);
            tarefaAssincronaService.marcarExecucaoComErro(execucao, e.getMessage());
            notificacaoService.send(
                    CANCELAMENTO_DE_PROTESTO_TITULO_NOTIFICACAO,
                    "Ocorreu um erro ao cancelar o(s) protesto(s) selecionado(s): " + e.getMessage(),
                    execucao.getTarefaAssincrona(),
                    idNotificacao,
                    user,
                    NotificationStatus.FAILED
            );
        }
    }

    /**
     * Loads every id or fails. If any protest is already cancelled, the whole batch is refused
     * before anything is saved. Active boletos are looked up after the protests are saved as
     * cancelled. The link from debt parcels to these protests is cleared last. Returns the boleto
     * error text, or an empty string when there were no boletos.
     */
    private String processarCancelamentoProtestosEmLote(CancelarProtestosEmLoteDTO dto) {
        List<Protesto> protestos = findAllOrThrow(dto.idsProtesto());
        List<Long> idProtestosJaCancelados = protestos.stream()
                .filter(p -> SituacaoProtesto.CANCELADO.equals(p.getSituacao()))
                .map(Protesto::getId)
                .toList();
        if (!idProtestosJaCancelados.isEmpty()) {
            throw new EloValidationException("Os seguintes protestos já estão cancelados e não podem ser cancelados novamente: " + idProtestosJaCancelados);
        }
        List<Long> ids = protestos.stream().map(Protesto::getId).toList();
        // Saves the objects returned by cancelar, each carrying the batch's observation.
        protestoRepository.saveAll(protestos.stream().map(p -> p.cancelar(dto.observacao())).toList());
        List<Long> idBoletos = bloquetoService.findIdsBoletosAtivosPorProtestos(ids);
        String boletosComErro = "";
        if (!idBoletos.isEmpty()) {
            boletosComErro = cancelamentoBoletoService.cancelarBoletosPorProtesto(idBoletos, OrigemCancelamentoBoleto.CANCELAMENTO_PROTESTO);
        }
        debitoParcelaRepository.clearIdProtestoByProtestoIds(ids);
        return boletosComErro;
    }

    /**
     * Returns only protests with no term file. The second query's result is not used. Any entities
     * it loads go into the same persistence context as the first query, which the read-only
     * transaction keeps open across both calls, and that query filters by id alone.
     */
    @Transactional(readOnly = true)
    public Set<Protesto> carregarProtestosComBloquetos(List<Long> ids) {
        Set<Protesto> protestos = protestoRepository.findAllByIdWhereIdTermoProtestoS3IsNull(ids);
        protestoRepository.findAllWithBloquetosByIdIn(ids);
        return protestos;
    }

    /**
     * Compares the number of rows found with the number of ids requested. For ids [1, 2, 3] with
     * only 1 and 3 stored, the exception lists [2]. If the repository returns one row for a
     * repeated id, the sizes differ and the exception lists no id at all.
     */
    public List<Protesto> findAllOrThrow(List<Long> ids) {
        List<Protesto> protestos = protestoRepository.findAllById(ids);
        if (protestos.size() != ids.size()) {
            Set<Long> encontrados = protestos.stream().map(Protesto::getId).collect(Collectors.toSet());
            List<Long> naoEncontrados = ids.stream().filter(id -> !encontrados.contains(id)).toList();
            throw new EntityNotFoundException("Protestos não encontrados: " + naoEncontrados);
        }
        return protestos;
    }

}
