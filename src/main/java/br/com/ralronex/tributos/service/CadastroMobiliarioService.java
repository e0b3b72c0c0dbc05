/*
 * Manages municipal business registrations (cadastro mobiliário). It handles creation, full and
 * partial updates, search, status history and deletion, plus a batch job that moves records with
 * expired permits to a configured status. Writes go through `CadastroMobiliarioRepository` and the
 * inherited `CrudService` save. Related entities such as CNAEs, fiscal regimes, professionals and
 * advertising are resolved through their own repositories and services before the record is saved.
 * The expired-permit job runs in two passes, status update then reindexing, and writes a log row
 * per record so each can fail independently. Searches build a Lucene query and pass a matching
 * database criteria object to `HibernateSearchService`, which chooses between them.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.AtualizacaoAlvaraVencidoMobiliarioLog;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.PessoaMobiliario;
import br.com.ralronex.tributos.domain.Proprietario;
import br.com.ralronex.tributos.domain.SituacaoMobiliario;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.camposdinamicos.FuncionalidadeCampo;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliario;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliarioAtividade;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliarioCnae;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliarioSituacao;
import br.com.ralronex.tributos.domain.mobiliario.ContratoSocial;
import br.com.ralronex.tributos.domain.mobiliario.ContratoSocialPessoa;
import br.com.ralronex.tributos.domain.mobiliario.RegimeFiscalPeriodo;
import br.com.ralronex.tributos.domain.publicidade.MobiliarioPublicidade;
import br.com.ralronex.tributos.domain.tarefaassincrona.TarefaAssincronaExecucao;
import br.com.ralronex.tributos.dto.AdvancedSearchItemDTO;
import br.com.ralronex.tributos.dto.AtualizaAlvaraVencidoMobiliarioResponseDTO;
import br.com.ralronex.tributos.dto.CadastroGeralSearchParamsDTO;
import br.com.ralronex.tributos.dto.CadastroMobiliarioAlteracaoCadastralDTO;
import br.com.ralronex.tributos.dto.CadastroMobiliarioCnaeDTO;
import br.com.ralronex.tributos.dto.CadastroMobiliarioDTO;
import br.com.ralronex.tributos.dto.CadastroMobiliarioRowDTO;
import br.com.ralronex.tributos.dto.CadastroMobiliarioSituacaoDTO;
import br.com.ralronex.tributos.dto.CadastroSearchDTO;
import br.com.ralronex.tributos.dto.ContratoSocialDTO;
import br.com.ralronex.tributos.dto.FiltroAlvaraVencidoDTO;
import br.com.ralronex.tributos.dto.RegimeFiscalPeriodoAlteracaoDTO;
import br.com.ralronex.tributos.dto.mobile.CadastroMobiliarioMobileDTO;
import br.com.ralronex.tributos.enums.ProcessosAtualizacaoAlvaraVencidoMobiliario;
import br.com.ralronex.tributos.exception.CadastroMobiliarioNaoEncontradoException;
import br.com.ralronex.tributos.hibernatesearch.domain.HibernateSearchParams;
import br.com.ralronex.tributos.hibernatesearch.facet.FacetCadastroGeral;
import br.com.ralronex.tributos.hibernatesearch.facet.FacetCadastroMobiliario;
import br.com.ralronex.tributos.repository.AtualizacaoAlvaraVencidoMobiliarioLogRepository;
import br.com.ralronex.tributos.repository.CadastroMobiliarioSituacaoRepository;
import br.com.ralronex.tributos.repository.CategoriaMobiliarioRepository;
import br.com.ralronex.tributos.repository.ClassificacaoMobiliarioRepository;
import br.com.ralronex.tributos.repository.CnaeRepository;
import br.com.ralronex.tributos.repository.PessoaMobiliarioRepository;
import br.com.ralronex.tributos.repository.PessoaRepository;
import br.com.ralronex.tributos.repository.RegimeFiscalRepository;
import br.com.ralronex.tributos.repository.SequenceGeneratorRepository;
import br.com.ralronex.tributos.repository.mobiliario.CadastroMobiliarioRepository;
import br.com.ralronex.tributos.repository.mobiliario.MobiliarioCnaeRepository;
import br.com.ralronex.tributos.repository.projections.CadastroMobiliarioAlvaraVencidoProjection;
import br.com.ralronex.tributos.repository.projections.CadastroMobiliarioSolicitacaoAlvaraProjection;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.camposdinamicos.RespostaService;
import br.com.ralronex.tributos.service.hibernatesearch.fallback.CadastroSearchCriteria;
import br.com.ralronex.tributos.service.hibernatesearch.fallback.CadastroSearchCriterios;
import br.com.ralronex.tributos.util.DateUtils;
import br.com.ralronex.tributos.util.UsuarioUtils;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.search.BoostQuery;
import org.apache.lucene.search.Query;
import org.hibernate.search.query.dsl.BooleanJunction;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

@Service
@Slf4j
@AllArgsConstructor
public class CadastroMobiliarioService extends CrudService<CadastroMobiliario, Long> {

    private final CadastroMobiliarioRepository cadastroMobiliarioRepository;
    private final PessoaRepository pessoaRepository;
    private final PessoaMobiliarioRepository pessoaMobiliarioRepository;
    private final CategoriaMobiliarioRepository categoriaMobiliarioRepository;
    private final ClassificacaoMobiliarioRepository classificacaoMobiliarioRepository;
    private final CnaeRepository cnaeRepository;
    private final RegimeFiscalRepository regimeFiscalRepository;
    private final MobiliarioCnaeRepository mobiliarioCnaeRepository;
    /**
     * Runs the search: it receives both the Lucene query and the fallback criteria and returns the
     * page wrapped in a `CadastroSearchDTO`.
     */
    private final HibernateSearchService hibernateSearchService;
    private final ParametroGeralService parametroGeralService;
    private final SituacaoMobiliarioService situacaoMobiliarioService;
    private final RespostaService respostaService;
    private final EnderecoCorrespondenciaService enderecoCorrespondenciaService;
    /**
     * Supplies the sequence name used to generate a new `cadastroGeral` code when the DTO does not
     * carry one.
     */
    private final SequenceCadastroGeralService sequenceCadastroGeralService;
    private final SequenceGeneratorRepository sequenceGeneratorRepository;
    /**
     * Used directly for `flush` before validations and deletes, and for `getReference` in the
     * expired-permit job.
     */
    private final EntityManager entityManager;
    private final CadastroMobiliarioProfissionalService mobiliarioProfissionalService;
    private final CadastroGeralService cadastroGeralService;
    private final CadastroMobiliarioSituacaoRepository cadastroMobiliarioSituacaoRepository;
    private final AtualizacaoAlvaraVencidoMobiliarioLogRepository atualizacaoAlvaraVencidoMobiliarioLogRepository;
    private final CadastroImobiliarioService cadastroImobiliarioService;

    /**
     * The parameter name says `cnpjCpf`, and the value is passed unchanged to the repository's
     * person-document lookup. More than one registration can come back.
     */
    public List<CadastroMobiliario> findByCnpj(String cnpjCpf) {
        return cadastroMobiliarioRepository.findByPessoaCnpjCpf(cnpjCpf);
    }

    public CadastroMobiliario findByTipoCadastroAndCadastroGeral(TipoCadastro tipoCadastro, Long cadastroGeral) {
        return cadastroMobiliarioRepository.findByTipoCadastroAndCadastroGeral(tipoCadastro, cadastroGeral);
    }

    public List<CadastroMobiliario> findByDataAlteracaoBetween(LocalDate dataInicial, LocalDate dataFinal) {
        return cadastroMobiliarioRepository.findByDataAlteracaoBetween(dataInicial, dataFinal);
    }

    public Page<CadastroMobiliario> findByDataAlteracaoBetween(LocalDate dataInicial, LocalDate dataFinal, Pageable pageable) {
        return cadastroMobiliarioRepository.findByDataAlteracaoBetween(dataInicial, dataFinal, pageable);
    }

    public List<CadastroMobiliario> findByDataInclusaoBetween(LocalDate dataInicial, LocalDate dataFinal) {
        return cadastroMobiliarioRepository.findByDataInclusaoBetween(dataInicial, dataFinal);
    }

    public Page<CadastroMobiliario> findByDataInclusaoBetween(LocalDate dataInicial, LocalDate dataFinal, Pageable pageable) {
        return cadastroMobiliarioRepository.findByDataInclusaoBetween(dataInicial, dataFinal, pageable);
    }

    public List<CadastroMobiliario> findCnpjsPorPeriodo(LocalDateTime dataHoraInicial, LocalDateTime dataHoraFinal) {
        return cadastroMobiliarioRepository.findCnpjsPorPeriodo(dataHoraInicial, dataHoraFinal);
    }

    /**
     * Partial update keyed by `tipoCadastro` plus `cadastroGeral`, not by id. Each related entity
     * is replaced only when its id in the DTO is non-null. The CNAE and fiscal-regime lists are
     * replaced wholesale only when the DTO list is non-empty, so an empty or null list leaves the
     * stored list untouched.
     */
    public CadastroMobiliario alteracaoCadastral(CadastroMobiliarioAlteracaoCadastralDTO cadastroMobiliarioAlteracaoCadastralDTO) {
        CadastroMobiliario cadastroMobiliario = buscarCadastroMobiliario(cadastroMobiliarioAlteracaoCadastralDTO);
        // Each lookup is by the id in the DTO. The result of `findOne` is assigned as returned,
        // with no not-found check here.
        Optional.ofNullable(cadastroMobiliarioAlteracaoCadastralDTO.getPessoaEmpresa())
                .ifPresent(pessoaEmpresa -> cadastroMobiliario.setPessoaEmpresa(pessoaRepository.findOne(pessoaEmpresa)));
        Optional.ofNullable(cadastroMobiliarioAlteracaoCadastralDTO.getPessoaMobiliario())
                .ifPresent(pessoaMobiliario -> cadastroMobiliario.setPessoaMobiliario(pessoaMobiliarioRepository.findOne(pessoaMobiliario)));
        Optional.ofNullable(cadastroMobiliarioAlteracaoCadastralDTO.getCategoriaMobiliario())
                .ifPresent(categoriaMobiliario -> cadastroMobiliario.setCategoriaMobiliario(categoriaMobiliarioRepository.findOne(categoriaMobiliario)));
        Optional.ofNullable(cadastroMobiliarioAlteracaoCadastralDTO.getClassificacaoMobiliario())
                .ifPresent(classificacaoMobiliario -> cadastroMobiliario.setClassificacaoMobiliario(classificacaoMobiliarioRepository.findOne(classificacaoMobiliario)));

        // CNAEs are cleared and rebuilt rather than merged. Sending two CNAEs replaces every
        // existing entry with exactly those two.
        if (Objects.nonNull(cadastroMobiliarioAlteracaoCadastralDTO.getCnaes()) && !cadastroMobiliarioAlteracaoCadastralDTO.getCnaes().isEmpty()) {
            cadastroMobiliario.getCadastroMobiliarioCnaes().clear();
            // Flushes the persistence context right after the clear, so the removal reaches the
            // database before the new CNAE rows are attached to the same collection.
            mobiliarioCnaeRepository.flush();
            cadastroMobiliario.getCadastroMobiliarioCnaes().addAll(
                    cadastroMobiliarioAlteracaoCadastralDTO.getCnaes().stream()
                            .map(cnae -> atualizarCnaes(cadastroMobiliario, cnae))
                            .collect(Collectors.toList()));
        }

        // Fiscal-regime periods follow the same clear-and-rebuild rule as CNAEs, but with no flush
        // between the clear and the additions.
        if (Objects.nonNull(cadastroMobiliarioAlteracaoCadastralDTO.getRegimesFiscais()) && !cadastroMobiliarioAlteracaoCadastralDTO.getRegimesFiscais().isEmpty()) {
            cadastroMobiliario.getRegimeFiscalPeriodo().clear();
            for (RegimeFiscalPeriodoAlteracaoDTO dto : cadastroMobiliarioAlteracaoCadastralDTO.getRegimesFiscais()) {
                cadastroMobiliario.getRegimeFiscalPeriodo().add(atualizarRegimeFiscal(cadastroMobiliario, dto));
            }
        }
        // Applied after the related entities are resolved, so whatever `set` copies from the DTO
        // is layered on top of those assignments before the single save.
        cadastroMobiliario.set(cadastroMobiliarioAlteracaoCadastralDTO);
        return cadastroMobiliarioRepository.save(cadastroMobiliario);
    }

    /**
     * Throws `CadastroMobiliarioNaoEncontradoException` with HTTP 400 rather than returning null,
     * so callers of `alteracaoCadastral` never see a missing record.
     */
    private CadastroMobiliario buscarCadastroMobiliario(CadastroMobiliarioAlteracaoCadastralDTO dto) {
        CadastroMobiliario cadastroMobiliario = cadastroMobiliarioRepository.findByTipoCadastroAndCadastroGeral(
                TipoCadastro.fromValue(dto.getTipoCadastro()),
                dto.getCadastroGeral()
        );
        if (Objects.isNull(cadastroMobiliario))
            throw new CadastroMobiliarioNaoEncontradoException(HttpStatus.BAD_REQUEST, String.format("Cadastro %d não encontrado", dto.getCadastroGeral()));
        return cadastroMobiliario;
    }

    /**
     * Builds a fresh CNAE link from the DTO, resolves the CNAE by id and points it back at the
     * owning registration so the relationship is set on both sides.
     */
    private CadastroMobiliarioCnae atualizarCnaes(CadastroMobiliario cadastroMobiliario, CadastroMobiliarioCnaeDTO dto) {
        var cnae = CadastroMobiliarioCnae.set(dto);
        cnae.setCnae(cnaeRepository.findOne(dto.getCnae()));
        cnae.setCadastroMobiliario(cadastroMobiliario);
        return cnae;
    }

    /**
     * Same pattern as `atualizarCnaes`. The back-reference is set through `setCadastroGeral`,
     * which takes the registration itself.
     */
    private RegimeFiscalPeriodo atualizarRegimeFiscal(CadastroMobiliario cadastro, RegimeFiscalPeriodoAlteracaoDTO dto) {
        RegimeFiscalPeriodo regime = RegimeFiscalPeriodo.ofAlteracaoCadastral(dto);
        regime.setRegimeFiscal(regimeFiscalRepository.findOne(dto.getRegimeFiscal()));
        regime.setCadastroGeral(cadastro);
        return regime;
    }

    /**
     * At least one filter is required; both blank is rejected before any query runs. A single
     * filter, for example only the name, is enough.
     */
    public Page<CadastroMobiliarioMobileDTO> searchCadastrosAtivosByNomeAndGrupoAtividade(String nome, String grupoAtividade, Pageable pageable) {
        if (StringUtils.isBlank(nome) && StringUtils.isBlank(grupoAtividade))
            throw new EloValidationException("Necessário filtrar por nome ou grupo de atividade.");
        return cadastroMobiliarioRepository.searchCadastrosAtivosByNomeAndGrupoAtividade(nome, grupoAtividade, pageable);
    }

    /**
     * Free-text search restricted to mobiliário records. A non-blank term must either match the
     * `cadastroGeral` code or fuzzily match one of the listed fields. The fallback criteria uses
     * the same term, fields and type.
     */
    public CadastroSearchDTO<CadastroMobiliarioRowDTO> searchCadastrosMobiliarios(CadastroGeralSearchParamsDTO searchParams, Pageable pageable) {
        // These paths name the indexed fields used by the fuzzy query and the fallback criteria,
        // including owner data reached through the social contracts. Renaming a mapped field
        // requires updating this list.
        List<String> searchFields = Arrays.asList("cep", "atividadePrincipal", "pessoa.nome", "pessoa.cnpjCpf",
                "pessoa.nomeFantasia", "pessoa.rg", "contratosSocial.pessoas.pessoa.nome",
                "contratosSocial.pessoas.pessoa.cnpjCpf", "contratosSocial.pessoas.pessoa.nomeFantasia",
                "contratosSocial.pessoas.pessoa.rg", "enderecoFormatado");
        HibernateSearchParams hibernateSearchParams = new HibernateSearchParams(
                getEm(), CadastroMobiliario.class, pageable, searchParams.getSearch(), searchFields,
                Arrays.asList(br.com.ralronex.tributos.hibernatesearch.facet.FacetCadastroMobiliario.values())
        );
        // The record type is a `must` clause, so results are limited to mobiliário even when the
        // search term is blank.
        BooleanJunction<?> bool = hibernateSearchParams.getQueryBuilder().bool()
                .must(hibernateSearchParams.createQueryWithSpecificField("tipoCadastroDescricao", TipoCadastro.MOBILIARIO.getDescricao()));
        // A blank term lists every mobiliário record, as the database fallback does.
        if (StringUtils.isNotBlank(searchParams.getSearch())) {
            // Inner `should` group: a hit on either clause qualifies. The exact `cadastroGeral`
            // match gets a 1.5 boost so that typing a registration code ranks that record above
            // fuzzy text matches.
            bool.must(hibernateSearchParams.getQueryBuilder().bool()
                    .should(new BoostQuery(hibernateSearchParams.createQueryWithSpecificField("cadastroGeral", searchParams.getSearch()), 1.5f))
                    .should(hibernateSearchParams.createFuzzyQuery())
                    .createQuery());
        }
        Query query = bool.createQuery();
        CadastroSearchCriteria criteria = CadastroSearchCriterios.porTermoComCamposCadastroGeral(CadastroMobiliario.class, searchParams.getSearch(), searchFields, TipoCadastro.MOBILIARIO, pageable);
        return hibernateSearchService.geraCadastroSearchDTO(criteria, query, hibernateSearchParams, searchParams.getFacets(), CadastroMobiliarioRowDTO::from);
    }

    /**
     * Each item names a field and a value. Every non-blank item becomes a required clause, and
     * blank ones are skipped. Logically deleted records and other registration types are always
     * excluded.
     */
    public CadastroSearchDTO<CadastroMobiliarioRowDTO> advancedSearchCadastrosMobiliarios(List<AdvancedSearchItemDTO> searchParams, Pageable pageable) {
        // The search term is empty and the field list comes from the item names. Only the explicit
        // per-field clauses built below do the filtering.
        HibernateSearchParams hibernateSearchParams = new HibernateSearchParams(
                cadastroGeralService.getEm(), CadastroMobiliario.class, pageable, "",
                searchParams.stream().map(AdvancedSearchItemDTO::getName).collect(Collectors.toList()),
                Arrays.asList(FacetCadastroMobiliario.values())
        );
        BooleanJunction<?> bool = hibernateSearchParams.getQueryBuilder().bool();
        searchParams.forEach(item -> {
            if (StringUtils.isNotBlank(item.getValue()))
                bool.must(hibernateSearchParams.createQueryWithSpecificField(item.getName(), item.getValue()));
        });
        Query query = bool
                .must(hibernateSearchParams.createQueryWithSpecificField(FacetCadastroGeral.EXCLUSAO_LOGICA.getName(), "false"))
                .must(hibernateSearchParams.createQueryWithSpecificField("tipoCadastroDescricao", TipoCadastro.MOBILIARIO.getDescricao()))
                .createQuery();
        CadastroSearchCriteria criteria = CadastroSearchCriterios.avancado(CadastroMobiliario.class, searchParams, TipoCadastro.MOBILIARIO, pageable);
        // An empty facet list is passed, so advanced search returns no facet selections.
        return hibernateSearchService.geraCadastroSearchDTO(criteria, query, hibernateSearchParams, new ArrayList<>(), CadastroMobiliarioRowDTO::from);
    }

    /**
     * Creates a new registration. The order matters: static validation, DTO-to-entity mapping,
     * dynamic-field validation, the initial status, back-references on every child collection, an
     * optional generated code, then owners. Everything is persisted in one save at the end.
     */
    public CadastroMobiliarioDTO save(CadastroMobiliarioDTO cadastroMobiliarioDTO) {
        camposObrigatoriosValidate(cadastroMobiliarioDTO);
        var cadastroMobiliario = cadastroMobiliarioDTO.toEntity();
        var profissionais = mobiliarioProfissionalService.mappingProfissionaisDtoToEntity(cadastroMobiliarioDTO, cadastroMobiliario);
        // Validates dynamic-field answers on the mapped entity rather than the DTO, because the
        // answers only exist as entities after `toEntity`.
        camposDinamicosObrigatoriosValidate(cadastroMobiliario);
        cadastroMobiliario.setUsuario(UsuarioUtils.getUsuarioAise());

        // The DTO's status id must exist. For example, a missing id 7 fails with "Situação 7 não
        // encontrada." before anything is written.
        final SituacaoMobiliario situacaoMobiliario = situacaoMobiliarioService.findById(cadastroMobiliarioDTO.getSituacaoMobiliario())
                .orElseThrow(() -> new EloValidationException(String.format("Situação %d não encontrada.", cadastroMobiliarioDTO.getSituacaoMobiliario())));

        // A new registration starts with exactly one status entry: sequence 1, marked current,
        // with the inclusion user taken from the registration's user.
        CadastroMobiliarioSituacao cadastroMobiliarioSituacao = new CadastroMobiliarioSituacao();
        cadastroMobiliarioSituacao.setSequencia(1L);
        cadastroMobiliarioSituacao.setCadastroMobiliario(cadastroMobiliario);
        cadastroMobiliarioSituacao.setAtual(Boolean.TRUE);
        cadastroMobiliarioSituacao.setSituacaoMobiliario(situacaoMobiliario);
        cadastroMobiliarioSituacao.setDataInclusao(LocalDate.now());
        cadastroMobiliarioSituacao.setDataAlteracao(LocalDate.now());
        cadastroMobiliarioSituacao.setUsuarioInclusao(cadastroMobiliario.getUsuario());

        cadastroMobiliario.getCadastroMobiliarioSituacoes().add(cadastroMobiliarioSituacao);
        // Child collections come from the DTO without their parent link. Each child is pointed
        // back at the registration so the association is stored with the parent reference.
        cadastroMobiliario.getCadastroMobiliarioAtividades().forEach(atividade -> atividade.setCadastroMobiliario(cadastroMobiliario));
        cadastroMobiliario.getCadastroMobiliarioHorariosEspeciais().forEach(horarioEspecial -> horarioEspecial.setCadastroMobiliario(cadastroMobiliario));

        cadastroMobiliario.getCadastroMobiliarioCnaes().forEach(cnae -> cnae.setCadastroMobiliario(cadastroMobiliario));
        cadastroMobiliario.getRespostasMobiliarios().forEach(resposta -> resposta.setCadastroMobiliario(cadastroMobiliario));
        cadastroMobiliario.getRegimeFiscalPeriodo().forEach(regimeFiscalPeriodo -> regimeFiscalPeriodo.setCadastroGeral(cadastroMobiliario));
        cadastroMobiliario.getPublicidades().forEach(publicidade -> publicidade.setCadastroMobiliario(cadastroMobiliario));

        // Replaces each advertising entry's property reference that carries only a `cadastroGeral`
        // code with the full property record. It throws if that code does not exist.
        resolvePublicidadesCadastroImobiliario(cadastroMobiliario.getPublicidades());

        // A code is generated only when the DTO has none. `camposObrigatoriosValidate` rejects a
        // supplied code when the sequential-code parameter is on. Observation references are
        // refreshed afterwards so they carry the new code.
        if (Objects.isNull(cadastroMobiliarioDTO.getCadastroGeral())) {
            cadastroMobiliario.setCadastroGeral(getCadastroGeralBySequence(cadastroMobiliario));
            cadastroMobiliario.atualizaReferenciaObservacoes();
        }
        // Observations sent without an author, null or blank, are attributed to the logged-in
        // user. Authors that are already set are kept.
        cadastroMobiliario.getObservacoes()
                .stream()
                .filter(obs -> obs.getUsuario() == null || obs.getUsuario().isBlank())
                .forEach(obs -> obs.setUsuario(SecurityUtils.getPreferredUsername()));

        if (!profissionais.isEmpty())
            mobiliarioProfissionalService.saveProfissionaisEmCadastroMobiliario(cadastroMobiliario, profissionais);

        // Owners sent with a new registration become one social contract with sequence 1. Each
        // owner is linked with zero capital percentage. Only the first owner in list order is
        // marked responsible.
        if (!cadastroMobiliarioDTO.getProprietarios().isEmpty()) {
            ContratoSocial contratoSocial = new ContratoSocial();
            contratoSocial.setSequencia(1L);
            contratoSocial.setUsuario(SecurityUtils.getUserAise());
            contratoSocial.setCadastroMobiliario(cadastroMobiliario);
            cadastroMobiliario.getContratosSocial().add(contratoSocial);

            // An `AtomicReference` holds the flag because the lambda cannot reassign a local
            // variable. With owners [A, B, C], A gets `true`, and the flag flips so B and C get
            // `false`.
            AtomicReference<Boolean> responsavel = new AtomicReference<>(Boolean.TRUE);
            cadastroMobiliarioDTO.getProprietarios().forEach(proprietario -> {
                var contratoSocialPessoa = new ContratoSocialPessoa();
                contratoSocialPessoa.setPessoa(proprietario.getPessoa());
                contratoSocialPessoa.setPercentualCapital(BigDecimal.ZERO);
                contratoSocialPessoa.setResponsavel(responsavel.get());
                contratoSocial.getPessoas().add(contratoSocialPessoa);
                responsavel.set(Boolean.FALSE);
            });
        }
        return saveCadastroMobiliario(cadastroMobiliario);
    }

    /**
     * Full update by id. The DTO is mapped to a detached entity, advertising links and
     * professionals are adjusted, and the result is merged into the stored record. The
     * registration is loaded only after the flush.
     */
    public CadastroMobiliarioDTO update(Long id, CadastroMobiliarioDTO cadastroMobiliarioDTO) {
        camposObrigatoriosValidate(cadastroMobiliarioDTO);
        // The DTO's id must match the path id. Otherwise the request is rejected before anything
        // is changed.
        if (!Objects.equals(cadastroMobiliarioDTO.getId(), id)) {
            throw new EloValidationException("Para atualizar os dados, os cadastros devem ser os mesmos.");
        }
        var cadastroMobiliarioToMerge = cadastroMobiliarioDTO.toEntity();
        resolvePublicidadesCadastroImobiliario(cadastroMobiliarioToMerge.getPublicidades());
        // Professionals are reconciled against the stored registration before the merge. The
        // following flush pushes those pending changes to the database ahead of validation and the
        // merge.
        mobiliarioProfissionalService.ajustarProfissionaisEmCadastroMobiliario(cadastroMobiliarioDTO, cadastroMobiliarioToMerge);
        entityManager.flush();
        camposDinamicosObrigatoriosValidate(cadastroMobiliarioToMerge);
        var cadastroMobiliarioFound = findCadastroMobiliarioById(id);
        // `merge` is the entity's own method: it copies the incoming state onto the loaded record,
        // and the result is saved and returned as a DTO.
        return saveCadastroMobiliario(cadastroMobiliarioFound.merge(cadastroMobiliarioToMerge));
    }

    /**
     * Entries with no property, or a property without a `cadastroGeral` code, are left unchanged.
     * Only entries carrying a code are resolved to the stored property.
     */
    private void resolvePublicidadesCadastroImobiliario(List<MobiliarioPublicidade> publicidades) {
        publicidades.stream()
                .filter(publicidade ->
                        publicidade.getCadastroImobiliario() != null && publicidade.getCadastroImobiliario().getCadastroGeral() != null
                )
                .forEach(publicidade -> publicidade.setCadastroImobiliario(
                        cadastroImobiliarioService.findByCadastroGeralOrThrow(
                                publicidade.getCadastroImobiliario().getCadastroGeral()
                        )
                ));
    }

    /**
     * Saves, converts to DTO, and then attaches the grouped dynamic-field answers looked up by the
     * saved id. A new record therefore gets its answers from its freshly assigned id.
     */
    public CadastroMobiliarioDTO saveCadastroMobiliario(CadastroMobiliario cadastroMobiliario) {
        var cadastroMobiliarioSaved = CadastroMobiliarioDTO.from(cadastroMobiliarioRepository.save(cadastroMobiliario));
        cadastroMobiliarioSaved.setRespostasMobiliario(
                respostaService.getRespostasAgrupadas(FuncionalidadeCampo.MOBILIARIO, cadastroMobiliarioSaved.getId())
        );
        return cadastroMobiliarioSaved;
    }

    /**
     * The sequence name depends on the registration itself through `getExpression`. Each call
     * consumes one value from that database sequence.
     */
    private Long getCadastroGeralBySequence(CadastroMobiliario cadastroMobiliario) {
        String sequenceNome = sequenceCadastroGeralService.getExpression(cadastroMobiliario);
        return sequenceGeneratorRepository.getNextVal(sequenceNome);
    }

    /**
     * A record with no id is treated as new.
     */
    private boolean isNovoCadastro(CadastroMobiliarioDTO cadastroMobiliarioDTO) {
        return Objects.isNull(cadastroMobiliarioDTO.getId());
    }

    /**
     * Rules checked before any mapping. For a new record, the status is required, and a code must
     * not be supplied when the sequential-code parameter is on. A code is required in every other
     * case except a new record under the sequential parameter. Name and CNPJ/CPF are required, and
     * activities are checked when that parameter is on. CNAEs must include a principal when any
     * are given.
     */
    private void camposObrigatoriosValidate(CadastroMobiliarioDTO cadastroMobiliarioDTO) {
        boolean isCodigoMobiliarioSequencial = parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.CODIGO_MOBILIARIO_SEQUENCIAL);
        if (isNovoCadastro(cadastroMobiliarioDTO)) {
            // Because this is an `else if`, a new record with a forbidden code fails on the code
            // before the status is checked.
            if (isCodigoMobiliarioSequencial && Objects.nonNull(cadastroMobiliarioDTO.getCadastroGeral())) {
                throw new EloValidationException("Código do Cadastro não deve ser informado e será gerado automaticamente.");
            } else if (Objects.isNull(cadastroMobiliarioDTO.getSituacaoMobiliario())) {
                throw new EloValidationException("Situação é obrigatória.");
            }
        }
        // The responsible registration, when given, must itself be mobiliário. For example, a
        // property registration here is rejected with its type description in the message.
        if (Objects.nonNull(cadastroMobiliarioDTO.getCmcResponsavel())
                && !TipoCadastro.MOBILIARIO.equals(cadastroMobiliarioDTO.getCmcResponsavel().getTipoCadastro())) {
            throw new EloValidationException(
                    String.format(
                            "O C.M.C Responsável deve ser do tipo Mobiliário, mas foi informado um responsável do tipo %s.",
                            cadastroMobiliarioDTO.getCmcResponsavel().getTipoCadastro().getDescricao()
                    )
            );
        }

        // Taken when the code will be generated or was supplied. For example, an update that drops
        // `cadastroGeral` falls to the `else` branch and fails with "Código do Cadastro é
        // obrigatório." even though the record already exists.
        if ((isCodigoMobiliarioSequencial && isNovoCadastro(cadastroMobiliarioDTO))
                || !Objects.isNull(cadastroMobiliarioDTO.getCadastroGeral())) {

            if (Objects.isNull(cadastroMobiliarioDTO.getPessoa().getNome())) {
                throw new EloValidationException("Nome/Razão é obrigatório.");
            }
            if (Objects.isNull(cadastroMobiliarioDTO.getPessoa().getCnpjCpf())) {
                throw new EloValidationException("CNPJ é obrigatório.");
            }
            // Activity rules apply only when `VALIDACAO_ATIVIDADE_MOBILIARIO` is on: at least one
            // activity, and at least one flagged as principal.
            if (parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.VALIDACAO_ATIVIDADE_MOBILIARIO)) {
                if (cadastroMobiliarioDTO.getCadastroMobiliarioAtividades().isEmpty()) {
                    throw new EloValidationException("O cadastro deve possuir pelo menos uma atividade.");
                }
                if (cadastroMobiliarioDTO.getCadastroMobiliarioAtividades().stream().noneMatch(CadastroMobiliarioAtividade::getAtividadePrincipal)) {
                    throw new EloValidationException("O cadastro deve possuir uma atividade marcada como principal.");
                }
            }
            // Regra de preenchimento de CNAE é ignorada para pessoas físicas ou tipo Autônomo.
            boolean skipCnaeValidation = Optional.ofNullable(cadastroMobiliarioDTO.getPessoaMobiliario())
                    .map(PessoaMobiliario::getDescricao)
                    .map(d -> List.of("fisica", "autonomo").contains(br.com.ralronex.tributos.util.StringUtils.retiraAcentos(d).toLowerCase()))
                    .orElse(false);

            // An empty CNAE list passes. The error fires only when CNAEs exist and none is
            // principal, for example two CNAEs both with `cnaePrincipal` false.
            if (!skipCnaeValidation && !cadastroMobiliarioDTO.getCadastroMobiliarioCnaes().isEmpty() &&
                    cadastroMobiliarioDTO.getCadastroMobiliarioCnaes().stream().noneMatch(CadastroMobiliarioCnae::getCnaePrincipal)) {
                throw new EloValidationException("Nenhum CNAE cadastrado está marcado como principal.");
            }
        } else {
            throw new EloValidationException("Código do Cadastro é obrigatório.");
        }
    }

    /**
     * Delegates to the answer service, which applies the dynamic-field rules for the mobiliário
     * feature to the answers attached to the entity.
     */
    private void camposDinamicosObrigatoriosValidate(CadastroMobiliario cadastroMobiliario) {
        respostaService.validaRespostas(cadastroMobiliario.getRespostasMobiliarios(), FuncionalidadeCampo.MOBILIARIO);
    }

    /**
     * Missing ids raise `EloValidationException` with the id in the message, so every caller below
     * can rely on a non-null result.
     */
    public CadastroMobiliario findCadastroMobiliarioById(Long id) {
        return cadastroMobiliarioRepository.findById(id).orElseThrow(() -> new EloValidationException(String.format("Cadastro mobiliário com o id %d não encontrado.", id)));
    }

    /**
     * Builds the detail view by adding correspondence address, professionals, permit request data
     * and dynamic answers on top of the plain entity-to-DTO mapping.
     */
    public CadastroMobiliarioDTO findCadastroMobiliarioDTO(Long id) {
        CadastroMobiliario cadastroMobiliario = findCadastroMobiliarioById(id);
        CadastroMobiliarioDTO cadastroMobiliarioDTO = CadastroMobiliarioDTO.from(cadastroMobiliario);
        preencheEnderecoCorrespondencia(cadastroMobiliarioDTO);
        mobiliarioProfissionalService.createCadastroMobiliarioProfissionalDTO(cadastroMobiliarioDTO, cadastroMobiliario.getCadastroMobiliarioProfissionais());
        // Only the first permit request returned is used. When there is none, the three permit
        // fields stay as `from` left them.
        CadastroMobiliarioSolicitacaoAlvaraProjection solicitacaoAlvaraProjection = cadastroMobiliarioRepository.findSolicitacoesAlvara(
                cadastroMobiliario.getCadastroGeral()).stream().findFirst().orElse(null);
        Optional.ofNullable(solicitacaoAlvaraProjection).ifPresent(solicitacaoAlvara -> {
            cadastroMobiliarioDTO.setExercicioSolicitacaoAlvara(solicitacaoAlvara.getExercicio());
            cadastroMobiliarioDTO.setNumeroSolicitacaoAlvara(solicitacaoAlvara.getNumeroSolicitacao());
            cadastroMobiliarioDTO.setProtocoloRedeSim(solicitacaoAlvara.getProtocoloRedeSim());
        });
        cadastroMobiliarioDTO.setRespostasMobiliario(
                respostaService.getRespostasAgrupadas(FuncionalidadeCampo.MOBILIARIO, cadastroMobiliarioDTO.getId())
        );
        return cadastroMobiliarioDTO;
    }

    /**
     * Runs only when the DTO carries a correspondence address type. The address is looked up by
     * registration id and that type, and copied field by field into the flat DTO fields.
     */
    private void preencheEnderecoCorrespondencia(CadastroMobiliarioDTO cadastroMobiliarioDTO) {
        Optional.ofNullable(cadastroMobiliarioDTO.getTipoEnderecoCorrespondencia())
                .ifPresent(tipoEnderecoCorrespondencia -> {
                    final var enderecoCorrespondenciaDTO = enderecoCorrespondenciaService.findEnderecoCorrespondenciaByIdAndTipo(
                            cadastroMobiliarioDTO.getId(), tipoEnderecoCorrespondencia
                    );
                    cadastroMobiliarioDTO.setEnderecoCorrespondencia(enderecoCorrespondenciaDTO.getLogradouroDescricao());
                    cadastroMobiliarioDTO.setBairroCorrespondencia(enderecoCorrespondenciaDTO.getBairroDescricao());
                    cadastroMobiliarioDTO.setCidadeUfCorrespondencia(enderecoCorrespondenciaDTO.getCidadeDescricao());
                    cadastroMobiliarioDTO.setComplementoCorrespondencia(enderecoCorrespondenciaDTO.getComplemento());
                    cadastroMobiliarioDTO.setNumeroCorrespondencia(enderecoCorrespondenciaDTO.getNumero());
                    cadastroMobiliarioDTO.setUfCorrespondencia(enderecoCorrespondenciaDTO.getUnidadeFederacao());
                    cadastroMobiliarioDTO.setCepCorrespondencia(enderecoCorrespondenciaDTO.getCep());
                });
    }

    /**
     * Returns the full status history, newest first: sequences 1, 2, 3 come back as 3, 2, 1.
     */
    public List<CadastroMobiliarioSituacaoDTO> getSituacoes(Long id) {
        CadastroMobiliario cadastroMobiliario = findCadastroMobiliarioById(id);
        return cadastroMobiliario.getCadastroMobiliarioSituacoes()
                .stream()
                .map(CadastroMobiliarioSituacaoDTO::from)
                .sorted(Comparator.comparing(CadastroMobiliarioSituacaoDTO::getSequencia).reversed())
                .collect(Collectors.toList());
    }

    /**
     * Adds a status. Every entry currently marked current is switched off and stamped with today's
     * date. The new entry is appended, and closing fields are copied only for a closing status.
     * The returned history is ordered like `getSituacoes`.
     */
    public List<CadastroMobiliarioSituacaoDTO> createSituacao(Long id, CadastroMobiliarioSituacaoDTO newSituacaoDTO) {
        CadastroMobiliario cadastroMobiliario = findCadastroMobiliarioById(id);

        // A status counts as closing only when its type exists and reports `encerramento`. A
        // status without a type is never treated as closing.
        boolean isSituacaoEncerramento = Objects.nonNull(newSituacaoDTO.getSituacaoMobiliario().getTipoSituacaoMobiliario())
                && newSituacaoDTO.getSituacaoMobiliario().getTipoSituacaoMobiliario().getEncerramento();

        // Validation runs before any existing status is touched, so a rejected request leaves the
        // history unchanged.
        validateNewSituacao(newSituacaoDTO, cadastroMobiliario.getDataAbertura(), isSituacaoEncerramento);
        cadastroMobiliario.getCadastroMobiliarioSituacoes().stream()
                .filter(situacao -> Boolean.TRUE.equals(situacao.getAtual()))
                .forEach(situacao -> {
                    situacao.setAtual(Boolean.FALSE);
                    situacao.setDataAlteracao(LocalDate.now());
                });

        final var newSituacao = CadastroMobiliarioSituacao.createNewSituacao(
                newSituacaoDTO,
                cadastroMobiliario, UsuarioUtils.getUsuarioAise()
        );
        cadastroMobiliario.getCadastroMobiliarioSituacoes().add(newSituacao);
        if (isSituacaoEncerramento) {
            cadastroMobiliario.setDataEncerramento(newSituacaoDTO.getDataEncerramento());
            cadastroMobiliario.setIdProcessoEncerramento(newSituacaoDTO.getIdProcesso());
            cadastroMobiliario.setExercicioProcessoEncerramento(newSituacaoDTO.getExercicioProcesso());
        }
        // Uses the inherited `CrudService` save. The returned list is built from the in-memory
        // collection, not re-read.
        save(cadastroMobiliario, null);
        return cadastroMobiliario.getCadastroMobiliarioSituacoes().stream()
                .map(CadastroMobiliarioSituacaoDTO::from)
                .sorted(Comparator.comparing(CadastroMobiliarioSituacaoDTO::getSequencia).reversed())
                .collect(Collectors.toList());
    }

    /**
     * Closing rules: a closing date is required, may not be after today, and must be strictly
     * after the opening date when one exists. For example, opening 2020-05-10 with closing
     * 2020-05-10 is rejected. The process id and year are checked for every status, closing or
     * not.
     */
    private void validateNewSituacao(CadastroMobiliarioSituacaoDTO newSituacaoDTO, LocalDate dataAbertura, boolean isSituacaoEncerramento) {
        if (isSituacaoEncerramento && Objects.isNull(newSituacaoDTO.getDataEncerramento())) {
            throw new EloValidationException("Data de encerramento é obrigatória para uma situação de encerramento.");
        }
        if (isSituacaoEncerramento && newSituacaoDTO.getDataEncerramento().isAfter(LocalDate.now())) {
            throw new EloValidationException("A data de encerramento não pode ser posterior a data de hoje.");
        }
        if (isSituacaoEncerramento && Objects.nonNull(dataAbertura) && !dataAbertura.isBefore(newSituacaoDTO.getDataEncerramento())) {
            throw new EloValidationException(String.format(
                    "A data de encerramento deve ser posterior a data de abertura: \"%s\".",
                    DateUtils.localDateToStringFormatoBrasileiro(dataAbertura)));
        }
        // Process id and year go together. For example, id 15 with no year, or a year with no id,
        // is rejected. Both null, or both set, passes.
        if ((Objects.nonNull(newSituacaoDTO.getIdProcesso()) && Objects.isNull(newSituacaoDTO.getExercicioProcesso()))
                || (Objects.isNull(newSituacaoDTO.getIdProcesso()) && Objects.nonNull(newSituacaoDTO.getExercicioProcesso()))) {
            throw new EloValidationException("Necessário preencher ambos ou nenhum dos campos de processo e ano do processo.");
        }
    }

    /**
     * Contracts flagged excluded are hidden, and a null flag counts as not excluded. The rest are
     * ordered by descending sequence, latest contract first.
     */
    public List<ContratoSocialDTO> getContratosSociais(Long idCadastro) {
        return findCadastroMobiliarioById(idCadastro).getContratosSocial()
                .stream()
                .filter(c -> !Boolean.TRUE.equals(c.getExcluido()))
                .map(ContratoSocialDTO::from)
                .sorted(Comparator.comparing(ContratoSocialDTO::getSequencia).reversed())
                .collect(Collectors.toList());
    }

    /**
     * Professionals are detached first by passing an empty list to keep, and flushed, before the
     * registration is loaded and deleted.
     */
    public void deleteById(Long id) {
        mobiliarioProfissionalService.removeProfissionaisFromCadastroMobiliario(id, new ArrayList<>());
        entityManager.flush();
        CadastroMobiliario cadastroMobiliario = findCadastroMobiliarioById(id);
        cadastroMobiliarioRepository.delete(cadastroMobiliario);
    }

    /**
     * Loads the full list for the person and reports whether it is non-empty.
     */
    public Boolean existsCadastroMobiliarioByPessoa(Long pessoa) {
        List<CadastroMobiliario> cadastros = cadastroMobiliarioRepository.findByPessoaId(pessoa);
        return !cadastros.isEmpty();
    }

    /**
     * Clears and refills the existing collection instead of assigning a new list, so the entity
     * keeps the same collection instance.
     */
    public CadastroMobiliario atualizaProprietarios(CadastroMobiliario cadastroMobiliario, List<Proprietario> proprietarios) {
        cadastroMobiliario.getProprietarios().clear();
        cadastroMobiliario.getProprietarios().addAll(proprietarios);
        return getCrudRepository().save(cadastroMobiliario);
    }


    /**
     * Scheduled-task entry. It resolves the target status, finds registrations whose permit has
     * expired as of today, moves each to that status, reindexes the successes, and reports error
     * count and indexed count.
     */
    public AtualizaAlvaraVencidoMobiliarioResponseDTO atualizaAlvaraVencido(FiltroAlvaraVencidoDTO filtroAlvaraVencidoDTO, TarefaAssincronaExecucao tarefa) {

        // `findOne` may return null, so the explicit check turns a missing configured status into
        // a validation error that stops the run.
        SituacaoMobiliario situacaoMobiliario = situacaoMobiliarioService.findOne(filtroAlvaraVencidoDTO.getStatusMobiliario());
        if (Objects.isNull(situacaoMobiliario)){
            String mensagemErro = "Não foi encontrada a situação do mobiliário configurada";
            log.debug(mensagemErro);
            throw new EloValidationException(mensagemErro);
        }
        List<CadastroMobiliarioAlvaraVencidoProjection> cadastrosVencidos =
                cadastroMobiliarioRepository.findCadastroMobiliarioComAlvaraVencido(
                        situacaoMobiliario.getId(), LocalDate.now()
                );
        // With nothing expired, a default response is returned, and no update, index or log rows
        // are written.
        if (cadastrosVencidos.isEmpty()) {
            log.debug("Não foram encontrados alvarás do cadastro mobiliário vencidos");
            return new AtualizaAlvaraVencidoMobiliarioResponseDTO();
        }

        List<Long> atualizados = atualizaCadastrosComSituacaoAlvaraVencido(
                cadastrosVencidos, situacaoMobiliario, tarefa);
        log.debug("Foram atualizados {} novos cadastros com alvará vencido. ", atualizados.size());

        // Only records that were updated successfully are reindexed, so a record whose update
        // failed is never indexed in this run.
        List<Long> indexados = indexar(atualizados, tarefa);
        log.debug("Foram indexados {} novos cadastros com alvará vencido. ", indexados.size());
        return AtualizaAlvaraVencidoMobiliarioResponseDTO.of(
                getQtdErrosAtualizacaoAlvaraVencido(indexados, atualizados, cadastrosVencidos), indexados.size());
    }

    /**
     * The two stages lose records one after the other. For example, 10 expired, 8 updated and 7
     * indexed gives 1 indexing error plus 2 update errors, reported as 3.
     */
    private Integer getQtdErrosAtualizacaoAlvaraVencido(List<Long> indexados, List<Long> atualizados,
            List<CadastroMobiliarioAlvaraVencidoProjection> cadastrosVencidos) {
        Integer errosIndexacao = atualizados.size() - indexados.size();
        Integer errosAtualizacao = cadastrosVencidos.size() - atualizados.size();
        log.debug("Ocorreram {} erros na indexação.", errosIndexacao);
        log.debug("Ocorreram {} erros na atualização.", errosAtualizacao);
        return errosIndexacao + errosAtualizacao;

    }

    /**
     * Each record is indexed in its own try/catch, so one failure is logged and skipped while the
     * loop continues. Only ids that indexed without an exception are returned.
     */
    private List<Long> indexar(List<Long> cadastros,  TarefaAssincronaExecucao tarefa) {

        List<Long> sucesso = new ArrayList<>();

        for (Long cadastroId : cadastros) {
            try{
                log.debug(String.format("Iniciando indexação do cadastro %s", cadastroId));
                cadastroGeralService.indexCadastroGeralById(cadastroId);
                // Indexing success rows carry no old or new status ids; only the task and the
                // process stage are recorded.
                createAndSaveLogCadastrosVencidosSucesso(tarefa, null, null,
                        ProcessosAtualizacaoAlvaraVencidoMobiliario.INDEXACAO);
                log.debug(String.format("Cadastro Geral %s indexado com sucesso", cadastroId));
                sucesso.add(cadastroId);
            } catch (Exception e){
                log.error(String.format("Erro ao indexar cadastro %s: %s", cadastroId, e.getMessage()), e);
                String mensagemErro = String.format("Erro ao indexar cadastro %s", cadastroId);
                // The stack trace is stored as text in the error log row, alongside the logged
                // exception.
                String stackTrace = Arrays.toString(e.getStackTrace());
                createAndSaveLogCadastrosVencidosErro(tarefa, ProcessosAtualizacaoAlvaraVencidoMobiliario.INDEXACAO,
                        mensagemErro, stackTrace);
            }
        }
        return sucesso;
    }

    /**
     * Loads the status row referenced by the projection and clears its current flag. This runs
     * only when the projection has a current status id.
     */
    private void atualizaSituacaoAtualCadastroVencido(CadastroMobiliarioAlvaraVencidoProjection cadastro) {
        CadastroMobiliarioSituacao situacaoAtual = cadastroMobiliarioSituacaoRepository.findOne(
                cadastro.getSituacaoAtualId());
        situacaoAtual.setAtual(Boolean.FALSE);
        cadastroMobiliarioSituacaoRepository.save(situacaoAtual);
        log.debug(String.format("Situação atual do cadastro %s denotada como false",
                cadastro.getCadastroMobiliarioId()));
    }
    /**
     * One pass over the expired registrations. Each gets its old current status switched off and a
     * new status row saved, and the change is logged with old and new status ids. Any exception is
     * caught per record so the rest continue.
     */
    private List<Long> atualizaCadastrosComSituacaoAlvaraVencido(
            List<CadastroMobiliarioAlvaraVencidoProjection> cadastrosVencidos,
            SituacaoMobiliario situacaoMobiliario,
            TarefaAssincronaExecucao tarefa) {

        List<Long> cadastrosAtualizadosComSucesso = new ArrayList<>();

        for (CadastroMobiliarioAlvaraVencidoProjection cadastro : cadastrosVencidos) {
            try {
                if (Objects.nonNull(cadastro.getSituacaoAtualId()))
                    atualizaSituacaoAtualCadastroVencido(cadastro);

                // `getReference` supplies the owning registration for the new status without
                // loading the full entity.
                CadastroMobiliario cadastroMobiliarioReferencia =
                        entityManager.getReference(CadastroMobiliario.class, cadastro.getCadastroMobiliarioId());

                // The new status DTO is built with "AGENDADOR" in both user fields.
                CadastroMobiliarioSituacaoDTO dto = CadastroMobiliarioSituacaoDTO.from(
                        situacaoMobiliario, "AGENDADOR", "AGENDADOR");

                CadastroMobiliarioSituacao cadastroMobiliarioSituacao = CadastroMobiliarioSituacao.createNewSituacao(
                        dto, cadastro, cadastroMobiliarioReferencia);

                CadastroMobiliarioSituacao novaSituacao = cadastroMobiliarioSituacaoRepository.save(
                        cadastroMobiliarioSituacao);
                log.debug(String.format(
                        "Cadastro Mobiliário %s denotado com a situação de Alvará Vencido",
                        cadastro.getCadastroMobiliarioId()));

                createAndSaveLogCadastrosVencidosSucesso(tarefa, cadastro.getSituacaoAtualId(), novaSituacao.getId(),
                        ProcessosAtualizacaoAlvaraVencidoMobiliario.ATUALIZACAO_CADASTRO);
                // The registration id, not the status id, is collected, because `indexar`
                // reindexes by registration id.
                cadastrosAtualizadosComSucesso.add(cadastro.getCadastroMobiliarioId());
            } catch (Exception e) {
                log.error(String.format(
                        "Erro ao processar cadastro %s: %s",
                        cadastro.getCadastroMobiliarioId(), e.getMessage()), e);
                String mensagemErro = String.format(
                        "Erro ao atualizar cadastro %s para situação de Alvará Vencido",
                        cadastro.getCadastroMobiliarioId());
                String stackTrace = Arrays.toString(e.getStackTrace());
                createAndSaveLogCadastrosVencidosErro(tarefa,
                        ProcessosAtualizacaoAlvaraVencidoMobiliario.ATUALIZACAO_CADASTRO, mensagemErro, stackTrace);
            }
        }
        return cadastrosAtualizadosComSucesso;
    }

    /**
     * Builds a success log row from the task, optional old and new status ids and the stage, and
     * persists it immediately. The local variable shadows the Lombok logger inside this method.
     */
    private AtualizacaoAlvaraVencidoMobiliarioLog createAndSaveLogCadastrosVencidosSucesso
            (TarefaAssincronaExecucao tarefaAssincrona, Long situacaoAntiga, Long situacaoNova,
             ProcessosAtualizacaoAlvaraVencidoMobiliario processo) {
        AtualizacaoAlvaraVencidoMobiliarioLog log = AtualizacaoAlvaraVencidoMobiliarioLog.criar(
                tarefaAssincrona,
                situacaoAntiga,
                situacaoNova,
                processo);
        return atualizacaoAlvaraVencidoMobiliarioLogRepository.save(log);
    }

    /**
     * Builds an error log row for the stage with the message and stack trace, and saves it at
     * once.
     */
    private AtualizacaoAlvaraVencidoMobiliarioLog createAndSaveLogCadastrosVencidosErro(
            TarefaAssincronaExecucao tarefaAssincronaExecucao,
            ProcessosAtualizacaoAlvaraVencidoMobiliario processo, String mensagemErro, String stackTrace) {
        AtualizacaoAlvaraVencidoMobiliarioLog log = AtualizacaoAlvaraVencidoMobiliarioLog.criarComErro(
                tarefaAssincronaExecucao,
                processo,
                mensagemErro,
                stackTrace
        );
        return atualizacaoAlvaraVencidoMobiliarioLogRepository.save(log);
    }

    /**
     * Passes the base CNPJ through to a repository query that, by its name, filters on the current
     * status.
     */
    public List<CadastroMobiliario> findByCnpjBaseAndSituacaoAtual(String cnpjBase) {
        return cadastroMobiliarioRepository.findByCnpjBaseAndSituacaoAtual(cnpjBase);
    }
}
