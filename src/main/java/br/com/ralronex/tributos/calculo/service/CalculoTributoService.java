/*
 * Validates and supplies data for CalculoTributo records. Before a save, the record is rejected if
 * an identifier repeats, if another record already holds the same exercise, divida and tributo, or
 * if a dynamic field in its script is already used by another tributo of the same divida and
 * cadastro types. Only after those checks pass is each script line pointed back at the record.
 * Read methods load records with their script lines and fully initialised dynamic fields. They
 * also build AuxiliaresCalculoDTO, which gathers context functions, value tables, and the fixed
 * and dynamic fields that fit a divida type and cadastro type.
 */
package br.com.ralronex.tributos.calculo.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.calculo.domain.Calculo;
import br.com.ralronex.tributos.calculo.domain.TabelaValor;
import br.com.ralronex.tributos.calculo.dto.AuxiliaresCalculoDTO;
import br.com.ralronex.tributos.calculo.dto.CalculoContext;
import br.com.ralronex.tributos.calculo.dto.CalculoMobiliarioContext;
import br.com.ralronex.tributos.calculo.dto.CampoDetalheDTO;
import br.com.ralronex.tributos.calculo.dto.CampoDetalheDTO.OrigemCampoDetalhe;
import br.com.ralronex.tributos.calculo.dto.FuncaoDetalheDTO;
import br.com.ralronex.tributos.calculo.dto.ImobiliarioDTO;
import br.com.ralronex.tributos.calculo.dto.ImobiliarioSegmentoDTO;
import br.com.ralronex.tributos.calculo.dto.ImobiliarioTestadaDTO;
import br.com.ralronex.tributos.calculo.dto.ImobiliarioTestadaGenericaDTO;
import br.com.ralronex.tributos.calculo.dto.MobiliarioAtividadeDTO;
import br.com.ralronex.tributos.calculo.dto.MobiliarioCnaeDTO;
import br.com.ralronex.tributos.calculo.dto.MobiliarioDTO;
import br.com.ralronex.tributos.calculo.dto.MobiliarioServicoDTO;
import br.com.ralronex.tributos.calculo.dto.RuralDTO;
import br.com.ralronex.tributos.calculo.helpers.AuxiliaresCalculoHelper;
import br.com.ralronex.tributos.calculo.repository.CalculoTributoRepository;
import br.com.ralronex.tributos.calculo.repository.CalculoTributoScriptRepository;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoDivida;
import br.com.ralronex.tributos.domain.calculo.CalculoTributo;
import br.com.ralronex.tributos.domain.calculo.CalculoTributoScript;
import br.com.ralronex.tributos.domain.calculo.TipoCalculoConfig;
import br.com.ralronex.tributos.domain.camposdinamicos.Campo;
import br.com.ralronex.tributos.domain.camposdinamicos.FuncionalidadeCampo;
import br.com.ralronex.tributos.repository.camposdinamicos.CampoRepository;
import br.com.ralronex.tributos.service.camposdinamicos.GrupoCampoService;

import com.google.common.annotations.VisibleForTesting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Hibernate;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

@Service
public class CalculoTributoService extends CrudService<CalculoTributo, Long> {

    private final CalculoTributoRepository calculoTributoRepository;
    private final CalculoTributoScriptRepository calculoTributoScriptRepository;
    private final TabelaValorService tabelaValorService;
    private final GrupoCampoService grupoCampoService;
    private final CampoRepository campoRepository;

    public CalculoTributoService(
            final CalculoTributoRepository calculoTributoRepository,
            final CalculoTributoScriptRepository calculoTributoScriptRepository,
            final TabelaValorService tabelaValorService,
            final GrupoCampoService grupoCampoService,
            final CampoRepository campoRepository
    ) {
        this.calculoTributoRepository = calculoTributoRepository;
        this.calculoTributoScriptRepository = calculoTributoScriptRepository;
        this.tabelaValorService = tabelaValorService;
        this.grupoCampoService = grupoCampoService;
        this.campoRepository = campoRepository;
    }

