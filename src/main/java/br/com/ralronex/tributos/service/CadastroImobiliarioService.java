/*
 * Manages real-estate (imobiliário) records on top of the generic CrudService: saving, loading
 * into DTOs, text and advanced search, copying, situations, transfer history and candidate lists
 * for unification. Saving has two stages. First, saveDTOWithFlush cleans and enriches the incoming
 * DTO, converts it to an entity and merges it onto the stored one. Then beforeSave, the
 * CrudService hook overridden here, derives the inscrição cadastral, average depth, built areas,
 * rounding, address and main owner around the validator call. Most behaviour is switched by
 * general or entity parameters, read through the parameter services where they are used. Records
 * that share the inscrição up to the unit component are treated as one group: their total
 * inscription area, and the convention flag when enabled, are written to all of them in bulk.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.ImobiliarioItbi;
import br.com.ralronex.tributos.domain.Logradouro;
import br.com.ralronex.tributos.domain.LogradouroTestada;
import br.com.ralronex.tributos.domain.ParametroEntidadeEnum;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.Proprietario;
import br.com.ralronex.tributos.domain.TipoArquitetonicoDominio;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoImovel;
import br.com.ralronex.tributos.domain.TipoSegmento;
import br.com.ralronex.tributos.domain.TipoVinculo;
import br.com.ralronex.tributos.domain.camposdinamicos.FuncionalidadeCampo;
import br.com.ralronex.tributos.domain.camposdinamicos.RespostaSegmento;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioProfundidade;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioSegmento;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioSituacao;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioTestada;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioTestadaGenerica;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioTestadaGenericaExercicio;
import br.com.ralronex.tributos.domain.inscricaocadastral.ConfiguracaoInscricaoCadastral;
import br.com.ralronex.tributos.domain.inscricaocadastral.ConfiguracaoInscricaoCadastralItem;
import br.com.ralronex.tributos.dto.AdvancedSearchItemDTO;
import br.com.ralronex.tributos.dto.BairroDTO;
import br.com.ralronex.tributos.dto.CadastroGeralSearchParamsDTO;
import br.com.ralronex.tributos.dto.CadastroSearchDTO;
import br.com.ralronex.tributos.dto.DebitosEmAbertoComTotalizadorDTO;
import br.com.ralronex.tributos.dto.DocumentoCertidaoItemDTO;
import br.com.ralronex.tributos.dto.EnderecoCorrespondenciaDTO;
import br.com.ralronex.tributos.dto.LogradouroDTO;
import br.com.ralronex.tributos.dto.cadastroimobiliario.CadastroImobiliarioCopiaDTO;
import br.com.ralronex.tributos.dto.cadastroimobiliario.CadastroImobiliarioDTO;
import br.com.ralronex.tributos.dto.cadastroimobiliario.CadastroImobiliarioEnderecoDTO;
import br.com.ralronex.tributos.dto.cadastroimobiliario.CadastroImobiliarioRowDTO;
import br.com.ralronex.tributos.dto.cadastroimobiliario.CadastroImobiliarioUnificacaoDTO;
import br.com.ralronex.tributos.dto.cadastroimobiliario.HistoricoTransmissaoDTO;
import br.com.ralronex.tributos.dto.cadastroimobiliario.LoteamentoDTO;
import br.com.ralronex.tributos.dto.cadastroimobiliario.SegmentoDTO;
import br.com.ralronex.tributos.dto.cadastroimobiliario.SegmentoDemolicaoDTO;
import br.com.ralronex.tributos.enums.CampoCibEnum;
import br.com.ralronex.tributos.hibernatesearch.domain.HibernateSearchParams;
import br.com.ralronex.tributos.hibernatesearch.facet.FacetCadastroGeral;
import br.com.ralronex.tributos.hibernatesearch.facet.FacetCadastroImobiliario;
import br.com.ralronex.tributos.repository.DebitoRepository;
import br.com.ralronex.tributos.repository.DocumentoRepository;
import br.com.ralronex.tributos.repository.ImobiliarioItbiRepository;
import br.com.ralronex.tributos.repository.SequenceGeneratorRepository;
import br.com.ralronex.tributos.repository.imobiliario.CadastroImobiliarioRepository;
import br.com.ralronex.tributos.repository.imobiliario.CadastroImobiliarioTestadaGenericaExercicioRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.camposdinamicos.RespostaService;
import br.com.ralronex.tributos.service.hibernatesearch.fallback.CadastroSearchCriteria;
import br.com.ralronex.tributos.service.hibernatesearch.fallback.CadastroSearchCriterios;
import br.com.ralronex.tributos.util.DateUtils;
import br.com.ralronex.tributos.validator.CadastroImobiliarioValidator;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.apache.lucene.search.BoostQuery;
import org.apache.lucene.search.Query;
import org.hibernate.search.query.dsl.BooleanJunction;
import org.openl.util.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor(onConstructor = @__(@Autowired))
public class CadastroImobiliarioService extends CrudService<CadastroImobiliario, Long> {
    /**
     * Used both as the lower bound for the configured area scale and as its fallback value.
     */
    private static final int DUAS_CASAS_DECIMAIS = 2;
    /**
     * Used as the upper bound for the configured area scale, as the scale of the average depth,
     * and as the int rounding-mode argument of BigDecimal.setScale in setArredondamentoArea.
     */
    private static final int QUATRO_CASAS_DECIMAIS = 4;
    /**
     * Filled with the description of the inscrição component that is missing, in
     * setInscricaoCadastral.
     */
    private static final String MESSAGE_VALIDATION_REQUIRED = "%s é obrigatório";

    private final ParametroEntidadeService parametroEntidadeService;
    private final ParametroGeralService parametroGeralService;
    private final CadastroGeralService cadastroGeralService;
    private final CadastroImobiliarioSituacaoService imobiliarioSituacaoService;
    private final CadastroImobiliarioRepository cadastroImobiliarioRepository;
    private final CadastroImobiliarioAvaliacaoService cadastroImobiliarioAvaliacaoService;
    private final ConfiguracaoInscricaoCadastralService configuracaoInscricaoCadastralService;
    private final CadastroImobiliarioValidator cadastroImobiliarioValidator;
    private final SetorQuadraService setorQuadraService;
    private final RespostaService respostaService;
    private final HibernateSearchService hibernateSearchService;
    private final SequenceCadastroGeralService sequenceCadastroGeralService;
    private final SequenceGeneratorRepository sequenceGeneratorRepository;
    private final EnderecoCorrespondenciaService enderecoCorrespondenciaService;
    private final DebitoEmAbertoService debitoEmAbertoService;
    private final BoletimImobiliarioSegmentoService boletimImobiliarioSegmentoService;
    private final ImobiliarioItbiRepository imobiliarioItbiRepository;
    private final DebitoRepository debitoRepository;
    private final DocumentoRepository documentoRepository;
    private final CadastroImobiliarioTestadaGenericaExercicioRepository cadastroImobiliarioTestadaGenericaExercicioRepository;
    private final ContextService contextService;
    private final CibCampoVinculoService cibCampoVinculoService;
    private static final String COMMA = ",";
    /**
     * RSQL base filter for CIB submission: only records that are not an englobamento origin, are
     * not logically deleted and are not flagged to be kept out of CIB.
     */
    private static final String FILTRO_BASE_ENVIO_CIB = "cadastroEnglobadoOrigem==null and exclusaoLogica==false and cibInfo.naoEnviarCib==false";

    @Override
    protected void beforeSave(CadastroImobiliario cadastroImobiliario, Authentication authentication) {
        // Read once here and passed to both area calculations, so the unit area, the total built
        // area and the inscription total all use the same setting within one save.
        boolean somaAreaConstrucaoCoberta = parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.SOMA_AREACONSTRUCAO_COBERTA, ModuloEnum.MODULO_TRIBUTARIO.getValue());

        // Runs before anything is derived, so a logically deleted record is rejected before the
        // inscrição, areas or sibling records are touched.
        cadastroGeralService.validaCadastroGeralExclusaoLogica(cadastroImobiliario);

        cadastroImobiliario.setDataAlteracao(LocalDate.now());
        cadastroImobiliario.setUsuario(SecurityUtils.getUserAise());
        // Throws on a missing or over-long component, or on a duplicate inscrição. It must come
        // before atualizaAreaTotalInscricao, which groups sibling records by the inscrição.
        setInscricaoCadastral(cadastroImobiliario);
        setProfundidadeMedia(cadastroImobiliario);
        // Must run before atualizaAreaTotalInscricao, which starts from the areaTotalConstruida
        // set here.
        calculaAreasBaseadasNosSegmentos(cadastroImobiliario, somaAreaConstrucaoCoberta);
        atualizaAreaTotalInscricao(cadastroImobiliario, somaAreaConstrucaoCoberta);
        // Rounds only the lot and private/common areas. The segment-based totals computed above
        // keep their own scale.
        setArredondamentoArea(cadastroImobiliario);

        if(Objects.nonNull(cadastroImobiliario.getSituacaoImobiliario())) {
            imobiliarioSituacaoService.setAtualSituacao(cadastroImobiliario);
        }

        // Runs after every derived field is set, so the validator sees the inscrição, areas and
        // current situation that will be stored.
        cadastroImobiliarioValidator.validaCadastroImobiliario(cadastroImobiliario);
        setEnderecoLocalizacao(cadastroImobiliario);
        // Throws when no owner is both flagged principal and linked as PRINCIPAL, which stops the
        // save.
        setPessoaCadastroGeral(cadastroImobiliario);

        // A new sequence code is drawn only when codes are not typed manually and none is set yet.
        // An existing code is never replaced.
        if (!informaCadastroManual() && Objects.isNull(cadastroImobiliario.getCadastroGeral())) {
            cadastroImobiliario.setCadastroGeral(getCadastroGeralBySequence());
            // Runs right after the code is assigned, so the segments and observations are
            // refreshed against the record that now carries it.
            cadastroImobiliario.atualizaReferenciaSegmentos();
            cadastroImobiliario.atualizaReferenciaObservacoes();
        }

        // Observations with a null or blank user are stamped with the logged-in username. Ones
        // that already carry a user keep it.
        cadastroImobiliario.getObservacoes().stream()
            .filter(obs -> obs.getUsuario() == null || obs.getUsuario().isBlank())
            .forEach(obs -> obs.setUsuario(SecurityUtils.getPreferredUsername()));

        // The flag is propagated to sibling units only when the convention parameter is on. A null
        // parameter counts as off.
        if(Boolean.TRUE.equals(getUtilizaConvencaoCondominio())) {
            alteraCadastrosComMesmaInscricaoCadastralAteUnidade(cadastroImobiliario);
        }

        // Called last, so the parent hook receives the fully derived and validated entity.
        super.beforeSave(cadastroImobiliario, authentication);
    }

    private Boolean getUtilizaConvencaoCondominio() {
        return parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.UTILIZA_CONVENCAO_CONDOMINIO);
    }

    /**
     * Reuses getPrefixoInscricao, so an inscrição no longer than the unit size gives an empty
     * prefix and nothing is updated.
     */
    private void alteraCadastrosComMesmaInscricaoCadastralAteUnidade(CadastroImobiliario cadastroImobiliario) {
        // Updates the condominium-convention flag on every record sharing the inscrição prefix up
        // to, but not including, the unit component. Without a prefix there is no building to share.
        String prefixo = getPrefixoInscricao(cadastroImobiliario.getInscricaoCadastral(),
                configuracaoInscricaoCadastralService.getConfiguracao().getUnidade().getTamanho());
        if (!prefixo.isEmpty()) {
            cadastroImobiliarioRepository.updateCadastrosMesmaInscricaoWithoutUnidade(prefixo, cadastroImobiliario.getConvencaoCondominio());
        }
    }

    /**
     * Delegates to the repository with the record's type and cadastro geral code. Which records
     * match is decided by the repository query.
     */
    public List<CadastroImobiliario> findCadastrosMesmaInscricaoParaTransferenciaItbi(CadastroImobiliario cadastroImobiliario) {
        return cadastroImobiliarioRepository.findCadastrosMesmaInscricaoParaTransferenciaItbi(cadastroImobiliario.getTipoCadastro(), cadastroImobiliario.getCadastroGeral());
    }

    /**
     * Drops the last tamanhoUnidade characters. Example: "0102003004005" with unit size 3 gives
     * "0102003004". A null inscrição, or one no longer than the unit size, gives "".
     */
    private String getPrefixoInscricao(String inscricaoCadastral, Long tamanhoUnidade) {
        if(Objects.nonNull(inscricaoCadastral) && inscricaoCadastral.length() > tamanhoUnidade){
            return inscricaoCadastral.substring(0, (int)(inscricaoCadastral.length() - tamanhoUnidade));
        }
        return "";
    }

    /**
     * Two different totals come out of here. areaUnidadeConstruida sums every segment, whatever
     * its situation, while areaTotalConstruida comes from the entity and may filter by segment
     * situation. Example with the covered-area flag on: segments of built 100 and covered 20, and
     * built 50 with no covered area, give a unit area of 170.
     */
    private void calculaAreasBaseadasNosSegmentos(CadastroImobiliario cadastroImobiliario, boolean somaAreaConstrucaoCoberta) {
        BigDecimal areaUnidadeConstruida = cadastroImobiliario.getSegmentos()
                .stream().map(seg -> {
                    // A null built or covered area counts as zero, so segments without
                    // measurements do not break the sum.
                    BigDecimal area = Optional.ofNullable(seg.getAreaConstruida()).orElse(BigDecimal.ZERO);
                    if (somaAreaConstrucaoCoberta) {
                        area = area.add(Optional.ofNullable(seg.getAreaCoberta()).orElse(BigDecimal.ZERO));
                    }
                    return area;
                }).reduce(BigDecimal.ZERO, BigDecimal::add);

        cadastroImobiliario.setAreaUnidadeConstruida(areaUnidadeConstruida);

        Boolean utilizaSituacaoSegmento = utilizaSituacaoSegmento();
        // The entity decides which segments count, depending on whether the segment-situation
        // parameter is on.
        BigDecimal areaTotalConstruida = cadastroImobiliario.getAreaTotalSegmentos(utilizaSituacaoSegmento);

        if (somaAreaConstrucaoCoberta) {
            areaTotalConstruida = areaTotalConstruida
                    .add(cadastroImobiliario.getAreaTotalSegmentosAreaCoberta(utilizaSituacaoSegmento));
        }

        cadastroImobiliario.setAreaTotalConstruida(areaTotalConstruida);
    }

    /**
     * The group is found by the inscrição without the unit component, excluding this record by id.
     * Example: this record 80 and two siblings of 100 and 60 give 240, which is set here and
     * written to both siblings.
     */
    private void atualizaAreaTotalInscricao(CadastroImobiliario cadastroImobiliario, boolean somaAreaConstrucaoCoberta) {
        String inscricaoSemUnidade = montaInscricaoCadastralSemUnidade(cadastroImobiliario);
        List<CadastroImobiliario> cadastrosMesmaInscricao = cadastroImobiliarioRepository
                .getCadastrosMesmaInscricao(inscricaoSemUnidade, cadastroImobiliario.getId());

        Boolean utilizaSituacaoSegmento = utilizaSituacaoSegmento();
        // Three-argument reduce: each sibling's segment total (plus covered area when enabled) is
        // added to the accumulator, and BigDecimal::add combines partial sums. A null total counts
        // as zero.
        BigDecimal areaCadastrosMesmaInscricao = cadastrosMesmaInscricao.stream().reduce(BigDecimal.ZERO, (acc, curr) -> {
            BigDecimal total = Optional.ofNullable(curr.getAreaTotalSegmentos(utilizaSituacaoSegmento))
                    .orElse(BigDecimal.ZERO);

            if (somaAreaConstrucaoCoberta) {
                total = total.add(Optional
                        .ofNullable(curr.getAreaTotalSegmentosAreaCoberta(utilizaSituacaoSegmento))
                        .orElse(BigDecimal.ZERO));
            }

            return acc.add(total);
        }, BigDecimal::add);

        // Uses this record's freshly computed total instead of its stored value, because the
        // repository query above leaves this record out.
        BigDecimal areaTotalInscricao = cadastroImobiliario.getAreaTotalConstruida().add(areaCadastrosMesmaInscricao);

        cadastroImobiliario.setAreaTotalInscricao(areaTotalInscricao);

        List<Long> idsCadastrosMesmaInscricao = cadastrosMesmaInscricao.stream().map(CadastroGeral::getId)
                .collect(Collectors.toList());

        // The bulk update is skipped when there are no siblings, so a standalone record only sets
        // its own field.
        if (!idsCadastrosMesmaInscricao.isEmpty()) {
            cadastroImobiliarioRepository.updateAreaTotalInscricaoByIds(idsCadastrosMesmaInscricao,
                    areaTotalInscricao);
        }
    }

    private void setPessoaCadastroGeral(CadastroImobiliario cadastroImobiliario) {
        // Only the first owner that is both flagged principal and linked as TipoVinculo.PRINCIPAL
        // is used. Further matches are ignored.
        Proprietario proprietarioPrincipal = cadastroImobiliario.getProprietarios().stream()
                .filter(proprietario -> proprietario.getPrincipal()
                        && TipoVinculo.PRINCIPAL.equals(proprietario.getVinculo().getTipoVinculo()))
                .findFirst().orElseThrow(
                        () -> new EloValidationException("Não há um proprietário marcado como principal"));

        cadastroImobiliario.setPessoa(proprietarioPrincipal.getPessoa());
    }

    /**
     * The address comes from the principal frontage. When no frontage is flagged principal, city,
     * street and number keep their current values.
     */
    private void setEnderecoLocalizacao(CadastroImobiliario cadastroImobiliario) {
        Boolean utilizaTestadaGenerica = parametroGeralService
                .getParamValueAsBoolean(ParametroGeralEnum.UTILIZA_TESTADA_GENERICA);

        // The parameter picks which frontage list is the source: generic frontages point straight
        // at a Logradouro, regular ones point at a LogradouroTestada that wraps it.
        if (utilizaTestadaGenerica) {
            cadastroImobiliario.getTestadasGenericas().stream()
            .filter(CadastroImobiliarioTestadaGenerica::getPrincipal)
            .findFirst()
            .ifPresent(testadaGenerica -> {
                    // getReference returns a JPA reference by id without running a query first, so
                    // city and street are attached as managed references, not the detached objects
                    // from the DTO.
                    Logradouro logradouro = getEm().getReference(Logradouro.class,
                            testadaGenerica.getLogradouro().getId());

                    cadastroImobiliario.setCidade(logradouro.getCidade());
                    cadastroImobiliario.setLogradouro(logradouro);
                    cadastroImobiliario.setNumero(testadaGenerica.getNumero());
                });
        } else {
            cadastroImobiliario.getTestadas().stream()
                    .filter(CadastroImobiliarioTestada::getPrincipal)
                    .findFirst()
                    .ifPresent(testada -> {
                        LogradouroTestada logradouroTestada = getEm().getReference(LogradouroTestada.class,
                                testada.getLogradouroTestada().getId());

                        cadastroImobiliario.setCidade(logradouroTestada.getLogradouro().getCidade());
                        cadastroImobiliario.setLogradouro(logradouroTestada.getLogradouro());
                        cadastroImobiliario.setNumero(testada.getNumero());
                    });
        }

    }

    /**
     * The average is taken over all depths and stored with 4 decimals, HALF_UP. Example: 10, 15
     * and 12 give 37 / 3 = 12.3333.
     */
    private void setProfundidadeMedia(CadastroImobiliario cadastroImobiliario) {
        List<CadastroImobiliarioProfundidade> profundidades = cadastroImobiliario.getProfundidades();
        BigDecimal soma = profundidades.stream().map(CadastroImobiliarioProfundidade::getProfundidade)
                .reduce(BigDecimal.ZERO, BigDecimal::add);

        // An empty list or an all-zero sum skips the division, which avoids dividing by zero, and
        // leaves any existing average untouched.
        if (soma.compareTo(BigDecimal.ZERO) > 0)
            cadastroImobiliario.setProfundidadeMedia(
                    soma.divide(new BigDecimal(profundidades.size()), QUATRO_CASAS_DECIMAIS, RoundingMode.HALF_UP));
    }

    /**
     * Example: a parameter of 3 rounds 12.34567 to 12.346. A parameter of 1 or 5 is outside 2..4
     * and falls back to 2, giving 12.35.
     */
    private void setArredondamentoArea(CadastroImobiliario cadastroImobiliario) {
        int casasDecimais = parametroCasasDecimaisImobiliario().intValue();

        if (casasDecimais < DUAS_CASAS_DECIMAIS || casasDecimais > QUATRO_CASAS_DECIMAIS)
            casasDecimais = DUAS_CASAS_DECIMAIS;

        if (Objects.nonNull(cadastroImobiliario.getAreaLote()))
            cadastroImobiliario.setAreaLote(cadastroImobiliario.getAreaLote().setScale(casasDecimais, QUATRO_CASAS_DECIMAIS));

        if (Objects.nonNull(cadastroImobiliario.getAreaUtilLote()))
            cadastroImobiliario.setAreaUtilLote(cadastroImobiliario.getAreaUtilLote().setScale(casasDecimais, QUATRO_CASAS_DECIMAIS));

        if (Objects.nonNull(cadastroImobiliario.getAreaPrivativa()))
            cadastroImobiliario.setAreaPrivativa(cadastroImobiliario.getAreaPrivativa().setScale(casasDecimais, QUATRO_CASAS_DECIMAIS));

        if (Objects.nonNull(cadastroImobiliario.getAreaComum()))
            cadastroImobiliario.setAreaComum(cadastroImobiliario.getAreaComum().setScale(casasDecimais, QUATRO_CASAS_DECIMAIS));
    }

    private Long parametroCasasDecimaisImobiliario() {
        return parametroGeralService.getParamValueAsLong(ParametroGeralEnum.CASAS_DECIMAIS_IMOBILIARIO, ModuloEnum.MODULO_TRIBUTARIO.getValue());
    }

    private Boolean parametroValidaInscricaoDuplicada() {
        return parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.VALIDA_INSCRICAO_DUPLICADA, ModuloEnum.MODULO_TRIBUTARIO.getValue());
    }

    /**
     * Public because the same entity-level switch is needed outside the save path. When true, the
     * entity's segment totals may filter segments by situation.
     */
    public Boolean utilizaSituacaoSegmento() {
        return parametroEntidadeService.getParamValueAsBoolean(ParametroEntidadeEnum.UTILIZA_SITUACAO_SEGMENTO, ModuloEnum.MODULO_TRIBUTARIO.getValue());
    }

    private Boolean informaCadastroManual() {
        return parametroEntidadeService.getParamValueAsBoolean(ParametroEntidadeEnum.INFORMA_CADASTRO_MANUAL, ModuloEnum.MODULO_TRIBUTARIO.getValue());
    }

    public CadastroImobiliario findByTipoCadastroAndCadastroGeral(TipoCadastro tipoCadastro, Long cadastroGeral) {
        CadastroImobiliario cadastroImobiliarioEntity = cadastroImobiliarioRepository.findByTipoCadastroAndCadastroGeral(tipoCadastro, cadastroGeral);

        return cadastroImobiliarioEntity;
    }

    /**
     * Wraps the lookup with the IMOBILIARIO type and turns a null result into a validation error
     * that carries the code.
     */
    public CadastroImobiliario findByCadastroGeralOrThrow(Long cadastroGeral) {
        return Optional.ofNullable(findByTipoCadastroAndCadastroGeral(TipoCadastro.IMOBILIARIO, cadastroGeral))
                .orElseThrow(() -> new EloValidationException(String.format("Cadastro Imobiliário %d não encontrado.", cadastroGeral)));
    }

    /**
     * The default save path always flushes, so database errors surface inside this call instead of
     * at commit.
     */
    public CadastroImobiliarioDTO saveDTO(CadastroImobiliarioDTO cadastroImobiliarioDTO, Boolean novoCadastro) {
        return saveDTOWithFlush(cadastroImobiliarioDTO, novoCadastro, true);
    }

    private Boolean getObrigaSegmentoPrincipal(){
        return this.parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.OBRIGA_SEGMENTO_PRINCIPAL);
    }

    /**
     * The DTO is cleaned before conversion: demolitions and segments flagged for deletion are
     * removed from the lists. A deleted segment's boletim rows are also deleted right away. Only
     * then is the entity built, so removed items never reach it.
     */
    public CadastroImobiliarioDTO saveDTOWithFlush(CadastroImobiliarioDTO cadastroImobiliarioDTO, Boolean novoCadastro, Boolean flush) {
        if(Objects.nonNull(cadastroImobiliarioDTO.getSegmentos())) {
            atualizaDemolicoes(cadastroImobiliarioDTO.getSegmentos());
            List<SegmentoDTO> segmentoDTOS = atualizaSegmentos(cadastroImobiliarioDTO.getSegmentos());
            cadastroImobiliarioDTO.setSegmentos(segmentoDTOS);
        }
        CadastroImobiliario cadastroImobiliarioToSave = cadastroImobiliarioDTO.toEntity();

        // validações dos segmentos e testadas
        cadastroImobiliarioToSave.getTestadas().forEach(testada -> {
            // Every regular frontage must point at a street frontage with a district/sector/block
            // id. The block is then replaced by the entity loaded by that id, and an id with no
            // match throws.
            Long idSetorQuadra = testada.getLogradouroTestada().getSetorQuadra().getId();
            if(Objects.isNull(idSetorQuadra)) throw new EloValidationException("Obrigatório informar Distrito/Setor/Quadra no cadastro de Logradouro Testada.");

            testada.getLogradouroTestada().setSetorQuadra(setorQuadraService.findById(idSetorQuadra)
                    .orElseThrow(() -> new EloValidationException(String.format("Quadra não encontrado com id %d", idSetorQuadra))));
        });

        // For each generic frontage, the per-year row for the current fiscal year is reused when
        // found, or created when not. Either way it takes the frontage's current value per m², so
        // earlier years keep their own values.
        Long exercicioAtual = this.contextService.getExercicioAtual();
        cadastroImobiliarioToSave.getTestadasGenericas().forEach(testada -> {
            CadastroImobiliarioTestadaGenericaExercicio tge =
                    cadastroImobiliarioTestadaGenericaExercicioRepository.findByTestadaGenericaIdAndExercicio(testada.getId(), exercicioAtual)
                    .orElseGet(() -> {
                        CadastroImobiliarioTestadaGenericaExercicio tgeNew = new CadastroImobiliarioTestadaGenericaExercicio();
                        tgeNew.setExercicio(exercicioAtual);
                        tgeNew.setTestadaGenerica(testada);
                        return tgeNew;
                    });
            tge.setValorM2(testada.getValorM2());

            testada.getExercicios().add(tge);
        });

        // Applies only to PREDIAL properties with the parameter on. Exactly one principal segment
        // is required: zero or two both throw.
        if (TipoImovel.PREDIAL.equals(cadastroImobiliarioToSave.getTipoImovel()) && Boolean.TRUE.equals(this.getObrigaSegmentoPrincipal())) {
            long qtdSegPrincipal = cadastroImobiliarioToSave.getSegmentos().stream()
                    .filter(CadastroImobiliarioSegmento::getPrincipal)
                    .count();
            if (qtdSegPrincipal != 1) {
                throw new EloValidationException("Obrigatório deixar um segmento marcado como Principal.");
            }
        }
        // Only new demolitions get defaults: today's date and the logged-in user, each only when
        // not already informed. Existing demolitions are left as they are.
        cadastroImobiliarioToSave.getSegmentos()
                .forEach(segmento -> segmento.getDemolicoes().forEach(demolicao -> {
                    if(demolicao.isNew()) {
                        if(Objects.isNull(demolicao.getDataDemolicao())) {
                            demolicao.setDataDemolicao(LocalDate.now());
                        }
                        if(Objects.isNull(demolicao.getUsuario())) {
                            demolicao.setUsuario(SecurityUtils.getUserAise());
                        }
                    }
                }));

        // Existing records are merged onto the loaded entity. New ones, or ones without an id, are
        // used as built.
        CadastroImobiliario prepared = prepareToSave(cadastroImobiliarioToSave, novoCadastro);
        // Dynamic-field answers are checked on the prepared entity, so merged answers are
        // validated too: terrain answers once, and each segment's answers separately.
        validaRespostasCamposDinamicos(prepared);
        CadastroImobiliario saved = save(prepared, null);
        if (Boolean.TRUE.equals(flush)) {
            this.getEm().flush();
        }

        // The DTO is rebuilt from the saved entity, so the caller gets derived fields such as
        // inscrição and areas, not the values it sent.
        return this.loadDTO(saved);
    }

    /**
     * Builds the DTO and then adds data the entity mapping does not fill: CIB values, grouped
     * dynamic answers, correspondence address, document ids of demolitions and the
     * owner-divergence warning.
     */
    public CadastroImobiliarioDTO loadDTO(CadastroImobiliario cadastroImobiliario) {
        boolean somaAreaConstrucaoCoberta = parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.SOMA_AREACONSTRUCAO_COBERTA, ModuloEnum.MODULO_TRIBUTARIO.getValue());

        CadastroImobiliarioDTO retorno = CadastroImobiliarioDTO.from(cadastroImobiliario);

        retorno.setAnoConstrutivo(getAnoConstrutivoSegmentoPrincipal(cadastroImobiliario));
        retorno.setTpArquitetonicoSegmentoPrincipal(getTpArquitetonicoSegmentoPrincipal(cadastroImobiliario));
        retorno.setCibCamposVinculo(cibCampoVinculoService.resolverValores(cadastroImobiliario));

        if (somaAreaConstrucaoCoberta) {
            // With the covered-area parameter on, the covered area is added to the not-launched
            // total, computed with the situation filter off.
            BigDecimal areaCobertaNaoLancada = cadastroImobiliario.getAreaTotalSegmentosAreaCoberta(false);
            retorno.setAreaTotalNaoLancada(retorno.getAreaTotalNaoLancada().add(areaCobertaNaoLancada));
        }
        preencheEnderecoCorrespondencia(retorno);
        retorno.setRespostasTerreno(respostaService.getRespostasAgrupadas(FuncionalidadeCampo.TERRENO, retorno.getId()));
        retorno.getSegmentos().forEach(segmentoDTO -> {
            segmentoDTO.setRespostasSegmento(respostaService.getRespostasAgrupadas(FuncionalidadeCampo.SEGMENTO, segmentoDTO.getId()));
            // A demolition's document id is set only when a document matches the main entity,
            // exercise, document type and number. Otherwise it stays unset.
            segmentoDTO.getDemolicoes().forEach(demolicao -> Optional.ofNullable(documentoRepository.findByEntidadeTributacaoEntidadeIdAndEntidadeTributacaoExercicioAndTipoDocumentoAndDocumento(contextService.getEntidadePrincipal(),
                    demolicao.getExercicioDocumento(), demolicao.getTipoDocumento().getId(), demolicao.getDocumento()))
                    .map(Documento::getId).ifPresent(demolicao::setIdDocumento)
            );
        });

        retorno.setMensagemAvisoProprietarios(buildMensagemAvisoWithProprietariosComDiferenca(cadastroImobiliario));

        return retorno;
    }

    /**
     * Returns a warning only when the convention parameter is on and this record is not under a
     * convention. Example: units 1201 and 1305 diverging give the message ending in "1201,1305".
     * No divergence gives "".
     */
    public String buildMensagemAvisoWithProprietariosComDiferenca (CadastroImobiliario cadastroImobiliario){
        if(Boolean.TRUE.equals(getUtilizaConvencaoCondominio()) && Boolean.FALSE.equals(cadastroImobiliario.getConvencaoCondominio())){
            List<CadastroImobiliario> cadastroImobiliarioList = verificaCadastrosComDiferencasProprietarios(cadastroImobiliario);
            String cadastrosComDiferenca = cadastroImobiliarioList.stream().map(imobiliario -> String.valueOf(imobiliario.getCadastroGeral())).collect(Collectors.joining(","));

            if(cadastrosComDiferenca.isEmpty()) return "";

            return "O(s) seguinte(s) cadastro(s) imobiliário(s) estão com divergência de proprietários entre as unidades: ".concat(cadastrosComDiferenca);
        }

        return "";
    }

    private List<CadastroImobiliario> verificaCadastrosComDiferencasProprietarios(CadastroImobiliario cadastroImobiliario) {
        List<CadastroImobiliario> cadastroImobiliarioListWithDiferenca = new ArrayList<>();
        // Siblings are found by the inscrição prefix without the unit, plus the record's type and
        // code. Which records the query returns is decided by the repository.
        List<CadastroImobiliario> cadastroImobiliarioList = cadastroImobiliarioRepository.getCadastrosMesmaInscricaoWithoutUnidade(getPrefixoInscricao(cadastroImobiliario.getInscricaoCadastral(),
                configuracaoInscricaoCadastralService.getConfiguracao().getUnidade().getTamanho()), cadastroImobiliario.getTipoCadastro(), cadastroImobiliario.getCadastroGeral());

        cadastroImobiliarioList.forEach(imobiliario -> {
            if(Boolean.TRUE.equals(existsProprietariosDiferentesEntreCadastros(cadastroImobiliario, imobiliario))) {
                cadastroImobiliarioListWithDiferenca.add(imobiliario);
            }
        });

        return cadastroImobiliarioListWithDiferenca;
    }

    /**
     * Compares the sets of owner person ids, so order and repeats do not matter and owners without
     * an id are ignored. Example: {1,2} against {2,1} gives false; {1,2} against {1} gives true.
     */
    public boolean existsProprietariosDiferentesEntreCadastros(CadastroImobiliario cadastroBase, CadastroImobiliario cadastroToVerify) {

        Set<Long> baseIds = cadastroBase.getProprietarios().stream()
                .map(Proprietario::getPessoa)
                .map(Pessoa::getId)
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());

        Set<Long> verifyIds = cadastroToVerify.getProprietarios().stream()
                .map(Proprietario::getPessoa)
                .map(Pessoa::getId)
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());

        // retorna true se forem diferentes
        return !baseIds.equals(verifyIds);
    }



    /**
     * Builds one certificate item per segment, in the entity's segment order. The identifier
     * parameters are read once and shared by all items.
     */
    public List<DocumentoCertidaoItemDTO> loadItensDocumentoCertidao(Long idCadastro) {
        CadastroImobiliario cadastroImobiliario = cadastroImobiliarioRepository.findById(idCadastro).orElseThrow(() -> new EloValidationException(String.format("Cadastro Imobiliário %s não encontrado", idCadastro)));

        Map<ParametroGeralEnum, String> identificadores = loadIdentificadoresItemDocumento();

        List<DocumentoCertidaoItemDTO> itens = new ArrayList<>();
        for (CadastroImobiliarioSegmento segmento : cadastroImobiliario.getSegmentos()) {
            DocumentoCertidaoItemDTO item = buildItemDocumentoCertidao(segmento, identificadores);
            itens.add(item);
        }

        return itens;
    }

    /**
     * Maps each certificate field to the dynamic-field identifier configured for it, so
     * fillCamposRespostas can find the matching segment answer.
     */
    private Map<ParametroGeralEnum, String> loadIdentificadoresItemDocumento() {
        return Map.of(ParametroGeralEnum.IDENTIFICADOR_DOCUMENTO_ITEM_DATA_ALVARA, getValorParametroGeral(ParametroGeralEnum.IDENTIFICADOR_DOCUMENTO_ITEM_DATA_ALVARA), ParametroGeralEnum.IDENTIFICADOR_DOCUMENTO_ITEM_NUMERO_ALVARA,
                getValorParametroGeral(ParametroGeralEnum.IDENTIFICADOR_DOCUMENTO_ITEM_NUMERO_ALVARA), ParametroGeralEnum.IDENTIFICADOR_DOCUMENTO_ITEM_DATA_HABITASE, getValorParametroGeral(ParametroGeralEnum.IDENTIFICADOR_DOCUMENTO_ITEM_DATA_HABITASE),
                ParametroGeralEnum.IDENTIFICADOR_DOCUMENTO_ITEM_NUMERO_HABITASE, getValorParametroGeral(ParametroGeralEnum.IDENTIFICADOR_DOCUMENTO_ITEM_NUMERO_HABITASE), ParametroGeralEnum.IDENTIFICADOR_DOCUMENTO_ITEM_PADRAO,
                getValorParametroGeral(ParametroGeralEnum.IDENTIFICADOR_DOCUMENTO_ITEM_PADRAO), ParametroGeralEnum.IDENTIFICADOR_DOCUMENTO_ITEM_ANO_CONSTRUCAO, getValorParametroGeral(ParametroGeralEnum.IDENTIFICADOR_DOCUMENTO_ITEM_ANO_CONSTRUCAO), ParametroGeralEnum.IDENTIFICADOR_DOCUMENTO_ITEM_CONSTRUCAO,
                getValorParametroGeral(ParametroGeralEnum.IDENTIFICADOR_DOCUMENTO_ITEM_CONSTRUCAO));
    }

    /**
     * Fills the fixed fields. Area and inspected area both start from the built area, and
     * atualizado and regular start as FALSE. Type, use and situation ids are set only when
     * present.
     */
    private DocumentoCertidaoItemDTO buildItemDocumentoCertidao(CadastroImobiliarioSegmento segmento, Map<ParametroGeralEnum, String> identificadores) {
        DocumentoCertidaoItemDTO item = new DocumentoCertidaoItemDTO();

        // Preenchimento dos campos padrão com verificações de nulidade
        if (segmento.getTipoSegmento() != null) {
            item.setIdTipoSegmento(segmento.getTipoSegmento().getId());
            if (segmento.getTipoSegmento().getUtilizacao() != null) {
                item.setIdUtilizacao(segmento.getTipoSegmento().getUtilizacao().getId());
            }
        }

        item.setSequencia(segmento.getSequencia());
        item.setArea(segmento.getAreaConstruida());
        item.setAreaFiscalizada(segmento.getAreaConstruida());
        item.setAtualizado(Boolean.FALSE);
        item.setRegular(Boolean.FALSE);

        if (segmento.getSituacaoSegmento() != null) {
            item.setSituacao(segmento.getSituacaoSegmento().getId());
        }

        // Preenchimento dos campos dinâmicos
        fillCamposRespostas(item, segmento, identificadores);

        return item;
    }

    private void fillCamposRespostas(DocumentoCertidaoItemDTO item, CadastroImobiliarioSegmento segmento, Map<ParametroGeralEnum, String> identificadores) {
        // Mapeia as respostas disponíveis usando o identificador do campo como chave
        Map<String, RespostaSegmento> respostas = segmento.getRespostasSegmento().stream()
                .filter(r -> r.getCampo() != null && r.getCampo().getIdentificador() != null)
                .collect(Collectors.toMap(
                        r -> r.getCampo().getIdentificador(),
                        Function.identity(),
                        (a, b) -> a
                ));

        // Date answers are parsed with DateUtils, and the year is derived from the parsed date. An
        // empty or null value leaves both fields unset.
        fillCampo(respostas, identificadores.get(ParametroGeralEnum.IDENTIFICADOR_DOCUMENTO_ITEM_DATA_ALVARA), (dto, r) -> {
            String valor = r.getValor();
            if (isValidResposta(valor)) {
                LocalDate data = DateUtils.stringToLocalDate(valor);
                dto.setDataAprovacao(data);
                dto.setAnoAlvara((long) data.getYear());
            }
        }, item);

        fillCampo(respostas, identificadores.get(ParametroGeralEnum.IDENTIFICADOR_DOCUMENTO_ITEM_NUMERO_ALVARA), (dto, r) -> dto.setNumeroAlvara(r.getValor()), item);

        fillCampo(respostas, identificadores.get(ParametroGeralEnum.IDENTIFICADOR_DOCUMENTO_ITEM_DATA_HABITASE), (dto, r) -> {
            String valor = r.getValor();
            if (isValidResposta(valor)) {
                LocalDate data = DateUtils.stringToLocalDate(valor);
                dto.setDataHabitese(data);
                dto.setAnoHabitese((long) data.getYear());
            }
        }, item);

        fillCampo(respostas, identificadores.get(ParametroGeralEnum.IDENTIFICADOR_DOCUMENTO_ITEM_NUMERO_HABITASE), (dto, r) -> dto.setNumeroHabitese(r.getValor()), item);

        // The standard pattern keeps the chosen alternative's id, while the construction type
        // below keeps the alternative's code.
        fillCampo(respostas, identificadores.get(ParametroGeralEnum.IDENTIFICADOR_DOCUMENTO_ITEM_PADRAO), (dto, r) -> {
            if (r.getAlternativa() != null) {
                dto.setIdRespostaSegmentoPadrao(r.getAlternativa().getId());
            }
        }, item);

        fillCampo(respostas, identificadores.get(ParametroGeralEnum.IDENTIFICADOR_DOCUMENTO_ITEM_ANO_CONSTRUCAO), (dto, r) -> {
            String valor = r.getValor();
            if (isValidResposta(valor)) {
                // A non-numeric year text makes Long.valueOf throw NumberFormatException.
                dto.setAnoConstrucao(Long.valueOf(valor));
            }
        }, item);

        fillCampo(respostas, identificadores.get(ParametroGeralEnum.IDENTIFICADOR_DOCUMENTO_ITEM_CONSTRUCAO), (dto, r) -> {
            if (r.getAlternativa() != null) {
                dto.setIdTipoConstrucao(r.getAlternativa().getCodigo());
            }
        }, item);
    }

    /**
     * Método auxiliar para preencher campos individuais.
     */
    private void fillCampo(Map<String, RespostaSegmento> respostas, String idCampo, BiConsumer<DocumentoCertidaoItemDTO, RespostaSegmento> consumer, DocumentoCertidaoItemDTO item) {
        // Does nothing when the identifier parameter is empty or when the segment has no answer
        // for it, so unconfigured fields stay null.
        if (isValidResposta(idCampo) && respostas.containsKey(idCampo)) {
            consumer.accept(item, respostas.get(idCampo));
        }
    }

    private boolean isValidResposta(String value) {
        return value != null && !value.isEmpty();
    }

    /**
     * Public string read of a general parameter scoped to the tax module. Used here for the
     * certificate identifiers.
     */
    public String getValorParametroGeral(ParametroGeralEnum parametro) {
        return parametroGeralService.getParamValueAsString(parametro, ModuloEnum.MODULO_TRIBUTARIO.getValue());
    }

    /**
     * Takes the raw CIB value for the construction year. An empty or missing value gives null
     * instead of a parse error.
     */
    public Long getAnoConstrutivoSegmentoPrincipal(CadastroImobiliario cadastroImobiliario) {
        return cibCampoVinculoService.resolverValorBruto(CampoCibEnum.ANO_CONSTRUTIVO, cadastroImobiliario)
                .filter(this::isValidResposta)
                .map(Long::valueOf)
                .orElse(null);
    }

    /**
     * Uses the first segment flagged principal. A missing segment, type or architectural type at
     * any step gives null, because Optional.map turns a null result into empty.
     */
    public Long getTpArquitetonicoSegmentoPrincipal(CadastroImobiliario cadastroImobiliario) {
        return cadastroImobiliario.getSegmentos().stream()
                .filter(segmento -> Boolean.TRUE.equals(segmento.getPrincipal()))
                .findFirst()
                .map(CadastroImobiliarioSegmento::getTipoSegmento)
                .map(TipoSegmento::getTpArquitetonico)
                .map(TipoArquitetonicoDominio::getId)
                .orElse(null);

    }


    /**
     * Skipped when no correspondence type is set. Otherwise copies the address fields found for
     * this record id and type.
     */
    private void preencheEnderecoCorrespondencia(CadastroImobiliarioDTO cadastroImobiliarioDTO) {
        Optional.ofNullable(cadastroImobiliarioDTO.getTipoEnderecoCorrespondencia()).ifPresent(tipoEnderecoCorrespondencia -> {
            EnderecoCorrespondenciaDTO enderecoCorrespondenciaDTO = enderecoCorrespondenciaService.findEnderecoCorrespondenciaByIdAndTipo(cadastroImobiliarioDTO.getId(), tipoEnderecoCorrespondencia);

            cadastroImobiliarioDTO.setEnderecoCorrespondencia(enderecoCorrespondenciaDTO.getLogradouroDescricao());
            cadastroImobiliarioDTO.setBairroCorrespondencia(enderecoCorrespondenciaDTO.getBairroDescricao());
            cadastroImobiliarioDTO.setCidadeUfCorrespondencia(enderecoCorrespondenciaDTO.getCidadeDescricao());
            cadastroImobiliarioDTO.setComplementoCorrespondencia(enderecoCorrespondenciaDTO.getComplemento());
            cadastroImobiliarioDTO.setNumeroCorrespondencia(enderecoCorrespondenciaDTO.getNumero());
            cadastroImobiliarioDTO.setUfCorrespondencia(enderecoCorrespondenciaDTO.getUnidadeFederacao());
            cadastroImobiliarioDTO.setCepCorrespondencia(enderecoCorrespondenciaDTO.getCep());
        });
    }

    private CadastroImobiliario prepareToSave(CadastroImobiliario cadastroImobiliarioToSave, Boolean novoCadastro) {
        // A merge is done only when the caller says the record is not new and an id is present.
        // Otherwise the entity is kept and only its dynamic-field references are refreshed.
        if (!novoCadastro && Objects.nonNull(cadastroImobiliarioToSave.getId())) {
            CadastroImobiliario cadastroImobiliarioFound = cadastroImobiliarioRepository.findById(cadastroImobiliarioToSave.getId())
                    .orElseThrow(() -> new EloValidationException(String.format("Cadastro Imobiliário %s não encontrado", cadastroImobiliarioToSave.getId())));

            return cadastroImobiliarioFound.merge(cadastroImobiliarioToSave);
        } else {
            cadastroImobiliarioToSave.atualizaReferenciaCamposDinamicos();

            return cadastroImobiliarioToSave;
        }
    }

    private void validaRespostasCamposDinamicos(CadastroImobiliario cadastroImobiliario) {
        respostaService.validaRespostas(cadastroImobiliario.getRespostaTerrenos(), FuncionalidadeCampo.TERRENO);
        cadastroImobiliario.getSegmentos().forEach(segmento ->
                respostaService.validaRespostas(segmento.getRespostasSegmento(), FuncionalidadeCampo.SEGMENTO));
    }

    /**
     * Components are added in a fixed order: quadrícula, distrito, setor, quadra, lote, unidade.
     * Each is added only when active in the configuration. A missing active component throws at
     * once. Components that are too long are collected so all of them are reported together.
     */
    private void setInscricaoCadastral(CadastroImobiliario cadastroImobiliario) {
        ConfiguracaoInscricaoCadastral configuracao = configuracaoInscricaoCadastralService.getConfiguracao();

        configuracao.validaConfiguracao();

        List<String> inscricaoCadastral = new ArrayList<>();
        List<String> inconsistenciaInscricaoCadastral = new ArrayList<>();

        if (Boolean.TRUE.equals(configuracao.getQuadricula().getAtivo())) {
            String quadriculaFormatada = Optional.ofNullable(cadastroImobiliario.getQuadriculaLocalizacao())
                    .map(quadricula -> {
                        getInconsistenciaInscricaoCadastral(inconsistenciaInscricaoCadastral, quadricula.getId(), configuracao.getQuadricula());
                        // Each formatted component is appended with no separator. Example:
                        // formatted parts "01", "002" and "0003" join into "010020003".
                        return configuracao.getQuadricula().formatarValor(quadricula.getId());
                    })
                    .orElseThrow(() -> new EloValidationException(String.format(MESSAGE_VALIDATION_REQUIRED, configuracao.getQuadricula().getDescricao())));

            inscricaoCadastral.add(quadriculaFormatada);
        }

        if (Boolean.TRUE.equals(configuracao.getDistrito().getAtivo())) {
            String distritoFormatado = Optional.ofNullable(cadastroImobiliario.getDistritoLocalizacao())
                    .map(distrito -> {
                        getInconsistenciaInscricaoCadastral(inconsistenciaInscricaoCadastral, distrito.getId(), configuracao.getDistrito());
                        return configuracao.getDistrito().formatarValor(distrito.getId());
                    })
                    .orElseThrow(() -> new EloValidationException(String.format(MESSAGE_VALIDATION_REQUIRED, configuracao.getDistrito().getDescricao())));

            inscricaoCadastral.add(distritoFormatado);
        }

        if (Boolean.TRUE.equals(configuracao.getSetor().getAtivo())) {
            String setorFormatado = Optional.ofNullable(cadastroImobiliario.getSetorLocalizacao())
                    .map(setor -> {
                        getInconsistenciaInscricaoCadastral(inconsistenciaInscricaoCadastral, setor.getSetor(), configuracao.getSetor());
                        return configuracao.getSetor().formatarValor(setor.getSetor());
                    })
                    .orElseThrow(() -> new EloValidationException(String.format(MESSAGE_VALIDATION_REQUIRED, configuracao.getSetor().getDescricao())));

            inscricaoCadastral.add(setorFormatado);
        }

        if (Boolean.TRUE.equals(configuracao.getQuadra().getAtivo())) {
            String quadraFormatada = Optional.ofNullable(cadastroImobiliario.getQuadraLocalizacao())
                    .map(quadra -> {
                        getInconsistenciaInscricaoCadastral(inconsistenciaInscricaoCadastral, quadra.getQuadra(), configuracao.getQuadra());
                        return configuracao.getQuadra().formatarValor(quadra.getQuadra());
                    })
                    .orElseThrow(() -> new EloValidationException(String.format(MESSAGE_VALIDATION_REQUIRED, configuracao.getQuadra().getDescricao())));

            inscricaoCadastral.add(quadraFormatada);
        }

        if (Boolean.TRUE.equals(configuracao.getLote().getAtivo())) {
            String loteFormatado = Optional.ofNullable(cadastroImobiliario.getLoteLocalizacao())
                    .map(lote -> {
                        getInconsistenciaInscricaoCadastral(inconsistenciaInscricaoCadastral, lote, configuracao.getLote());
                        return configuracao.getLote().formatarValor(lote);
                    })
                    .orElseThrow(() -> new EloValidationException(String.format(MESSAGE_VALIDATION_REQUIRED, configuracao.getLote().getDescricao())));

            inscricaoCadastral.add(loteFormatado);
        }

        if (Boolean.TRUE.equals(configuracao.getUnidade().getAtivo())) {
            String unidadeFormatada = Optional.ofNullable(cadastroImobiliario.getUnidadeLocalizacao())
                    .map(unidade -> {
                        getInconsistenciaInscricaoCadastral(inconsistenciaInscricaoCadastral, unidade, configuracao.getUnidade());
                        return configuracao.getUnidade().formatarValor(unidade);
                    })
                    .orElseThrow(() -> new EloValidationException(String.format(MESSAGE_VALIDATION_REQUIRED, configuracao.getUnidade().getDescricao())));

            inscricaoCadastral.add(unidadeFormatada);
        }

        // Reported only after every active component is checked, so one message lists all length
        // problems.
        if(!inconsistenciaInscricaoCadastral.isEmpty()) {
            throw new EloValidationException(String.format("Inscrição cadastral inválida. %s", String.join(" ", inconsistenciaInscricaoCadastral)));
        }

        String inscricaoCadastralSemSeparador = String.join("", inscricaoCadastral);

        // With the duplicate check enabled, a match on another record throws before the inscrição
        // is written to this entity.
        if (parametroValidaInscricaoDuplicada()) {
            validaInscricaoCadastralDuplicada(inscricaoCadastralSemSeparador, cadastroImobiliario.getId());
        }

        cadastroImobiliario.setInscricaoCadastral(inscricaoCadastralSemSeparador);
    }

    /**
     * Only records a message; it does not throw. Example: a size of 3 and the value "1234" add
     * "Tamanho máximo de ... permitido: 3.".
     */
    private void getInconsistenciaInscricaoCadastral(List<String> inconsistenciaInscricaoCadastral, String campo, ConfiguracaoInscricaoCadastralItem configuracaoItem) {
        if(campo.length() > configuracaoItem.getTamanho()) {
            inconsistenciaInscricaoCadastral.add(String.format("Tamanho máximo de %s permitido: %d.", configuracaoItem.getDescricao(), configuracaoItem.getTamanho()));
        }
    }

    /**
     * Only the first duplicate is named in the message, by its type description and cadastro geral
     * code.
     */
    private void validaInscricaoCadastralDuplicada(String inscricaoCadastral, Long idkeyCadastro) {
       List<CadastroImobiliario> inscricoesDuplicadas = cadastroImobiliarioRepository.findDuplicadosByInscricaoCadastralAndId(inscricaoCadastral, idkeyCadastro);

       if(!inscricoesDuplicadas.isEmpty()) {
           throw new EloValidationException(String.format("Inscrição cadastral duplicada. Encontrada no Cadastro: %s - %d",
                   inscricoesDuplicadas.get(0).getTipoCadastro().getDescricao(), inscricoesDuplicadas.get(0).getCadastroGeral()));
       }
    }

    /**
     * Same order and formatting as setInscricaoCadastral but without the unit component, and
     * without the presence or length checks. This string is the key used to find sibling units in
     * atualizaAreaTotalInscricao.
     */
    public String montaInscricaoCadastralSemUnidade(CadastroImobiliario cadastroImobiliario) {
        ConfiguracaoInscricaoCadastral configuracao = configuracaoInscricaoCadastralService.getConfiguracao();

        configuracao.validaConfiguracao();

        List<String> inscricaoCadastral = new ArrayList<>();

        if (Boolean.TRUE.equals(configuracao.getQuadricula().getAtivo())) {
            String quadriculaFormatada = configuracao.getQuadricula().formatarValor(cadastroImobiliario.getQuadriculaLocalizacao().getId());

            inscricaoCadastral.add(quadriculaFormatada);
        }

        if (Boolean.TRUE.equals(configuracao.getDistrito().getAtivo())) {
            // The district is formatted from getDistrito() here, while setInscricaoCadastral
            // formats the district from its getId().
            String distritoFormatado = configuracao.getDistrito().formatarValor(cadastroImobiliario.getDistritoLocalizacao().getDistrito());

            inscricaoCadastral.add(distritoFormatado);
        }

        if (Boolean.TRUE.equals(configuracao.getSetor().getAtivo())) {
            String setorFormatado = configuracao.getSetor().formatarValor(cadastroImobiliario.getSetorLocalizacao().getSetor());

            inscricaoCadastral.add(setorFormatado);
        }

        if (Boolean.TRUE.equals(configuracao.getQuadra().getAtivo())) {
            String quadraFormatada = configuracao.getQuadra().formatarValor(cadastroImobiliario.getQuadraLocalizacao().getQuadra());

            inscricaoCadastral.add(quadraFormatada);
        }

        if (Boolean.TRUE.equals(configuracao.getLote().getAtivo())) {
            String loteFormatado = configuracao.getLote().formatarValor(cadastroImobiliario.getLoteLocalizacao());

            inscricaoCadastral.add(loteFormatado);
        }

        return String.join("", inscricaoCadastral);
    }


    /**
     * Delegates to the repository to check whether any record uses this quadrícula id.
     */
    public Boolean existsQuadriculaLocalizacao(String quadricula) {
        return cadastroImobiliarioRepository.existsByQuadriculaLocalizacaoId(quadricula);
    }

    public CadastroSearchDTO<CadastroImobiliarioRowDTO> searchCadastrosImobiliarios(CadastroGeralSearchParamsDTO searchParams, Pageable pageable) {
        List<String> searchFields = Arrays.asList("cep", "pessoa.nome", "pessoa.cnpjCpf", "pessoa.nomeFantasia", "pessoa.rg",
                "proprietarios.pessoa.nome", "proprietarios.pessoa.cnpjCpf", "proprietarios.pessoa.nomeFantasia",
                "proprietarios.pessoa.rg", "enderecoFormatado", "loteamento.descricao", "complementoLote",
                "inscricaoCadastral", "quadraFiscalizacao", "loteFiscalizacao", "tipoLoteDescricao", "tipoImovelDescricao",
                "complementoLote", "situacaoDescricao", "complemento", "matricula");

        // Full-text search over the listed person, address, location and status fields, limited to
        // this entity and its facets.
        HibernateSearchParams hibernateSearchParams = new HibernateSearchParams(getEm(), CadastroImobiliario.class, pageable, searchParams.getSearch(),
                searchFields, Arrays.asList(FacetCadastroImobiliario.values()));

        // The type restriction is always required, so other registry types never appear, whatever
        // the term.
        BooleanJunction<?> bool = hibernateSearchParams.getQueryBuilder().bool()
                    .must(hibernateSearchParams.createQueryWithSpecificField("tipoCadastroDescricao", TipoCadastro.IMOBILIARIO.getDescricao()));
        // A blank term lists every imobiliário record, as the database fallback does.
        if (StringUtils.isNotBlank(searchParams.getSearch())) {
            bool.must(hibernateSearchParams.getQueryBuilder().bool()
                    .should(new BoostQuery(hibernateSearchParams.createQueryWithSpecificField("cadastroGeral", searchParams.getSearch()), 1.5f))
                    .should(hibernateSearchParams.createFuzzyQuery())
                    .createQuery());
        }
        Query query = bool.createQuery();

        // The database fallback criteria are built from the same term, fields and page and passed
        // along with the Lucene query. The search service decides which one is used.
        CadastroSearchCriteria criteria = CadastroSearchCriterios.porTermoComCamposCadastroGeral(
                CadastroImobiliario.class, searchParams.getSearch(), searchFields, TipoCadastro.IMOBILIARIO, pageable);

        return hibernateSearchService.geraCadastroSearchDTO(criteria, query, hibernateSearchParams, searchParams.getFacets(), CadastroImobiliarioRowDTO::from);
    }

    /**
     * Each item becomes a required clause on its own field, so every informed filter must match.
     * The result always excludes logically deleted records and other registry types.
     */
    public CadastroSearchDTO<CadastroImobiliarioRowDTO> advancedSearchCadastros(List<AdvancedSearchItemDTO> searchParams, Pageable pageable) {
        HibernateSearchParams hibernateSearchParams = new HibernateSearchParams(cadastroGeralService.getEm(), CadastroImobiliario.class, pageable, "",
                searchParams.stream().map(AdvancedSearchItemDTO::getName).collect(Collectors.toList()),
                Arrays.asList(FacetCadastroImobiliario.values()));

        BooleanJunction<?> bool = hibernateSearchParams.getQueryBuilder().bool();

        searchParams.forEach(item -> {
            // Area values typed with a decimal comma are normalised in place, e.g. "120,5" becomes
            // "120.5". The fallback criteria built below from the same list therefore also see the
            // normalised value.
            if("areaLoteValor".equals(item.getName()) || "areaTotalConstruidaValor".equals(item.getName())){
                String normalizedValue = item.getValue().replace(',', '.');
                item.setValue(normalizedValue);
            }
            // Items with a blank value add no clause, so empty form fields do not filter.
            if (StringUtils.isNotBlank(item.getValue()))
                bool.must(hibernateSearchParams.createQueryWithSpecificField(item.getName(), item.getValue()));
        });

        Query query = bool
                .must(hibernateSearchParams.createQueryWithSpecificField(FacetCadastroGeral.EXCLUSAO_LOGICA.getName(), "false"))
                .must(hibernateSearchParams.createQueryWithSpecificField("tipoCadastroDescricao", TipoCadastro.IMOBILIARIO.getDescricao()))
                .createQuery();

        CadastroSearchCriteria criteria = CadastroSearchCriterios.avancado(
                CadastroImobiliario.class, searchParams, TipoCadastro.IMOBILIARIO, pageable);

        return hibernateSearchService.geraCadastroSearchDTO(criteria, query, hibernateSearchParams, new ArrayList<>(), CadastroImobiliarioRowDTO::from);

    }

    public Boolean existsCadastroImobiliarioAssociadoLoteamento(Long idLoteamento) {
        return cadastroImobiliarioRepository.existsByLoteamentoId(idLoteamento);
    }

    public Boolean existsCadastroImobiliarioAssociadoLogradouroTestada(Long idLogradouroTestada) {
        return cadastroImobiliarioRepository.existsByTestadasLogradouroTestadaId(idLogradouroTestada);
    }

    /**
     * Fails when no IMOBILIARIO record has the given code. Street, CEP, neighbourhood and
     * loteamento are mapped only when present; the CEP is passed as text.
     */
    public CadastroImobiliarioEnderecoDTO getEnderecoByCadastroImobiliario(Long CadastroGeralImobiliario) {
        CadastroImobiliario cadastroImobiliario = Optional.ofNullable(findByTipoCadastroAndCadastroGeral(TipoCadastro.IMOBILIARIO, CadastroGeralImobiliario))
                .orElseThrow(() -> new EloValidationException("Cadastro Imobiliário não encontrado"));

        CadastroImobiliarioEnderecoDTO cadastroImobiliarioEnderecoDTO = new CadastroImobiliarioEnderecoDTO();
        cadastroImobiliarioEnderecoDTO.setId(cadastroImobiliario.getId());
        cadastroImobiliarioEnderecoDTO.setTipoCadastro(cadastroImobiliario.getTipoCadastro());
        cadastroImobiliarioEnderecoDTO.setCadastroGeral(cadastroImobiliario.getCadastroGeral());
        cadastroImobiliarioEnderecoDTO.setCidade(cadastroImobiliario.getCidade());
        Optional.ofNullable(cadastroImobiliario.getLogradouro()).ifPresent(logradouro -> cadastroImobiliarioEnderecoDTO.setLogradouro(LogradouroDTO.from(logradouro)));
        cadastroImobiliarioEnderecoDTO.setNumero(cadastroImobiliario.getNumero());
        Optional.ofNullable(cadastroImobiliario.getCep()).ifPresent(cep -> cadastroImobiliarioEnderecoDTO.setCep(cep.toString()));
        cadastroImobiliarioEnderecoDTO.setComplemento(cadastroImobiliario.getComplemento());
        Optional.ofNullable(cadastroImobiliario.getBairro()).ifPresent(bairro -> cadastroImobiliarioEnderecoDTO.setBairro(BairroDTO.from(bairro)));
        Optional.ofNullable(cadastroImobiliario.getLoteamento()).ifPresent(loteamento -> cadastroImobiliarioEnderecoDTO.setLoteamento(LoteamentoDTO.from(cadastroImobiliario.getLoteamento())));

        return cadastroImobiliarioEnderecoDTO;
    }

    /**
     * Fails first when situations are disabled by parameter, then when the id has no record. The
     * entity's own list is sorted in place, newest sequence first.
     */
    public List<CadastroImobiliarioSituacao> getSituacoes(Long id) {
        if (!parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.UTILIZA_SITUACAO_IMOBILIARIO)) {
            throw new EloValidationException("O sistema está configurado para nāo utilizar situaçāo no cadastro imobiliário");
        }

        return cadastroImobiliarioRepository.findById(id)
                .map(CadastroImobiliario::getSituacoes)
                .map(situacoes -> {
                    situacoes.sort(Comparator.comparingLong(CadastroImobiliarioSituacao::getSequencia).reversed());
                    return situacoes;
                })
                .orElseThrow(() -> new EloValidationException(String.format("Cadastro Imobiliário %s não encontrado", id)));
    }

    /**
     * Returns the ITBI entries for the code, newest launch date first. Each entry must have a debt
     * under its composite key, or the whole call fails.
     */
    public List<HistoricoTransmissaoDTO> getHistoricoTransmissoes(Long id) {
        List<ImobiliarioItbi> imobiliarioItbis = imobiliarioItbiRepository.findByCadastroGeralAndTipoCadastroOrderByDataLancamentoDesc(id, TipoCadastro.IMOBILIARIO)
                .orElseThrow(() -> new EloValidationException(String.format("ITBI não encontrado para o cadastro %s", id)));

        return imobiliarioItbis
                .stream()
                .map(itbi ->
                        debitoRepository.findByCompositeKey(itbi.getEntidade(), itbi.getExercicio(), itbi.getTipoCadastro().getValue(), itbi.getCadastroGeral(),
                                        itbi.getGuiaRecolhimento(), itbi.getSubDivida())
                                .map(debito -> HistoricoTransmissaoDTO.from(itbi, debito.getId()))
                                .orElseThrow(() -> new EloValidationException(String.format("Débito não encontrado para o cadastro %s", itbi.getCadastroGeral())))
                )
                .collect(Collectors.toList());
    }

    /**
     * Only one situation stays current: the previous one is marked not current and stamped with
     * today's date. The new one gets the next sequence, e.g. last 3 gives 4.
     */
    public List<CadastroImobiliarioSituacao> createSituacao(Long id, CadastroImobiliarioSituacao novaSituacao) {
        if (!parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.UTILIZA_SITUACAO_IMOBILIARIO)) {
            throw new EloValidationException("O sistema está configurado para nāo utilizar situaçāo no cadastro imobiliário");
        }

        CadastroImobiliario cadastroImobiliario = cadastroImobiliarioRepository.findById(id)
                .orElseThrow(() -> new EloValidationException(String.format("Cadastro imobiliário com id %d não encontrado", id)));

        if(cadastroImobiliario.getExclusaoLogica()){
            throw new EloValidationException(String.format("O cadastro imobiliário %d se encontra em exclusāo lógica.", cadastroImobiliario.getCadastroGeral()));
        }

        CadastroImobiliarioSituacao situacaoAtual = cadastroImobiliario.getSituacaoAtual();
        if (Objects.nonNull(situacaoAtual)) {
            situacaoAtual.setAtual(false);
            situacaoAtual.setDataAlteracao(LocalDate.now());
        }

        novaSituacao.setSequencia(cadastroImobiliario.getUltimaSequenciaSituacao() + 1);
        novaSituacao.setUsuarioInclusao(SecurityUtils.getUserAise());
        novaSituacao.setDataInclusao(LocalDate.now());
        cadastroImobiliario.getSituacoes().add(novaSituacao);
        // save goes through the CrudService save path with the new situation already added to the
        // list.
        save(cadastroImobiliario, null);

        List<CadastroImobiliarioSituacao> result = cadastroImobiliario.getSituacoes();
        result.sort(Comparator.comparingLong(CadastroImobiliarioSituacao::getSequencia).reversed());

        return result;
    }

    /**
     * Removes the row through the repository, a physical delete, unlike the exclusaoLogica flag
     * checked elsewhere.
     */
    public void deleteById(Long id) {
        CadastroImobiliario cadastroImobiliario = cadastroImobiliarioRepository.findById(id)
                .orElseThrow(() -> new EloValidationException(
                        String.format("Não foi possível encontrar o cadastro imobiliário com o id: %d, para realizar a exclusão.", id)
                ));

        cadastroImobiliarioRepository.delete(cadastroImobiliario);
    }

    /**
     * In manual mode the caller must give the new code. Otherwise one is drawn from the sequence.
     * The code is written into the copy DTO before the entity copy is built.
     */
    public CadastroImobiliarioDTO copiar(Long id, CadastroImobiliarioCopiaDTO cadastroCopia) {
        CadastroImobiliario cadastroImobiliarioToCopy = cadastroImobiliarioRepository.findById(id)
                .orElseThrow(() -> new EloValidationException(String.format("Cadastro Imobiliário %s não encontrado", id)));

        if (informaCadastroManual() && Objects.isNull(cadastroCopia.getCadastroGeral())) {
            throw new EloValidationException("O código do cadastro deve ser informado.");
        }

        Long novoCodigoCadastroGeral = informaCadastroManual() ? cadastroCopia.getCadastroGeral() : getCadastroGeralBySequence();
        cadastroCopia.setCadastroGeral(novoCodigoCadastroGeral);

        CadastroImobiliario newCadastroImobiliario = cadastroImobiliarioToCopy.copy(cadastroCopia);

        // Persists through the repository directly, not through save, so the beforeSave hook of
        // this class is not run for the copy.
        return CadastroImobiliarioDTO.from(cadastroImobiliarioRepository.save(newCadastroImobiliario));
    }

    /**
     * A transient IMOBILIARIO instance exists only to resolve the sequence name. Each call
     * consumes a new value from the sequence.
     */
    private Long getCadastroGeralBySequence() {
        CadastroImobiliario cadastroImobiliario = new CadastroImobiliario();
        cadastroImobiliario.setTipoCadastro(TipoCadastro.IMOBILIARIO);

        String sequenceNome = sequenceCadastroGeralService.getExpression(cadastroImobiliario);

        return sequenceGeneratorRepository.getNextVal(sequenceNome);
    }

    /**
     * Draws a new code only in automatic mode when none was given. Otherwise returns the given
     * value unchanged, including null in manual mode.
     */
    public Long validateAndGetCadastroGeralSequence(Long cadastroGeral) {
        if (!informaCadastroManual() && Objects.isNull(cadastroGeral))
            return getCadastroGeralBySequence();

        return cadastroGeral;
    }

    /**
     * Candidates share the record's district, sector and block. For each candidate, its grouped
     * open debts are loaded, and debitosAbertos is true only when their total is above zero.
     */
    public List<CadastroImobiliarioUnificacaoDTO> findImobiliariosElegiveisUnificacao(Long idCadastro) {
        CadastroImobiliario cadastroImobiliario = cadastroImobiliarioRepository.findById(idCadastro)
                .orElseThrow(() -> new EloValidationException(String.format("Cadastro imobiliário com %d não encontrado", idCadastro)));

        List<CadastroImobiliario> cadastrosImobiliariosUnificacao = cadastroImobiliarioRepository
                .getImobiliariosElegiveisUnificacao(cadastroImobiliario.getCadastroGeral(), cadastroImobiliario.getDistritoLocalizacao().getDistrito(),
                        cadastroImobiliario.getSetorLocalizacao().getSetor(), cadastroImobiliario.getQuadraLocalizacao().getQuadra());

        return cadastrosImobiliariosUnificacao
                .stream()
                .map(cadastroImobiliarioMap -> {
                    CadastroImobiliarioUnificacaoDTO cadastroImobiliarioUnificacaoDTO = CadastroImobiliarioUnificacaoDTO.from(cadastroImobiliarioMap);

                    String filtro = createStringFilter(cadastroImobiliarioUnificacaoDTO.getCadastroGeral(), cadastroImobiliarioUnificacaoDTO.getTipoCadastro());
                    DebitosEmAbertoComTotalizadorDTO debitos = debitoEmAbertoService.loadDebitosAbertosAgrupados(filtro, true);

                    cadastroImobiliarioUnificacaoDTO.setDebitos(debitos);
                    cadastroImobiliarioUnificacaoDTO.setDebitosAbertos(debitos.getValorTotal().compareTo(BigDecimal.ZERO) > 0);

                    return cadastroImobiliarioUnificacaoDTO;
                 })
                .collect(Collectors.toList());
    }

    public List<CadastroImobiliario> findCadastroByLocalizacaoCompleta(
            String distritoId, Long setorId, Long quadraId, String lote) {
        return cadastroImobiliarioRepository.findByLocalizacaoCompleta(
                distritoId, setorId, quadraId, lote
        );
    }

    /**
     * Builds a SQL-style filter fragment for the debt query from the two numbers. Both are
     * formatted with %d, so only numeric values reach the text.
     */
    private String createStringFilter(Long cadastroGeral, Long tipoCadastro) {
        return String.format(" TRIBDEBITO.TIPOCADASTRO  = %d  and TRIBDEBITO.CADASTROGERAL  = %d ",
                tipoCadastro, cadastroGeral);
    }


    /**
     * removeIf is used for its side effect too: each flagged segment's boletim rows are deleted
     * before the segment leaves the list. The same list is returned.
     */
    private List<SegmentoDTO> atualizaSegmentos(List<SegmentoDTO> segmentoDTOs) {
        segmentoDTOs.removeIf(segmento -> {
            if (Boolean.TRUE.equals(segmento.getDelete())) {
                excluirSegmento(segmento); // exclui o boletim_Imobiliario_segmento associado
                return true; // para exclusão
            }
            return false; // continua sem modificar
        });
        return segmentoDTOs;
    }

    private void atualizaDemolicoes(List<SegmentoDTO> segmentoDTOs) {
        segmentoDTOs.forEach(segmento -> {
            // Demolitions flagged for deletion are only dropped from the list. Nothing is deleted
            // here directly.
            segmento.getDemolicoes().removeIf(SegmentoDemolicaoDTO::getDelete); // remove da lista as demolicoes excluidas
        });
    }

    private void excluirSegmento(SegmentoDTO segmento) {
        boletimImobiliarioSegmentoService.deleteByIdImobiliarioSegmento(segmento.getId());
    }

    /**
     * Runs the RSQL query and keeps only each record's lot value, preserving the page metadata.
     */
    public Page<String> findLoteLocalizacaoByRsql(String search, Pageable pageable) {
        Page<CadastroImobiliario> page = findByRsql(search, pageable);
        return page.map(CadastroImobiliario::getLoteLocalizacao);
    }

    /**
     * Delegates to the repository with the record id and its full location. Which records are
     * eligible is decided by that query.
     */
    public List<CadastroImobiliario> findImobiliariosAptosParaEnglobamento(Long idCadastro, String distritoId, Long setorId,
                                                                           Long quadraId, String lote, String quadricula) {
        return cadastroImobiliarioRepository.findImobiliariosAptosParaEnglobamento(idCadastro, distritoId, setorId, quadraId, lote, quadricula);
    }

    public org.springframework.data.domain.Page<br.com.ralronex.tributos.dto.cadastroimobiliario.CadastroImobiliarioRowDTO> pesquisarParaEnvioCib(
            String search, Pageable pageable) {
        // A non-blank filter must have balanced parentheses before it is wrapped, or it is
        // rejected.
        if (StringUtils.isNotBlank(search) && !RsqlUtils.isParentesesBalanceados(search)) {
            throw new EloValidationException("Filtro de pesquisa inválido.");
        }
        // The caller's filter is wrapped in parentheses after the base filter. Example: "a==1 or
        // b==2" becomes "<base> and (a==1 or b==2)", so an or cannot drop the base conditions.
        String rsql = (search != null && !search.trim().isEmpty())
                ? FILTRO_BASE_ENVIO_CIB + " and (" + search + ")"
                : FILTRO_BASE_ENVIO_CIB;
        return this.findByRsql(rsql, pageable)
                .map(br.com.ralronex.tributos.dto.cadastroimobiliario.CadastroImobiliarioRowDTO::from);
    }
}
