/*
 * Handles CRUD and search for rural registrations on top of CrudService. Each search builds a
 * Lucene query through Hibernate Search and a matching database criteria over the same fields, and
 * passes both to HibernateSearchService to produce the result page. Saves go through the
 * beforeSave hook, which stamps the date and user, may draw the registration number from a
 * sequence, fills in users on observations, and copies the principal owner's person onto the
 * registration. The DTO save and update paths first check the required code and the dynamic
 * answers. Whether a number is drawn automatically depends on the INFORMA_CADASTRO_RURAL_MANUAL
 * parameter.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.ParametroEntidadeEnum;
import br.com.ralronex.tributos.domain.Proprietario;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoVinculo;
import br.com.ralronex.tributos.domain.camposdinamicos.FuncionalidadeCampo;
import br.com.ralronex.tributos.domain.rural.CadastroRural;
import br.com.ralronex.tributos.dto.AdvancedSearchItemDTO;
import br.com.ralronex.tributos.dto.BairroDTO;
import br.com.ralronex.tributos.dto.CadastroGeralSearchParamsDTO;
import br.com.ralronex.tributos.dto.CadastroRuralDTO;
import br.com.ralronex.tributos.dto.CadastroRuralRowDTO;
import br.com.ralronex.tributos.dto.CadastroSearchDTO;
import br.com.ralronex.tributos.dto.LogradouroDTO;
import br.com.ralronex.tributos.dto.cadastrorural.CadastroRuralEnderecoDTO;
import br.com.ralronex.tributos.dto.cadastrorural.CadastroRuralItbiDTO;
import br.com.ralronex.tributos.hibernatesearch.domain.HibernateSearchParams;
import br.com.ralronex.tributos.hibernatesearch.facet.FacetCadastroGeral;
import br.com.ralronex.tributos.hibernatesearch.facet.FacetCadastroRural;
import br.com.ralronex.tributos.repository.SequenceGeneratorRepository;
import br.com.ralronex.tributos.repository.rural.CadastroRuralRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.camposdinamicos.RespostaService;
import br.com.ralronex.tributos.service.hibernatesearch.fallback.CadastroSearchCriteria;
import br.com.ralronex.tributos.service.hibernatesearch.fallback.CadastroSearchCriterios;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.search.BoostQuery;
import org.apache.lucene.search.Query;
import org.hibernate.search.query.dsl.BooleanJunction;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

@Service
public class CadastroRuralService extends CrudService<CadastroRural, Long> {

    private final HibernateSearchService hibernateSearchService;
    private final CadastroRuralRepository cadastroRuralRepository;
    private final ParametroEntidadeService parametroEntidadeService;
    /**
     * Supplies sequence names, while sequenceGeneratorRepository draws the next value from the
     * named sequence.
     */
    private final SequenceCadastroGeralService sequenceCadastroGeralService;
    private final SequenceGeneratorRepository sequenceGeneratorRepository;
    private final ContextService contextService;
    private final RespostaService respostaService;

    public CadastroRuralService(HibernateSearchService hibernateSearchService, CadastroRuralRepository cadastroRuralRepository,
                                ParametroEntidadeService parametroEntidadeService, SequenceCadastroGeralService sequenceCadastroGeralService,
                                SequenceGeneratorRepository sequenceGeneratorRepository, ContextService contextService,
                                RespostaService respostaService) {
        this.hibernateSearchService = hibernateSearchService;
        this.cadastroRuralRepository = cadastroRuralRepository;
        this.parametroEntidadeService = parametroEntidadeService;
        this.sequenceCadastroGeralService = sequenceCadastroGeralService;
        this.sequenceGeneratorRepository = sequenceGeneratorRepository;
        this.contextService = contextService;
        this.respostaService = respostaService;
    }

    /**
     * Results are always limited to the RURAL type. A blank term adds no further clause, so it
     * lists all rural records.
     */
    public CadastroSearchDTO<CadastroRuralRowDTO> searchCadastrosRurais(CadastroGeralSearchParamsDTO searchParams,
                                                                        Pageable pageable) {
        // The same list feeds both the fuzzy Lucene query and the fallback criteria, so the two
        // paths search the same fields.
        List<String> searchFields = Arrays.asList("cep", "pessoa.nome", "pessoa.cnpjCpf", "proprietarios.pessoa.nome",
                        "proprietarios.pessoa.cnpjCpf", "logradouro.logradouro", "logradouroDescricao",
                        "bairro.bairro", "bairroDescricao", "complemento", "nomePropriedade", "endereco",
                        "distrito.id", "distrito.descricao", "setor.setor", "setor.apelido", "lote", "matricula");

        HibernateSearchParams hibernateSearchParams = new HibernateSearchParams(getEm(), CadastroRural.class,
                pageable, searchParams.getSearch(), searchFields, Arrays.asList(FacetCadastroRural.values()));
        BooleanJunction<?> bool = hibernateSearchParams.getQueryBuilder().bool()
                .must(hibernateSearchParams.createQueryWithSpecificField("tipoCadastroDescricao",
                        TipoCadastro.RURAL.getDescricao()));
        // A blank term lists every rural record, as the database fallback does.
        if (StringUtils.isNotBlank(searchParams.getSearch())) {
            // The inner bool has only should clauses, so at least one must match: an exact match
            // on the registration number or a fuzzy match on the search fields. The 1.5 boost
            // ranks number matches above fuzzy hits.
            bool.must(hibernateSearchParams.getQueryBuilder().bool()
                    .should(new BoostQuery(hibernateSearchParams.createQueryWithSpecificField("cadastroGeral", searchParams.getSearch()), 1.5f))
                    .should(hibernateSearchParams.createFuzzyQuery())
                    .createQuery());
        }
        Query query = bool.createQuery();

        CadastroSearchCriteria criteria = CadastroSearchCriterios.porTermoComCamposCadastroGeral(CadastroRural.class,
                searchParams.getSearch(), searchFields, TipoCadastro.RURAL, pageable);

        return hibernateSearchService.geraCadastroSearchDTO(criteria, query, hibernateSearchParams, searchParams.getFacets(),
                CadastroRuralRowDTO::from);
    }

    /**
     * Each item with a non-blank value becomes a required clause on its own field name, and blank
     * items are ignored. Logically deleted records are always excluded. The free-text term is
     * empty and no facets are passed.
     */
    public CadastroSearchDTO<CadastroRuralRowDTO> advancedSearchCadastros(List<AdvancedSearchItemDTO> searchParams, Pageable pageable) {
        HibernateSearchParams hibernateSearchParams = new HibernateSearchParams(getEm(), CadastroRural.class, pageable,
                "", searchParams.stream().map(AdvancedSearchItemDTO::getName).collect(Collectors.toList()),
                Arrays.asList(FacetCadastroRural.values()));
        BooleanJunction<?> bool = hibernateSearchParams.getQueryBuilder().bool();
        searchParams.forEach(item -> {
            if (StringUtils.isNotBlank(item.getValue())) {
                bool.must(hibernateSearchParams.createQueryWithSpecificField(item.getName(), item.getValue()));
            }
        });
        Query query = bool
                .must(hibernateSearchParams.createQueryWithSpecificField(FacetCadastroGeral.EXCLUSAO_LOGICA.getName(),
                        "false"))
                .must(hibernateSearchParams.createQueryWithSpecificField("tipoCadastroDescricao",
                        TipoCadastro.RURAL.getDescricao()))
                .createQuery();

        CadastroSearchCriteria criteria = CadastroSearchCriterios.avancado(CadastroRural.class, searchParams,
                TipoCadastro.RURAL, pageable);
        return hibernateSearchService.geraCadastroSearchDTO(criteria, query, hibernateSearchParams,
                new ArrayList<>(), CadastroRuralRowDTO::from);
    }

    /**
     * Throws EloValidationException when the id does not exist. Otherwise it removes the entity
     * through the repository.
     */
    public void deleteById(Long id) {
        CadastroRural cadastroRural = this.findCadastroRuralById(id);
        cadastroRuralRepository.delete(cadastroRural);
    }

    /**
     * The order matters: the number is drawn before the observation references are refreshed. The
     * principal-owner check runs before super.beforeSave, so a registration without a principal
     * owner fails here.
     */
    @Override
    protected void beforeSave(CadastroRural cadastroRural, Authentication authentication) {
        cadastroRural.setDataAlteracao(contextService.getDataAtual());
        // A user already on the entity, such as the one set by the ITBI flow, is kept.
        if (StringUtils.isBlank(cadastroRural.getUsuario())) {
            cadastroRural.setUsuario(SecurityUtils.getUserAise());
        }
        // A number is drawn only when manual entry is off and none is set. The observation
        // references are refreshed only in that case.
        if (!informaCadastroManual() && Objects.isNull(cadastroRural.getCadastroGeral())) {
            cadastroRural.setCadastroGeral(getCadastroGeralBySequence(cadastroRural));
            cadastroRural.atualizaReferenciaObservacoes();
        }
        // Observations whose user is null or blank get the current preferred username. Those that
        // already have a user are left alone.
        cadastroRural.getObservacoes().stream()
                .filter(obs -> obs.getUsuario() == null || obs.getUsuario().isBlank())
                .forEach(obs -> obs.setUsuario(SecurityUtils.getPreferredUsername()));
        this.setPessoaCadastroGeral(cadastroRural);
        cadastroRural.updateReferenciaRespostaRural();
        super.beforeSave(cadastroRural, authentication);
    }

    /**
     * The owner must be flagged principal and also have a vinculo of type PRINCIPAL; a principal
     * flag alone is not enough. When several owners qualify, the first one in list order wins.
     */
    private void setPessoaCadastroGeral(CadastroRural cadastroRural) {
        Proprietario proprietarioPrincipal = cadastroRural.getProprietarios().stream()
                .filter(proprietario -> proprietario.getPrincipal() &&
                        TipoVinculo.PRINCIPAL.equals(proprietario.getVinculo().getTipoVinculo()))
                .findFirst()
                .orElseThrow(() -> new EloValidationException("Não há um proprietário marcado como principal"));
        cadastroRural.setPessoa(proprietarioPrincipal.getPessoa());
    }

    /**
     * The sequence name comes from getExpression for this entity, so it can depend on the
     * registration's data.
     */
    private Long getCadastroGeralBySequence(CadastroRural cadastroRural) {
        String sequenceNome = sequenceCadastroGeralService.getExpression(cadastroRural);
        return sequenceGeneratorRepository.getNextVal(sequenceNome);
    }

    /**
     * Unlike beforeSave, this ignores the manual-entry parameter and always uses the rural
     * sequence when no number is set. Because the number is already filled in, beforeSave's null
     * check draws no second value.
     */
    public CadastroRural saveComCadastroGeralSequencial(CadastroRural cadastroRural) {
        if (Objects.isNull(cadastroRural.getCadastroGeral())) {
            cadastroRural.setCadastroGeral(getCadastroGeralBySequenciaRural());
            cadastroRural.atualizaReferenciaObservacoes();
        }
        return this.save(cadastroRural, null);
    }

    private Long getCadastroGeralBySequenciaRural() {
        return sequenceGeneratorRepository.getNextVal(sequenceCadastroGeralService.getSequenceRural());
    }

    /**
     * The error message includes the missing id, for example "Cadastro rural com o id 7 não
     * encontrado."
     */
    private CadastroRural findCadastroRuralById(Long id) {
        return cadastroRuralRepository.findById(id)
                .orElseThrow(() -> new EloValidationException(String.format(
                        "Cadastro rural com o id %d não encontrado.", id)));
    }

    /**
     * Adds the dynamic answers for the RURAL feature, grouped and looked up by the same id.
     */
    public CadastroRuralDTO findCadastroRuralDTO(Long id) {
        CadastroRuralDTO retorno = CadastroRuralDTO.from(this.findCadastroRuralById(id));
        retorno.setRespostasRurais(respostaService.getRespostasAgrupadas(FuncionalidadeCampo.RURAL, id));
        return retorno;
    }

    /**
     * The parameter is read from the tax module each time it is called. When true, the number must
     * come from the user and is never drawn here.
     */
    private Boolean informaCadastroManual() {
        return parametroEntidadeService.getParamValueAsBoolean(
            ParametroEntidadeEnum.INFORMA_CADASTRO_RURAL_MANUAL, ModuloEnum.MODULO_TRIBUTARIO.getValue());
    }

    private void validaCamposObrigatorios(CadastroRuralDTO cadastroRuralDTO) {
        // Example: with manual entry on and a null cadastroGeral, the save is rejected. With
        // manual entry off, a null number is accepted and drawn later in beforeSave.
        if (this.informaCadastroManual() && Objects.isNull(cadastroRuralDTO.getCadastroGeral())) {
            throw new EloValidationException("O código do cadastro deve ser informado.");
        }
    }

    private void validaCamposDinamicosObrigatorios(CadastroRural cadastroRural) {
        respostaService.validaRespostas(cadastroRural.getRespostasRurais(), FuncionalidadeCampo.RURAL);
    }

    /**
     * The required code is checked on the DTO before conversion, and the dynamic answers are
     * checked on the entity. The answers are then reloaded with the new id so the response shows
     * what was stored.
     */
    public CadastroRuralDTO save(CadastroRuralDTO cadastroRuralDTO) {
        this.validaCamposObrigatorios(cadastroRuralDTO);
        CadastroRural cadastroRural = cadastroRuralDTO.toEntity();
        this.validaCamposDinamicosObrigatorios(cadastroRural);
        CadastroRuralDTO retorno = CadastroRuralDTO.from(this.save(cadastroRural, null));
        retorno.setRespostasRurais(respostaService.getRespostasAgrupadas(FuncionalidadeCampo.RURAL, retorno.getId()));
        return retorno;
    }

    /**
     * The path id must equal the id inside the DTO, so one record cannot be overwritten through
     * another's URL. The incoming data is merged into the loaded entity, and the dynamic answers
     * are checked on the merged result.
     */
    public CadastroRuralDTO update(Long id, CadastroRuralDTO cadastroRuralDTO) {
        this.validaCamposObrigatorios(cadastroRuralDTO);
        CadastroRural cadastroRuralToMerge = cadastroRuralDTO.toEntity();
        CadastroRural cadastroRuralFound = this.findCadastroRuralById(id);
        if (!Objects.equals(cadastroRuralToMerge.getId(), cadastroRuralFound.getId())) {
            throw new EloValidationException("Para atualizar os dados, os cadastros devem ser os mesmos.");
        }
        CadastroRural cadastroRuralMerged = cadastroRuralFound.merge(cadastroRuralToMerge);
        this.validaCamposDinamicosObrigatorios(cadastroRuralMerged);
        return CadastroRuralDTO.from(this.save(cadastroRuralMerged, null));
    }

    /**
     * Returns null, not an exception, when no registration has that number.
     */
    public CadastroRuralItbiDTO getCadastroRuralParaItbi(Long cadastro) {
        return cadastroRuralRepository.findByCadastroGeral(cadastro)
                .map(CadastroRuralItbiDTO::from)
                .orElse(null);
    }

    /**
     * Fails with EloValidationException when the number is unknown. Street, CEP and neighbourhood
     * are set only when present, and the CEP is converted to its string form.
     */
    public CadastroRuralEnderecoDTO getEnderecoByCadastroRural(Long cadastro) {
        CadastroRural cadastroRural = cadastroRuralRepository.findByCadastroGeral(cadastro)
                .orElseThrow(() -> new EloValidationException("Cadastro Rural não encontrado"));
        CadastroRuralEnderecoDTO cadastroRuralEnderecoDTO = new CadastroRuralEnderecoDTO();
        cadastroRuralEnderecoDTO.setId(cadastroRural.getId());
        cadastroRuralEnderecoDTO.setTipoCadastro(cadastroRural.getTipoCadastro());
        cadastroRuralEnderecoDTO.setCadastroGeral(cadastroRural.getCadastroGeral());
        cadastroRuralEnderecoDTO.setCidade(cadastroRural.getCidade());
        Optional.ofNullable(cadastroRural.getLogradouro())
                .ifPresent(logradouro -> cadastroRuralEnderecoDTO.setLogradouro(LogradouroDTO.from(logradouro)));
        cadastroRuralEnderecoDTO.setNumero(cadastroRural.getNumero());
        Optional.ofNullable(cadastroRural.getCep())
                .ifPresent(cep -> cadastroRuralEnderecoDTO.setCep(cep.toString()));
        cadastroRuralEnderecoDTO.setComplemento(cadastroRural.getComplemento());
        Optional.ofNullable(cadastroRural.getBairro())
                .ifPresent(bairro -> cadastroRuralEnderecoDTO.setBairro(BairroDTO.from(bairro)));
        return cadastroRuralEnderecoDTO;
    }

    public Optional<CadastroRural> findByCadastroGeral(Long cadastroGeral) {
        return cadastroRuralRepository.findByCadastroGeral(cadastroGeral);
    }

    public boolean exists(TipoCadastro tipoCadastro, Long cadastroGeral) {
        return cadastroRuralRepository.existsByTipoCadastroAndCadastroGeral(tipoCadastro, cadastroGeral);
    }

    /**
     * Builds a throwaway RURAL entity only so that getExpression can resolve the sequence name. No
     * number is ever assigned to it.
     */
    private Long getCadastroGeralBySequence() {
        CadastroRural cadastroRural = new CadastroRural();
        cadastroRural.setTipoCadastro(TipoCadastro.RURAL);
        String sequenceNome = sequenceCadastroGeralService.getExpression(cadastroRural);
        return sequenceGeneratorRepository.getNextVal(sequenceNome);
    }

    /**
     * Examples: with manual entry off and a null number, the next sequence value is returned. With
     * manual entry on, the input comes back as given, even when null. A non-null input is always
     * returned unchanged.
     */
    public Long validateAndGetCadastroGeralSequence(final Long cadastroGeral) {
        if(!informaCadastroManual() && Objects.isNull(cadastroGeral)){
            return this.getCadastroGeralBySequence();
        }
        return cadastroGeral;
    }

    /**
     * The entity page from the RSQL search is mapped to its lot values, keeping the same paging
     * totals.
     */
    public Page<String> findLoteByRsql(String search, Pageable pageable) {
        Page<CadastroRural> page = findByRsql(search, pageable);
        return page.map(CadastroRural::getLote);
    }

}