    /**
     * The checks run in a fixed order: duplicate identifier, then the repository conflict query,
     * then dynamic-field reuse. The first failure throws, so later checks and the back-reference
     * loop never run for a rejected entity.
     */
    @Override
    protected void beforeSave(final CalculoTributo entity, final Authentication authentication) {
        final Optional<String> identificadorDuplicado = entity.getIdentificadorDuplicado();
        if (identificadorDuplicado.isPresent()) {
            throw new EloValidationException(String.format("Identificador %s está duplicado.", identificadorDuplicado.get()));
        }
        // The query gets ids, but the message shows the divida's and tributo's own display values.
        // Any match the repository returns aborts the save.
        calculoTributoRepository.existsCalculoTributoComConflito(entity.getId(),
                        entity.getExercicio(),
                        entity.getDivida().getId(),
                        entity.getTributo().getId())
                .ifPresent(calculoTributo -> {
                    // This is thrown from inside an Optional consumer lambda, which a checked
                    // exception could not be, so EloValidationException is unchecked.
                    throw new EloValidationException(
                            String.format("Já existe um registro para o exercício %d, dívida %d e tributo %s.",
                                    entity.getExercicio(),
                                    entity.getDivida().getDivida(),
                                    entity.getTributo().getTributo()));
                });

        validaCamposDinamicos(entity);

        // Each script line gets this entity as its owner, so lines sent without that link are tied
        // to the record being saved.
        entity.getScript().forEach(linha -> linha.setCalculoTributo(entity));
    }

    /**
     * Collects the dynamic fields used by this entity's script lines. It then loads every script
     * line with a dynamic field for the same divida type and cadastro type, and keeps those from a
     * different tributo that use one of the same fields (compared with equals). Lines of the same
     * tributo are skipped, so a field can be reused within one tributo. For example, if tributo A
     * is saved using field X and a line L1 of tributo B already uses X, the message lists "B-L1
     * (X)".
     */
    private void validaCamposDinamicos(final CalculoTributo calculoTributo) {
        final List<Campo> camposDinamicosTributo = calculoTributo.getScript().stream()
                .filter(calculoTributoScript -> Objects.nonNull(calculoTributoScript.getCampoDinamico()))
                .map(CalculoTributoScript::getCampoDinamico)
                .collect(Collectors.toList());
        final List<CalculoTributoScript> ocorrenciasOutrosTributos = getCamposDinamicosCalculoPorDivida(
                calculoTributo.getDivida().getTipoDivida(),
                calculoTributo.getDivida().getTipoCadastro()
        ).stream().filter(calculoTributoScript -> Objects.nonNull(calculoTributoScript.getCampoDinamico()))
                .filter(calculoTributoScript -> !calculoTributo.getTributo().getTributo()
                        .equals(calculoTributoScript.getTributo())
                        && camposDinamicosTributo.stream().anyMatch(campo -> campo.equals(calculoTributoScript.getCampoDinamico()))
                )
                .collect(Collectors.toList());

        // This is true when at least one conflicting line was found. All the conflicts are joined
        // with ", " into a single message rather than reported one at a time.
        if (Boolean.FALSE.equals(ocorrenciasOutrosTributos.isEmpty())) {
            throw new EloValidationException(
                    String.format("Existem campos dinâmicos selecionados em outros Tributos:%n%s",
                            ocorrenciasOutrosTributos
                                    .stream()
                                    .map(calculoTributoScript -> String.format("%s-%s (%s)",
                                                    calculoTributoScript.getTributo(),
                                                    calculoTributoScript.getIdentificador(),
                                                    calculoTributoScript.getCampoDinamico().getIdentificador()
                                            )
                                    )
                                    .collect(Collectors.joining(", "))
                    )
            );
        }
    }

    public List<CalculoTributo> findByDividasAndExercicio(final List<Divida> divida, final Long exercicio) {
        return calculoTributoRepository.findByDividaInAndExercicio(divida, exercicio);
    }

    /**
     * Dividas are reduced to their ids for the repository query, so an empty list gives an empty
     * id list.
     */
    public List<CalculoTributo> findByDividasAndExercicioJoinFetchScript(final List<Divida> divida, final Long exercicio) {
        final List<Long> idsDividas = divida.stream()
                .map(Divida::getId)
                .collect(Collectors.toList());

        final List<CalculoTributo> tributos = calculoTributoRepository
                .findByDividasAndExercicioJoinFetchScript(idsDividas, exercicio);

        // For each script line with a dynamic field, Hibernate.unproxy swaps a lazy proxy for the
        // real Campo, and its grupoCampo is initialised and the real object set back on the line.
        // Callers can then read the field and its group without further lazy loading. Both calls
        // load from the database, so the entities must still be attached to an open session.
        tributos.forEach(calculoTributo -> calculoTributo.getScript().forEach(calculoTributoScript -> {
            if (Objects.nonNull(calculoTributoScript.getCampoDinamico())) {
                final Campo campo = (Campo) Hibernate.unproxy(calculoTributoScript.getCampoDinamico());
                Hibernate.initialize(campo.getGrupoCampo());
                calculoTributoScript.setCampoDinamico(campo);
            }
        }));

        return tributos;
    }

