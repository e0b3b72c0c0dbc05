/*
 * Spring service for document types (DocumentoTipo): filtered and paged lookups, lists limited to
 * what the logged user may issue, and a full update from a DocumentoTipoDTO. Most operations are
 * scoped by the principal entity and current exercise read from ContextService; permission lists
 * also need the user from SecurityUtils.getUserAise(). The update loads the entity-taxation
 * parameters, then the DTO, then the stored entity, validates the DTO, and only then copies scalar
 * fields and rebuilds each child collection before saving. Finalidades from other exercises are
 * carried over untouched, and new finalidades get sequence numbers after the highest existing one
 * for the current exercise.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.tributos.domain.ComportamentoDebitoPendente;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.DocumentoFinalidade;
import br.com.ralronex.tributos.domain.DocumentoTexto;
import br.com.ralronex.tributos.domain.DocumentoTextoId;
import br.com.ralronex.tributos.domain.DocumentoTipo;
import br.com.ralronex.tributos.domain.DocumentoTipoAssinatura;
import br.com.ralronex.tributos.domain.DocumentoTipoDivida;
import br.com.ralronex.tributos.domain.EntidadeTributacao;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoValidadeDocumento;
import br.com.ralronex.tributos.dto.DocumentoFinalidadeDTO;
import br.com.ralronex.tributos.dto.DocumentoFinalidadeTributosDTO;
import br.com.ralronex.tributos.dto.DocumentoTextoDTO;
import br.com.ralronex.tributos.dto.DocumentoTipoAssinaturaDTO;
import br.com.ralronex.tributos.dto.DocumentoTipoDTO;
import br.com.ralronex.tributos.repository.DocumentoRepository;
import br.com.ralronex.tributos.repository.DocumentoTipoRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.util.DateUtils;
import br.com.ralronex.tributos.util.ListUtils;

import java.time.LocalDate;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

@Service
public class DocumentoTipoService {

    private final DocumentoTipoRepository documentoTipoRepository;
    private final DocumentoRepository documentoRepository;
    /**
     * Used only to build RSQL Specifications against the DocumentoTipo metamodel.
     */
    private final EntityManager em;
    private final ContextService contextService;
    private final DocumentoFinalidadeService documentoFinalidadeService;
    private final EntidadeTributacaoService entidadeTributacaoService;

    public DocumentoTipoService(
            DocumentoTipoRepository documentoTipoRepository,
            DocumentoRepository documentoRepository,
            EntityManager em,
            ContextService contextService,
            DocumentoFinalidadeService documentoFinalidadeService,
            EntidadeTributacaoService entidadeTributacaoService) {
        this.documentoTipoRepository = documentoTipoRepository;
        this.documentoRepository = documentoRepository;
        this.em = em;
        this.contextService = contextService;
        this.documentoFinalidadeService = documentoFinalidadeService;
        this.entidadeTributacaoService = entidadeTributacaoService;
    }

    /**
     * An absent search returns every row unfiltered; unlike findByRsqlPaged, a present but blank
     * string still goes to the RSQL parser.
     */
    public List<DocumentoTipo> findByRsql(Optional<String> search) {
        if (search.isPresent()) {
            Specification<DocumentoTipo> specification = Specification.where(
                    RsqlUtils.createSpecFrom(em, DocumentoTipo.class, search.get(), Optional.empty()));
            return documentoTipoRepository.findAll(specification);
        }

        return documentoTipoRepository.findAll();
    }

    public Page<DocumentoTipo> findByRsqlPaged(String search, Pageable pageable) {
        // Null, empty or whitespace-only search skips parsing and pages over the whole table.
        if (StringUtils.isBlank(search)) return documentoTipoRepository.findAll(pageable);

        Specification<DocumentoTipo> specification = Specification.where(
                RsqlUtils.createSpecFrom(em, DocumentoTipo.class, search, Optional.empty()));
        return documentoTipoRepository.findAll(specification, pageable);
    }

    /**
     * A missing id raises EloValidationException instead of returning empty, so callers never see
     * null here.
     */
    public DocumentoTipo findById(Long id) {
        return documentoTipoRepository.findById(id)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi encontrado o tipo documento %d", id)));
    }

    /**
     * The finalidades on the DTO are replaced by those of the current entity and exercise for this
     * type, converted through DocumentoFinalidadeTributosDTO::from and sorted ascending by
     * descricao.
     */
    public DocumentoTipoDTO findByTipoDocumento(Long id) {
        DocumentoTipoDTO documentoTipoDTO = DocumentoTipoDTO.of(this.findById(id));

        List<DocumentoFinalidadeDTO> finalidades = documentoFinalidadeService.findByEntidadeAndExercicioAndTipoDocumentoId(contextService.getEntidadePrincipal(), contextService.getExercicioAtual(), id)
            .stream()
            .map(DocumentoFinalidadeTributosDTO::from)
            .sorted(Comparator.comparing(DocumentoFinalidadeDTO::getDescricao))
            .collect(Collectors.toList());

        documentoTipoDTO.setFinalidades(finalidades);

        return documentoTipoDTO;
    }

    public List<DocumentoTipoDTO> findDocumentosAceitaCaucao() {
        // Stream.toList yields an unmodifiable list.
        return documentoTipoRepository.findByAceitaCaucaoTrue().stream().map(DocumentoTipoDTO::of).toList();
    }

    /**
     * Without a linked user the call fails with 403 before any query; the numeric tipoCadastro
     * goes through TipoCadastro.fromValue and the repository filters by entity, user and registry
     * type.
     */
    public List<DocumentoTipoDTO> findPermitidos(Long tipoCadastro) {
        String usuario = Optional.ofNullable(SecurityUtils.getUserAise())
                .orElseThrow(() -> new RestException(HttpStatus.FORBIDDEN,"Necessário vincular um usuário aise ao usuário logado."));

        return documentoTipoRepository.findPermitidos(
                        contextService.getEntidadePrincipal(),
                        usuario,
                        TipoCadastro.fromValue(tipoCadastro))
                .stream().map(DocumentoTipoDTO::of).collect(Collectors.toList());
    }

    /**
     * Same user requirement and 403 failure as findPermitidos, but without a registry-type filter.
     */
    public List<DocumentoTipoDTO> findDocumentosProjeto() {
        String usuario = Optional.ofNullable(SecurityUtils.getUserAise())
                .orElseThrow(() -> new RestException(HttpStatus.FORBIDDEN,"Necessário vincular um usuário aise ao usuário logado."));

        return documentoTipoRepository.findDocumentosProjeto(
                contextService.getEntidadePrincipal(),
                usuario)
                .stream().map(DocumentoTipoDTO::of).collect(Collectors.toList());
    }

    public List<TipoCadastro> findTiposCadastroDisponiveisEmissao(Long tipoDocumento) {

        DocumentoTipo documentoTipo = findById(tipoDocumento);
        // Returns the entity's own collection, not a copy.
        return documentoTipo.getTiposCadastro();
    }

    public DocumentoTipo update(Long id, DocumentoTipoDTO dto) {
        // The taxation parameters are loaded first because their exercise drives validation, the
        // finalidade merge and the keys of new texts; a null record or null exercise aborts before
        // the DTO is examined.
        EntidadeTributacao entidadeTributacao = this.entidadeTributacaoService
            .findByEntidadeIdAndExercicio(contextService.getEntidadePrincipal(), contextService.getExercicioAtual());
        if (Objects.isNull(entidadeTributacao) || Objects.isNull(entidadeTributacao.getExercicio()))
            throw new EloValidationException(
                "Não foi possível carregar os parâmetros da entidade/tributação para o exercício atual.");

        if (Objects.isNull(dto))
            throw new EloValidationException("A atualização do tipo do documento requer que seja informado as novas informações.");

        // Loaded before validation, but no field is changed until validaTipoDocumento passes, so a
        // rejected DTO leaves the entity's state untouched.
        DocumentoTipo entity = documentoTipoRepository.findById(id).orElseThrow(
                () -> new EloValidationException(String.format("Não foi possível localizar o tipo do documento %d.", id)));

        validaTipoDocumento(entidadeTributacao.getExercicio(), dto);

        // Descricao, habilitaDataVencimento, assunto, relatorio and the validade fields are copied
        // unconditionally, so null in the DTO overwrites them; most flags go through
        // Optional.ofNullable, so null keeps the stored value.
        entity.setDescricao(dto.getDescricao());
        Optional.ofNullable(dto.getImpressaoWeb()).ifPresent(entity::setImpressaoWeb);
        Optional.ofNullable(dto.getPorCadastroGeral()).ifPresent(entity::setPorCadastroGeral);
        // Inverted on copy: ativo true stores inativo false, and null leaves inativo as it was.
        Optional.ofNullable(dto.getAtivo()).ifPresent(ativo -> entity.setInativo(!ativo));
        Optional.ofNullable(dto.getExigeProcesso()).ifPresent(entity::setExigeProcesso);
        Optional.ofNullable(dto.getPossuiCabecalho()).ifPresent(entity::setPossuiCabecalho);
        Optional.ofNullable(dto.getPossuiRodape()).ifPresent(entity::setPossuiRodape);
        Optional.ofNullable(dto.getPossuiObservacao()).ifPresent(entity::setPossuiObservacao);
        Optional.ofNullable(dto.getPossuiHistorico()).ifPresent(entity::setPossuiHistorico);

        Optional.ofNullable(dto.getArmazenarComoPdf()).ifPresent(entity::setArmazenarComoPdf);
        Optional.ofNullable(dto.getMaisDeUmLayout()).ifPresent(entity::setMaisDeUmLayout);
        Optional.ofNullable(dto.getVerificaDebitoPendente()).ifPresent(entity::setVerificaDebitoPendente);

        // Cleared on every update, even when verificaDebitoPendente is null and the flag itself is
        // kept; the list is rebuilt only when the DTO flag is explicitly TRUE, so null or false
        // ends with no debt rules.
        entity.getDividasValidacaoDebito().clear();

        if (Boolean.TRUE.equals(dto.getVerificaDebitoPendente())) {
            // Each item gets its parent set plus guia and comportamento (mapped through
            // ComportamentoDebitoPendente.fromValue); the DTO list must be non-null whenever the
            // flag is TRUE.
            dto.getDividasValidacaoDebito().forEach(itemDTO -> {
                DocumentoTipoDivida item = new DocumentoTipoDivida();
                item.setTipoDocumento(entity);
                item.setGuiaRecolhimento(itemDTO.getGuiaRecolhimento());
                item.setComportamento(ComportamentoDebitoPendente.fromValue(itemDTO.getComportamento()));

                entity.getDividasValidacaoDebito().add(item);
            });
        }

        Optional.ofNullable(dto.getVerificaAssinaturaDigital()).ifPresent(entity::setVerificaAssinaturaDigital);
        Optional.ofNullable(dto.getExigeProjeto()).ifPresent(entity::setExigeProjeto);
        Optional.ofNullable(dto.getExigeFinalidade()).ifPresent(entity::setExigeFinalidade);
        Optional.ofNullable(dto.getHabilitaDataEmissao()).ifPresent(entity::setHabilitaDataEmissao);
        Optional.ofNullable(dto.getHabilitaNumeroPrancha()).ifPresent(entity::setHabilitaNumeroPrancha);
        Optional.ofNullable(dto.getHabilitaNumeroPgd()).ifPresent(entity::setHabilitaNumeroPgd);
        Optional.ofNullable(dto.getHabilitaPrimeiroAlvara()).ifPresent(entity::setHabilitaPrimeiroAlvara);
        Optional.ofNullable(dto.getHabilitaDataPrimeiroAlvara()).ifPresent(entity::setHabilitaDataPrimeiroAlvara);
        Optional.ofNullable(dto.getHabilitaEdicao()).ifPresent(entity::setHabilitaEdicao);

        entity.setHabilitaDataVencimento(dto.getHabilitaDataVencimento());
        Optional.ofNullable(dto.getEncerraDocumentoAnterior()).ifPresent(entity::setEncerraDocumentoAnterior);
        Optional.ofNullable(dto.getAceitaCaucao()).ifPresent(entity::setAceitaCaucao);
        entity.setAssunto(dto.getAssunto());
        Optional.ofNullable(dto.getGeraDocumentoCentral()).ifPresent(entity::setGeraDocumentoCentral);

        // A null validade falls back to NAO_POSSUI; validadeDia is narrowed from Long to int with
        // intValue, which truncates out-of-range values.
        entity.setValidade(Optional.ofNullable(dto.getValidade())
                .map(TipoValidadeDocumento::fromValue).orElse(TipoValidadeDocumento.NAO_POSSUI));
        entity.setValidadeDia(Optional.ofNullable(dto.getValidadeDia()).map(Long::intValue).orElse(null));
        entity.setValidadeData(Optional.ofNullable(dto.getValidadeData()).orElse(null));

        entity.setRelatorio(dto.getRelatorio());

        // Finalidades
        List<DocumentoFinalidade> finalidades = mergeFinalidades(entidadeTributacao, entity, dto.getFinalidades());
        // The merged list is computed before clearing because the merge reads the current
        // finalidades; clearing first would leave nothing to match ids against. Clearing and
        // refilling keeps the entity's own collection instance.
        entity.getFinalidades().clear();
        entity.getFinalidades().addAll(finalidades);

        // Assinaturas
        List<DocumentoTipoAssinatura> assinaturas = entity.mergeAssinaturas(dto.getAssinaturas());
        // Same compute-then-replace order, using the entity's own mergeAssinaturas against its
        // current signatures.
        entity.getAssinaturas().clear();
        entity.getAssinaturas().addAll(assinaturas);

        // Tipos de cadastro
        entity.getTiposCadastro().clear();
        // Registry types, reports and document groups have no merge step: each stored list is
        // replaced wholesale by the DTO's list.
        entity.getTiposCadastro().addAll(dto.getTiposCadastro());

        // Relatórios
        entity.getRelatorios().clear();
        entity.getRelatorios().addAll(dto.getRelatorios());

        // Grupos de documento
        entity.getGruposDocumento().clear();
        entity.getGruposDocumento().addAll(dto.getGruposDocumento());

        // A null textos list keeps the stored texts as they are; a non-null list, even empty, goes
        // through mergeTextos and replaces them.
        if (dto.getTextos() != null) {
            Long entidadeId = entidadeTributacao.getEntidade().getId();
            Long exercicio = entidadeTributacao.getExercicio();

            List<DocumentoTexto> textosEntrada = dto.getTextos().stream().map(tdto -> {
                // Missing composite-key parts are filled from the taxation parameters, while parts
                // already set are kept, e.g. a text arriving with entidade already set keeps that
                // entidade and only gets the exercise filled in.
                DocumentoTexto texto = DocumentoTextoDTO.toEntity(tdto, entity.getId());
                if (texto.getId() == null) texto.setId(new DocumentoTextoId());
                if (texto.getId().getEntidade() == null) texto.getId().setEntidade(entidadeId);
                if (texto.getId().getExercicio() == null) texto.getId().setExercicio(exercicio);
                return texto;
            }).toList();

            List<DocumentoTexto> textos = entity.mergeTextos(textosEntrada);
            entity.getTextos().clear();
            entity.getTextos().addAll(textos);
        }

        // Returns whatever the repository's save returns, which callers should use rather than the
        // local variable.
        return documentoTipoRepository.save(entity);
    }

    /**
     * Rules by validity kind: POR_TIPO_DOCUMENTO needs exactly one of validadeData or a positive
     * validadeDia; POR_FINALIDADE and NAO_POSSUI forbid both, and POR_FINALIDADE also needs at
     * least one finalidade. For example, POR_TIPO_DOCUMENTO with no date and validadeDia 0 fails
     * as empty, while a date plus validadeDia 30 fails as both filled.
     */
    private void validaTipoDocumento(Long exercicioAtual, DocumentoTipoDTO dto) {
        switch (TipoValidadeDocumento.fromValue(dto.getValidade())) {
            case POR_TIPO_DOCUMENTO -> {
                if (checkPorTipoDocumentoCamposNulos(dto))
                    throw new EloValidationException("Para tipo de validade 'Por Tipo Documento', o campo 'Validade na Data' ou 'Validade em Dias' deve ser configurado.");

                if (checkPorTipoDocumentoAmbosCamposPreenchidos(dto))
                    throw new EloValidationException("Para tipo de validade 'Por Tipo Documento', apenas um dos campos 'Validade na Data' e 'Validade em Dias' podem estar preenchidos.");
            }
            case POR_FINALIDADE -> {
                if (checkPeloMenosUmCampoValidadePreenchido(dto))
                    throw new EloValidationException("Para o tipo de validade diferente de 'Por Tipo Documento', os campos referente a validade (Validade na Data e Validade em Dias) não devem estar preenchidos.");

                if (dto.getFinalidades().isEmpty())
                    throw new EloValidationException("Para o tipo de validade 'Por Finalidade' é necessário cadastrar ao menos uma finalidade.");
            }
            case NAO_POSSUI -> {
                if (checkPeloMenosUmCampoValidadePreenchido(dto))
                    throw new EloValidationException("Para o tipo de validade diferente de 'Por Tipo Documento', os campos referente a validade (Validade na Data e Validade em Dias) não devem estar preenchidos.");
            }
            default -> {
            }
        }

        // Finalidade rules run only for a non-null list: no repeated ids, every item has an
        // exercise, and that exercise equals the current one, so finalidades of other exercises
        // cannot be edited through this DTO.
        if (Objects.nonNull(dto.getFinalidades())) {
            // Regra que valida se as finalidades não possuem ID's duplicados
            validaFinalidadesIdsDuplicados(dto.getFinalidades());

            // Regra que valida se todas as finalidades possuem um exercício
            if (dto.getFinalidades().stream().anyMatch(finalidade -> Objects.isNull(finalidade.getExercicio())))
                throw new EloValidationException("Existe finalidade sem exercício configurado.");

            // Regra que valida se todas as finalidades são do mesmo exercício atual
            if (dto.getFinalidades().stream().anyMatch(finalidade -> !exercicioAtual.equals(finalidade.getExercicio())))
                throw new EloValidationException("Somente será possível atualizar as finalidades do mesmo exercício.");
        }

        // Signature dates are checked last, after all validity and finalidade rules.
        verifyDatasAssinaturas(dto.getAssinaturas());
    }

    /**
     * Only signatures without a sequencia must start today or later, so stored ones with past
     * start dates still pass; a final date is optional and may equal the start date, since
     * isBefore is strict.
     */
    private void verifyDatasAssinaturas(List<DocumentoTipoAssinaturaDTO> assinaturas) {
        assinaturas.forEach(assinatura -> {
            if(Objects.isNull(assinatura.getSequencia()) && assinatura.getPeriodoInicial().isBefore(LocalDate.now())) {
                throw new EloValidationException("A Data Inicial não pode ser anterior à data de hoje.");
            }
            if (Objects.nonNull(assinatura.getPeriodoFinal()) && assinatura.getPeriodoFinal().isBefore(assinatura.getPeriodoInicial())) {
                throw new EloValidationException(String.format("A Data Final não pode ser anterior à Data Inicial: \"%s\".", DateUtils.localDateToStringFormatoBrasileiro(assinatura.getPeriodoInicial())));
            }
        });
    }

    /**
     * A null validadeDia counts as 0, and only positive values count as filled; this returns true
     * when neither date nor positive days is set.
     */
    private boolean checkPorTipoDocumentoCamposNulos(DocumentoTipoDTO dto) {
        return Objects.isNull(dto.getValidadeData()) && ObjectUtils.defaultIfNull(dto.getValidadeDia(), 0L).compareTo(0L) <= 0;
    }

    /**
     * True when the date is set together with a positive day count.
     */
    private boolean checkPorTipoDocumentoAmbosCamposPreenchidos(DocumentoTipoDTO dto) {
        return Objects.nonNull(dto.getValidadeData()) && ObjectUtils.defaultIfNull(dto.getValidadeDia(), 0L).compareTo(0L) > 0;
    }

    /**
     * True when either the date or a positive day count is set.
     */
    private boolean checkPeloMenosUmCampoValidadePreenchido(DocumentoTipoDTO dto) {
        return Objects.nonNull(dto.getValidadeData()) || ObjectUtils.defaultIfNull(dto.getValidadeDia(), 0L).compareTo(0L) > 0;
    }

    /**
     * Finalidades of the current exercise are merged with the DTO, then those of every other
     * exercise are appended unchanged, so an update never drops them. The result is a new list
     * sorted by exercise and then sequencia.
     */
    private List<DocumentoFinalidade> mergeFinalidades(
            EntidadeTributacao entidadeTributacao,
            DocumentoTipo documentoTipo,
            List<DocumentoFinalidadeDTO> finalidadesDTO) {

        List<DocumentoFinalidade> finalidades = mergeFinalidadesExercicioAtual(entidadeTributacao, documentoTipo, finalidadesDTO);

        // Adiciona as finalidades de outros exercícios para não serem removidas do tipo de documento
        finalidades.addAll(documentoTipo.getFinalidadesForaDoExercicio(entidadeTributacao.getExercicio()));

        return finalidades.stream()
                .sorted(Comparator.comparing(DocumentoFinalidade::getExercicio)
                        .thenComparing(DocumentoFinalidade::getSequencia))
                .collect(Collectors.toList());
    }

    /**
     * DTOs become entities through DocumentoFinalidade.from and are paired with the stored
     * finalidades by id through ListUtils.merge, using DocumentoFinalidade::merge for matches.
     */
    private List<DocumentoFinalidade> mergeFinalidadesExercicioAtual(
            EntidadeTributacao entidadeTributacao,
            DocumentoTipo documentoTipo,
            List<DocumentoFinalidadeDTO> finalidadesDTO) {

        List<DocumentoFinalidade> finalidadesFromDTO = finalidadesDTO.stream()
                .map(finalidadeDTO -> DocumentoFinalidade.from(finalidadeDTO, entidadeTributacao, documentoTipo))
                .collect(Collectors.toList());

        List<DocumentoFinalidade> documentoFinalidades = ListUtils.merge(
                documentoTipo.getFinalidades(),
                finalidadesFromDTO,
                DocumentoFinalidade::getId,
                DocumentoFinalidade::merge);

        // The next sequence is taken from the stored finalidades, still uncleared here. With
        // stored sequences 1, 2 and 4 in the current exercise, two new items get 5 and 6 while
        // existing items keep theirs. AtomicLong gives the lambda a mutable counter.
        AtomicLong sequencia = new AtomicLong(this.getNextFinalidadeSequencia(
                documentoTipo.getFinalidades(),
                entidadeTributacao.getExercicio()));

        // Definir valor para a Sequencia de novas finalidades
        documentoFinalidades.forEach(finalidade -> finalidade.setSequencia(
                Objects.isNull(finalidade.getSequencia()) ? sequencia.getAndIncrement() : finalidade.getSequencia()));

        return documentoFinalidades;
    }

    /**
     * Only non-null ids are compared, so any number of new finalidades without ids pass; ids 3, 7,
     * 3 would be rejected.
     */
    private void validaFinalidadesIdsDuplicados(List<DocumentoFinalidadeDTO> finalidadesDTO) {
        List<Long> idsDuplicados = ListUtils.findDuplicateItems(finalidadesDTO.stream()
                .filter(finalidadeDTO -> Objects.nonNull(finalidadeDTO.getId()))
                .map(DocumentoFinalidadeDTO::getId)
                .collect(Collectors.toList()));

        if (!idsDuplicados.isEmpty()) {
            throw new EloValidationException("Existem finalidades com ID's duplicados.");
        }
    }

    /**
     * Skips items with null sequencia or another exercise; returns max plus one, or 1 when none
     * qualify.
     */
    private Long getNextFinalidadeSequencia(List<DocumentoFinalidade> finalidades, Long exercicio) {
        return finalidades.stream()
                .filter(item -> Objects.nonNull(item.getSequencia()) && exercicio.equals(item.getExercicio()))
                .map(DocumentoFinalidade::getSequencia)
                .max(Long::compare)
                .map(max -> max + 1)
                .orElse(1L);
    }

    /**
     * Returns null both when the document does not exist and when its type is not permitted.
     */
    public DocumentoTipoDTO findByDocumentoIdAndPermitido(Long documentoId) {
        return documentoRepository.findById(documentoId)
                .map(this::mapDocumentoToPermitidoTipoDTO)
                .orElse(null);
    }

    /**
     * Types that generate a central document and are not per general registry are returned without
     * a permission check; every other type must appear in findPermitidos for the document's
     * registry type.
     */
    private DocumentoTipoDTO mapDocumentoToPermitidoTipoDTO(Documento documento){
        DocumentoTipo documentoTipo = documento.getDocumentoTipo();

        if (isPermitidoSemCadastroGeral(documentoTipo)) {
            return DocumentoTipoDTO.of(documentoTipo);
        } else {
            return findPermitidoComCadastroGeralPorId(documento.getTipoCadastro(), documentoTipo);
        }
    }

    private boolean isPermitidoSemCadastroGeral(DocumentoTipo documentoTipo) {
        // Null flags never match, since Boolean.TRUE.equals and Boolean.FALSE.equals are both
        // false for null.
        return Boolean.TRUE.equals(documentoTipo.getGeraDocumentoCentral()) && Boolean.FALSE.equals(documentoTipo.getPorCadastroGeral());
    }

    /**
     * A null registry type yields null without querying; otherwise findPermitidos runs, which can
     * fail with 403 when no user is linked, and the first entry with the same type id is returned.
     */
    private DocumentoTipoDTO findPermitidoComCadastroGeralPorId(TipoCadastro tipoCadastro, DocumentoTipo documentoTipo) {
        return Optional.ofNullable(tipoCadastro)
                .map(tc -> findPermitidos(tc.getValue()))
                .orElse(List.of())
                .stream()
                .filter(dto -> Objects.equals(dto.getId(), documentoTipo.getId()))
                .findFirst()
                .orElse(null);
    }

}