    /**
     * Functions and value tables are always filled in. The three field lists are filled only when
     * tipoDivida is given; otherwise they are left unset.
     */
    public AuxiliaresCalculoDTO getAuxiliares(final Long exercicio, final TipoDivida tipoDivida, final TipoCadastro tipoCadastro) {
        final AuxiliaresCalculoDTO result = new AuxiliaresCalculoDTO();
        result.setFuncoes(getFuncoesFromContext(tipoCadastro));
        result.setTabelasValor(getTabelasValor(exercicio));
        if (Objects.nonNull(tipoDivida)) {
            result.setCamposDinamicos(getCamposDinamicos(tipoDivida, tipoCadastro));
            result.setCamposFixos(getCamposFixos(tipoDivida, tipoCadastro));
            result.setCamposDinamicosOutrosTributos(getCamposDinamicosCalculoPorDivida(tipoDivida, tipoCadastro));
        }
        return result;
    }

    /**
     * The cadastro type comes from Calculo.getTipoCadastroByTipoDivida, not from tipoCadastro
     * directly. For each type that applies, fields are pulled from the DTO classes in a fixed
     * order, each tagged with its origin. An imobiliario type yields cadastro, segmento, testada
     * and testada genérica fields, in that order.
     */
    private List<CampoDetalheDTO> getCamposFixos(final TipoDivida tipoDivida, final TipoCadastro tipoCadastro) {
        final List<CampoDetalheDTO> result = new ArrayList<>();
        final TipoCadastro tipoCadastroParaCampo = Calculo.getTipoCadastroByTipoDivida(tipoDivida, tipoCadastro);
        if (tipoCadastroParaCampo.isImobiliario()) {
            result.addAll(getCamposFixos(ImobiliarioDTO.class, OrigemCampoDetalhe.CADASTRO));
            result.addAll(getCamposFixos(ImobiliarioSegmentoDTO.class, OrigemCampoDetalhe.SEGMENTO));
            result.addAll(getCamposFixos(ImobiliarioTestadaDTO.class, OrigemCampoDetalhe.TESTADA));
            result.addAll(getCamposFixos(ImobiliarioTestadaGenericaDTO.class, OrigemCampoDetalhe.TESTADA_GENERICA));
        }

        if (tipoCadastroParaCampo.isMobiliario()) {
            result.addAll(getCamposFixos(MobiliarioDTO.class, OrigemCampoDetalhe.CADASTRO));
            result.addAll(getCamposFixos(MobiliarioAtividadeDTO.class, OrigemCampoDetalhe.ATIVIDADE));
            result.addAll(getCamposFixos(MobiliarioCnaeDTO.class, OrigemCampoDetalhe.CNAE));
            result.addAll(getCamposFixos(MobiliarioServicoDTO.class, OrigemCampoDetalhe.SERVICO));
        }

        if (tipoCadastroParaCampo.isRural()) {
            result.addAll(getCamposFixos(RuralDTO.class, OrigemCampoDetalhe.CADASTRO));
        }
        return result;
    }

    /**
     * Package-visible for tests. It passes the raw class and its origin to
     * AuxiliaresCalculoHelper, which builds the field details.
     */
    @VisibleForTesting
    List<CampoDetalheDTO> getCamposFixos(final Class classToExtract, final OrigemCampoDetalhe origem) {
        return AuxiliaresCalculoHelper.extractCampos(classToExtract, origem);
    }

    /**
     * Maps the resolved cadastro type to the field funcionalidades to query. Imobiliario uses
     * three (terreno, segmento, logradouro), while mobiliario and rural use one each.
     */
    private List<CampoDetalheDTO> getCamposDinamicos(final TipoDivida tipoDivida, final TipoCadastro tipoCadastro) {
        final TipoCadastro tipoCadastroParaCampos = Calculo.getTipoCadastroByTipoDivida(tipoDivida, tipoCadastro);
        final Map<TipoCadastro, List<FuncionalidadeCampo>> funcionalidades = Map.of(
                TipoCadastro.IMOBILIARIO, Arrays.asList(
                        FuncionalidadeCampo.TERRENO,
                        FuncionalidadeCampo.SEGMENTO,
                        FuncionalidadeCampo.LOGRADOURO
                ),
                TipoCadastro.MOBILIARIO, Collections.singletonList(FuncionalidadeCampo.MOBILIARIO),
                TipoCadastro.RURAL, Collections.singletonList(FuncionalidadeCampo.RURAL)
        );
        // Any other type falls back to an empty list and is rejected below, rather than returning
        // no fields.
        final List<FuncionalidadeCampo> funcionalidadeCampo = funcionalidades.getOrDefault(tipoCadastroParaCampos, Collections.emptyList());
        if (funcionalidadeCampo.isEmpty()) {
            throw new EloValidationException(
                    String.format("Não foi implementado campos dinâmicos para o tipo de cadastro %s", tipoCadastroParaCampos)
            );
        }
        return grupoCampoService.getCampoDetalhesPorFuncionalidade(funcionalidadeCampo);
    }

    public List<CalculoTributoScript> getCamposDinamicosCalculoPorDivida(final TipoDivida tipoDivida, final TipoCadastro tipoCadastro) {
        return calculoTributoScriptRepository.findByCampoDinamicoNotNullAndTipoDividaAndTipoCadastro(tipoDivida, tipoCadastro);
    }

    /**
     * The cadastro type is resolved from tipoDivida alone, unlike the two-argument call used
     * elsewhere. Each case queries the campos the repository returns for one funcionalidade, and
     * the default case adds nothing.
     */
    public List<Campo> getCamposDinamicosCalculo(final String search, final TipoDivida tipoDivida, final TipoCalculoConfig tipoCalculoConfig) {
        final List<Campo> campos = new ArrayList<>();

        switch (Calculo.getTipoCadastroByTipoDivida(tipoDivida)) {
            case IMOBILIARIO -> campos.addAll(
                    campoRepository.findAllByArmazenaResultadoCalculoTrueAndGrupoCampoFuncionalidadeIn(
                            Collections.singletonList(FuncionalidadeCampo.TERRENO)
                    )
            );
            case MOBILIARIO -> campos.addAll(
                    campoRepository.findAllByArmazenaResultadoCalculoTrueAndGrupoCampoFuncionalidadeIn(
                            Collections.singletonList(FuncionalidadeCampo.MOBILIARIO)
                    )
            );
            case RURAL -> campos.addAll(
                    campoRepository.findAllByArmazenaResultadoCalculoTrueAndGrupoCampoFuncionalidadeIn(
                            Collections.singletonList(FuncionalidadeCampo.RURAL)
                    )
            );
            default -> {
            }
        }

        // This is independent of the switch, so a SEGMENTO configuration appends segmento fields
        // to those already found, for example terreno fields for an imobiliario divida.
        if (TipoCalculoConfig.SEGMENTO.equals(tipoCalculoConfig)) {
            campos.addAll(
                    campoRepository.findAllByArmazenaResultadoCalculoTrueAndGrupoCampoFuncionalidadeIn(
                            Collections.singletonList(FuncionalidadeCampo.SEGMENTO)
                    )
            );
        }

        // A blank or null search returns the full list. Otherwise it keeps fields whose
        // identificador or descricao contains the search as a case-insensitive substring, so
        // "area" matches "AREA_TOTAL".
        if (StringUtils.isNotBlank(search)) {
            return campos.stream().filter(item ->
                    item.getIdentificador().toLowerCase().contains(search.toLowerCase())
                            || item.getDescricao().toLowerCase().contains(search.toLowerCase())
            ).collect(Collectors.toList());
        }

        return campos;
    }


    /**
     * Value tables for the exercise are turned into FuncaoDetalheDTO entries, so they are listed
     * alongside the context functions.
     */
    private List<FuncaoDetalheDTO> getTabelasValor(final Long exercicio) {
        final List<TabelaValor> tabelaValor = tabelaValorService.findByExercicio(exercicio);
        return AuxiliaresCalculoHelper.mapToFuncaoDetalheDTO(tabelaValor);
    }

    private List<FuncaoDetalheDTO> getFuncoesFromContext(final TipoCadastro tipoCadastro) {
        // Copied into a new ArrayList so addAll below works whatever list type the helper returns.
        // Functions from CalculoContext are always present, and those from
        // CalculoMobiliarioContext are added only for a non-null mobiliario type.
        final List<FuncaoDetalheDTO> retorno = new ArrayList<>(AuxiliaresCalculoHelper.extractFuncaoDetalheDTO(CalculoContext.class));
        if (Objects.nonNull(tipoCadastro) && tipoCadastro.isMobiliario()) {
            retorno.addAll(AuxiliaresCalculoHelper.extractFuncaoDetalheDTO(CalculoMobiliarioContext.class));
        }
        return retorno;
    }
}
