/*
 * Builds and holds the result of a tax calculation for one registration: per-tributo resultados,
 * inconsistencias, child cadastros grouped under this one, and the link to a generated carnê. The
 * static factories all follow the same path from a CadastroCalculoRoot. They copy the registration
 * identity, map its inconsistencies, and turn the root's own results into CalculoResultado entries
 * with script lines. They then merge the children's results by calculation config, so that one
 * resultado adds up every segment or project item. The tributo-based paths then apply exemptions
 * and reductions, which first check the combined reduction cap. Validation methods record problems
 * as CalculoInconsistencia entries instead of throwing, while the carnê methods throw
 * EloValidationException.
 */
package br.com.ralronex.tributos.calculo.domain;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.calculo.dto.CadastroCalculoDTO;
import br.com.ralronex.tributos.calculo.dto.CadastroCalculoRoot;
import br.com.ralronex.tributos.calculo.dto.CadastroImobiliarioCalculoDTO;
import br.com.ralronex.tributos.calculo.dto.CadastroIsencaoDTO;
import br.com.ralronex.tributos.calculo.dto.CalculoResultadoDTO;
import br.com.ralronex.tributos.calculo.dto.ProjetoCalculoDTO;
import br.com.ralronex.tributos.calculo.dto.VariavelDTO;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.ParametroEntidadeExercicioEnum;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.Tributo;
import br.com.ralronex.tributos.domain.calculo.CalculoConfigBase;
import br.com.ralronex.tributos.domain.calculo.CalculoScriptBase;
import br.com.ralronex.tributos.domain.calculo.CalculoTributo;
import br.com.ralronex.tributos.domain.camposdinamicos.Campo;
import br.com.ralronex.tributos.domain.projeto.ProjetoPK;
import br.com.ralronex.tributos.dto.CarneDTO;
import br.com.ralronex.tributos.dto.ClassificacaoTipoTributo;
import br.com.ralronex.tributos.enums.SituacaoGeracaoCarne;
import br.com.ralronex.tributos.util.CalculoUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

import org.apache.commons.lang3.StringUtils;

import static br.com.ralronex.tributos.util.CalculoValoresConstants.QUANTIDADE_CASAS_DECIMAIS;
import static java.math.BigDecimal.ZERO;
import static java.math.RoundingMode.HALF_DOWN;
import static javax.persistence.CascadeType.ALL;
import static javax.persistence.FetchType.LAZY;
import static javax.persistence.GenerationType.SEQUENCE;
import static lombok.AccessLevel.PRIVATE;

/**
 * Equality and hash code use only id, so instances that have not been saved all have a null id and
 * compare equal to each other.
 */
@Getter
@Setter
@FieldDefaults(level = PRIVATE)
@Table(name = "calculocadastro")
@Entity
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
public class CalculoCadastro implements EloEntity<Long> {

    @Id
    @GeneratedValue(strategy = SEQUENCE, generator = "seq_calculocadastro")
    @SequenceGenerator(name = "seq_calculocadastro", sequenceName = "seq_calculocadastro")
    Long id;

    /**
     * Those listed properties of the linked calculo are left out when this entity is written as
     * JSON.
     */
    @ManyToOne
    @JoinColumn(name = "calculo")
    @JsonIgnoreProperties({"cadastros", "divida"})
    Calculo calculo;

    @ManyToOne(fetch = LAZY)
    @JsonIgnoreProperties("avaliacoes")
    CadastroGeral cadastro;

    @ManyToOne
    @JoinColumn(name = "iddivida")
    Divida divida;

    /**
     * The owning side is CalculoResultado.calculoCadastro, and orphanRemoval deletes any entry
     * dropped from this list. clearOldResultados and removeResultadoComValorZerado rely on that to
     * remove rows.
     */
    @OneToMany(cascade = ALL, orphanRemoval = true, mappedBy = "calculoCadastro")
    List<CalculoResultado> resultados = new ArrayList<>();

    @OneToMany(mappedBy = "calculoCadastro", cascade = ALL, orphanRemoval = true)
    List<CalculoInconsistencia> inconsistencias = new ArrayList<>();

    /**
     * This collection and calculoCadastroOrigem below map the same idOrigemEnglobado column. A
     * child listed here therefore reads this entity back as its origin, which is what isEnglobado
     * tests.
     */
    @OneToMany(cascade = ALL, orphanRemoval = true)
    @JoinColumn(name = "idOrigemEnglobado")
    List<CalculoCadastro> cadastrosEnglobados = new ArrayList<>();

    @ManyToOne
    @JoinColumn(name = "idOrigemEnglobado")
    CalculoCadastro calculoCadastroOrigem;

    /**
     * Stays ZERO unless validaAliquota finds exactly one resultado that saves its aliquota with a
     * positive value.
     */
    BigDecimal aliquota = BigDecimal.ZERO;

    @JsonIgnore
    @MetaModelIgnore
    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idDebito", referencedColumnName = "idDebito")
    private Debito debito;

    @Column(name = "entidade")
    private Long entidadeCarne;

    @Column(name = "exercicio")
    private Long exercicioCarne;

    @Column(name = "carne")
    private Long numeroCarne;

    @Column(name = "erroemissaoboleto")
    private String erroEmissaoBoleto;

    /**
     * Stored by enum name and starts as PENDENTE for every new instance.
     */
    @Column(name = "situacaocarne")
    @Enumerated(EnumType.STRING)
    private SituacaoGeracaoCarne situacaoCarne = SituacaoGeracaoCarne.PENDENTE;

    /**
     * Not persisted; only the factory that takes a divida sets it, and
     * verificarTotalValorReducaoIsencoes reads it as the reduction cap.
     */
    @Transient
    private BigDecimal percentualMaximoReducaoIsencao = BigDecimal.ZERO;

    @Transient
    public Boolean isEnglobado() {
        // True for a child row that was grouped under another CalculoCadastro.
        return getCalculoCadastroOrigem() != null;
    }

    public BigDecimal getValorCalculado() {
        // The Optional covers a null list, and an empty list sums to ZERO.
        return Optional.ofNullable(resultados)
                .map(resultado -> resultado.stream()
                        .map(CalculoResultado::getValor)
                        .reduce(BigDecimal.ZERO, BigDecimal::add))
                .orElse(BigDecimal.ZERO);
    }

    public BigDecimal getValorDeducoes() {
        return Optional.ofNullable(resultados)
                .map(resultado -> resultado.stream()
                        .map(CalculoResultado::getValorDeducoes)
                        .reduce(BigDecimal.ZERO, BigDecimal::add))
                .orElse(BigDecimal.ZERO);
    }

    public BigDecimal getValorTotal() {
        // Example: resultados worth 150.00 with 30.00 of deductions give 120.00.
        return getValorCalculado().subtract(getValorDeducoes());
    }

    public boolean isValorCalculadoZerado() {
        // compareTo is used instead of equals, so a sum of 0.00 counts as zero even though its
        // scale differs from ZERO.
        return BigDecimal.ZERO.compareTo(getValorCalculado()) == 0;
    }

    public void removeResultadoComValorZerado() {
        // compareTo treats any scale of zero as zero, and entries that were already saved are
        // deleted through orphanRemoval.
        resultados.removeIf(cr -> BigDecimal.ZERO.compareTo(cr.getValor()) == 0);
    }

    private static Boolean considerarResultado(CalculoTributo calculoTributo, Divida divida, CalculoResultadoDTO resultadoCalculo) {
        // A null ignoradoPorCondicaoCalculo flag is not Boolean.FALSE, so such a result is
        // excluded just like one that was explicitly ignored.
        return calculoTributo.getDivida().getId().equals(divida.getId()) && Boolean.FALSE.equals(resultadoCalculo.ignoradoPorCondicaoCalculo());
    }

    /**
     * This is the only factory that limits results to one divida, checks the aliquota and enforces
     * a reduction cap. The divida must be non-null, because its id is read for every inconsistency
     * and result.
     */
    public static CalculoCadastro from(CadastroCalculoRoot<Long> root, Divida divida, BigDecimal parametroIsencaoValorMaximoReducao) {
        CalculoCadastro calculoCadastro = new CalculoCadastro();

        // The cap must be stored before calculaIsencoes runs, since the reduction check reads it
        // from this instance.
        calculoCadastro.setPercentualMaximoReducaoIsencao(parametroIsencaoValorMaximoReducao);
        // The registration is a new CadastroGeral that carries only the id, type and cadastroGeral
        // from the root, not a loaded entity.
        CadastroGeral cadastro = new CadastroGeral();
        cadastro.setId(root.getId());
        cadastro.setTipoCadastro(TipoCadastro.fromValue(root.getTipoCadastro()));
        cadastro.setCadastroGeral(root.getCadastroGeral());
        calculoCadastro.setCadastro(cadastro);

        // Inconsistencies that belong to another divida are dropped here.
        calculoCadastro.setInconsistencias(
                root.getInconsistencias()
                        .stream()
                        .filter(inconsistenciaCalculoDTO -> divida.getId().equals(inconsistenciaCalculoDTO.getIdDivida()))
                        .map(dto -> CalculoInconsistencia.from(calculoCadastro, dto))
                        .collect(Collectors.toList())
        );

        // The root's own results get script lines with a null segment id, which sets them apart
        // from lines that come from segments.
        root.getResultado().forEach((tributo, resultado) -> {
            if (Boolean.TRUE.equals(considerarResultado(tributo, divida, resultado))) {
                CalculoResultado calculoResultado = CalculoResultado.from(calculoCadastro, tributo, resultado);
                adicionaScriptLinha(null, tributo, resultado, calculoResultado);
                calculoCadastro.resultados.add(calculoResultado);
            }
        });

        // Results from every segment for the same tributo come back as a single accumulated
        // resultado per tributo.
        Map<CalculoTributo, CalculoResultado> tributosPorSegmento = mergeTributosSegmentos(root, calculoCadastro, divida);
        calculoCadastro.getResultados().addAll(tributosPorSegmento.values());

        // Sets the owning side of the mappedBy relation on every entry, including the merged ones,
        // so they are saved under this cadastro.
        calculoCadastro.getResultados().forEach(calculoResultado -> calculoResultado.setCalculoCadastro(calculoCadastro));

        // This runs before the exemptions on purpose. A full exemption later sets a resultado's
        // aliquota to ZERO, but the cadastro aliquota has already kept the calculated value.
        validaAliquota(calculoCadastro);

        calculaIsencoes(root, calculoCadastro);

        // The divida is assigned last; the earlier steps take it as a parameter instead.
        calculoCadastro.setDivida(divida);

        return calculoCadastro;
    }

    /**
     * Only resultados whose tributo is marked to save its aliquota and whose aliquota is above
     * zero are counted. Two or more count as a conflict: an inconsistency names their tributos,
     * separated by ", ", and aliquota stays ZERO. Exactly one is copied to the cadastro, and none
     * leaves the default.
     */
    private static void validaAliquota(CalculoCadastro calculoCadastro) {
        List<CalculoResultado> resultadosComAliquota = calculoCadastro.getResultados().stream()
                .filter(resultado -> resultado.getCalculoTributo().getSalvaAliquotaCalculo() && resultado.getAliquota().compareTo(BigDecimal.ZERO) > 0)
                .collect(Collectors.toList());

        if (resultadosComAliquota.size() > 1) {
            String tributosComAliquota = resultadosComAliquota.stream()
                    .map(resultado -> resultado.getCalculoTributo().getTributo().getTributo())
                    .collect(Collectors.joining(", "));

            CalculoInconsistencia inconsistencia = new CalculoInconsistencia();
            inconsistencia.setDescricao(String.format("Sistema encontrou %d alíquotas para o calculo. Por favor, corrija a formula/condição de cálculo e recalcule novamente!. Tributos com alíquota marcada: [%s]"
                    , resultadosComAliquota.size(), tributosComAliquota));
            calculoCadastro.addInconsistencia(inconsistencia);
        } else if (resultadosComAliquota.size() == 1) {
            calculoCadastro.setAliquota(resultadosComAliquota.get(0).getAliquota());
        }
    }

    /**
     * Keeps every inconsistency and result whatever its divida, and skips the aliquota check.
     * percentualMaximoReducaoIsencao stays ZERO, so no reduction cap applies.
     */
    public static CalculoCadastro from(CadastroCalculoRoot<Long> root) {
        CalculoCadastro calculoCadastro = new CalculoCadastro();

        CadastroGeral cadastro = new CadastroGeral();
        cadastro.setId(root.getId());
        cadastro.setTipoCadastro(TipoCadastro.fromValue(root.getTipoCadastro()));
        cadastro.setCadastroGeral(root.getCadastroGeral());
        calculoCadastro.setCadastro(cadastro);

        calculoCadastro.setInconsistencias(
                root.getInconsistencias().stream().map(dto -> CalculoInconsistencia.from(calculoCadastro, dto)).collect(Collectors.toList())
        );

        root.getResultado().forEach((tributo, resultado) -> {
            CalculoResultado calculoResultado = CalculoResultado.from(calculoCadastro, tributo, resultado);
            adicionaScriptLinha(null, tributo, resultado, calculoResultado);
            calculoCadastro.resultados.add(calculoResultado);
        });

        // The getter picks which result map of each child is merged, here the tributo results.
        Map<CalculoConfigBase, CalculoResultado> tributosPorSegmento = mergeTributosSegmentos(root, calculoCadastro,
                CadastroCalculoDTO::getResultado);
        calculoCadastro.getResultados().addAll(tributosPorSegmento.values());

        calculoCadastro.getResultados().forEach(calculoResultado -> calculoResultado.setCalculoCadastro(calculoCadastro));

        calculaIsencoes(root, calculoCadastro);

        // The divida comes from the first resultado's tributo. That is one of the root's own
        // results when there are any, otherwise a merged one taken in HashMap order. With no
        // resultados, divida stays null.
        if (calculoCadastro.getResultados().size() > 0) {
            calculoCadastro.setDivida(calculoCadastro.getResultados().get(0).getCalculoTributo().getDivida());
        }

        return calculoCadastro;
    }

    /**
     * Built from the avaliação result maps. No exemptions, aliquota check or divida are applied,
     * and resultados are created without a tributo.
     */
    public static CalculoCadastro fromAvaliacao(CadastroCalculoRoot<Long> root) {
        CalculoCadastro calculoCadastro = new CalculoCadastro();

        CadastroGeral cadastro = new CadastroGeral();
        cadastro.setId(root.getId());
        cadastro.setCadastroGeral(root.getCadastroGeral());
        cadastro.setTipoCadastro(TipoCadastro.fromValue(root.getTipoCadastro()));
        calculoCadastro.setCadastro(cadastro);

        calculoCadastro.setInconsistencias(
                root.getInconsistencias().stream().map(dto -> CalculoInconsistencia.from(calculoCadastro, dto)).collect(Collectors.toList())
        );

        root.getResultadoAvaliacao().forEach((avaliacao, resultado) -> {
            CalculoResultado calculoResultado = CalculoResultado.from(calculoCadastro, resultado);
            adicionaScriptLinha(null, avaliacao, resultado, calculoResultado);
            calculoCadastro.resultados.add(calculoResultado);
        });

        Map<CalculoConfigBase, CalculoResultado> resultadoPorSegmento = mergeTributosSegmentos(root, calculoCadastro,
                CadastroCalculoDTO::getResultadoAvaliacao);
        calculoCadastro.getResultados().addAll(resultadoPorSegmento.values());

        return calculoCadastro;
    }

    /**
     * The root is keyed by ProjetoPK, so no CadastroGeral is set. Children are project items
     * merged by mergeProjetoItens.
     */
    public static CalculoCadastro fromCalculoProjeto(CadastroCalculoRoot<ProjetoPK> root) {
        CalculoCadastro calculoCadastro = new CalculoCadastro();

        calculoCadastro.setInconsistencias(
                root.getInconsistencias().stream().map(dto -> CalculoInconsistencia.from(calculoCadastro, dto)).collect(Collectors.toList())
        );

        root.getResultadoCalculoProjeto().forEach((avaliacao, resultado) -> {
            CalculoResultado calculoResultado = CalculoResultado.from(calculoCadastro, resultado);
            adicionaScriptLinha(null, avaliacao, resultado, calculoResultado);
            calculoCadastro.resultados.add(calculoResultado);
        });

        Map<CalculoConfigBase, CalculoResultado> resultadoPorSegmento = mergeProjetoItens(root, calculoCadastro,
                CadastroCalculoDTO::getResultadoCalculoProjeto);
        calculoCadastro.getResultados().addAll(resultadoPorSegmento.values());

        return calculoCadastro;
    }

    /**
     * percentualMaximoReducaoIsencao is transient, so on a loaded entity it is ZERO and the
     * reduction limit is not enforced. Resultados and inconsistencies are filtered by the current
     * divida, and a null divida keeps all of them.
     */
    public void recalcularResultado(CadastroCalculoRoot<Long> root) {
        // Old entries are removed before new ones are added, so a recalculation replaces earlier
        // results instead of adding to them.
        clearOldResultados();
        getInconsistencias()
                .addAll(root.getInconsistencias().stream()
                        .filter(dto -> Objects.isNull(divida) || divida.getId().equals(dto.getIdDivida()))
                        .map(dto -> CalculoInconsistencia.from(this, dto)).collect(Collectors.toList()));
        root.getResultado().forEach((tributo, resultado) -> {
            if (Objects.isNull(divida) || Boolean.TRUE.equals(considerarResultado(tributo, divida, resultado))) {
                CalculoResultado calculoResultado = CalculoResultado.from(this, tributo, resultado);
                adicionaScriptLinha(null, tributo, resultado, calculoResultado);
                getResultados().add(calculoResultado);
            }
        });
        // aliquota is not checked again on this path, so it keeps whatever value it had before the
        // recalculation.
        Map<CalculoTributo, CalculoResultado> tributosPorSegmento = mergeTributosSegmentos(root, this, divida);
        getResultados().addAll(tributosPorSegmento.values());

        calculaIsencoes(root, this);
    }

    /**
     * Inconsistencies are detached before the clear so none keeps pointing at this cadastro.
     * orphanRemoval on both lists deletes the old rows at flush.
     */
    private void clearOldResultados() {
        this.getInconsistencias().forEach(inconsistencia -> inconsistencia.setCalculoCadastro(null));
        this.getInconsistencias().clear();
        this.getResultados().clear();
    }

    /**
     * The total is the largest sum of exemption percentages applied to any single resultado.
     * A 10% tax reduction over three tax resultados counts as 10%. The limit applies
     * only when the maximum is above zero, so the default ZERO means no limit. A null maximum
     * throws on compareTo.
     */
    private static boolean verificarTotalValorReducaoIsencoes(CadastroCalculoRoot<Long> root, CalculoCadastro calculoCadastro) {
        // Example: resultado A is an imposto and B is a taxa. One isenção reduces impostos by 20%,
        // another reduces impostos by 15% and taxas by 5%. A sums to 35 and B to 5, so the total
        // is 35. With a cap of 30, an inconsistency is added.
        BigDecimal percentualTotalReducao = calculoCadastro.getResultados().stream()
                .map(calculoResultado -> {
                    Tributo tributo = calculoResultado.getCalculoTributo().getTributo();
                    return root.getIsencoes().stream()
                            .filter(isencao -> aplicaReducao(isencao, tributo))
                            .map(isencao -> percentualReducao(isencao, tributo))
                            .reduce(BigDecimal.ZERO, BigDecimal::add);
                }).reduce(BigDecimal.ZERO, BigDecimal::max);

        if (BigDecimal.ZERO.compareTo(calculoCadastro.getPercentualMaximoReducaoIsencao()) < 0 &&
                percentualTotalReducao.compareTo(calculoCadastro.getPercentualMaximoReducaoIsencao()) > 0) {
            // The cap is printed as stored, while the total is rounded to two decimal places for
            // the message.
            String mensagem = String.format("O percentual total de redução das isenções ultrapassa o limite máximo permitido de %s%%. Percentual total informado: %s%%",
                    calculoCadastro.getPercentualMaximoReducaoIsencao(), CalculoUtils.arredonda(percentualTotalReducao, 2));
            CalculoInconsistencia inconsistencia = new CalculoInconsistencia();
            inconsistencia.setDescricao(mensagem);
            calculoCadastro.addInconsistencia(inconsistencia);
            // Returning false makes calculaIsencoes skip every isenção, including full exemptions,
            // not only the reductions.
            return false;
        }

        return true;
    }

    /**
     * Each isenção is checked against each resultado in three independent steps, in this order.
     * All deductions come from the current valor, which only a full exemption changes. Two 10%
     * reductions on 200.00 therefore each deduct 20.00, a total of 40.00.
     */
    protected static void calculaIsencoes(CadastroCalculoRoot<Long> root, CalculoCadastro calculoCadastro) {
        if (!verificarTotalValorReducaoIsencoes(root, calculoCadastro)) {
            return;
        }

        root.getIsencoes().forEach(isencao -> calculoCadastro.getResultados().forEach(calculoResultado -> {
            Tributo tributo = calculoResultado.getCalculoTributo().getTributo();

            // A full exemption sets the value fields to ZERO. Deductions already added for this
            // resultado are kept.
            if (aplicaIsencao(isencao, tributo)) {
                calculoResultado.setValor(BigDecimal.ZERO);
                calculoResultado.setValorBaseCalculo(BigDecimal.ZERO);
                calculoResultado.setAliquota(BigDecimal.ZERO);
                calculoResultado.setValorVenalPredial(BigDecimal.ZERO);
                calculoResultado.setValorVenalTerritorial(BigDecimal.ZERO);
            }

            if (aplicaIsencaoContabiliza(isencao, tributo)) {
                // The deduction equals the current valor. When the same isenção also fully
                // exempted this tributo just above, that valor is already ZERO.
                CalculoResultadoDeducao deducaoIsencao = CalculoResultadoDeducao.from(calculoResultado, isencao, calculoResultado.getValor());
                calculoResultado.getDeducoes().add(deducaoIsencao);
            }

            if (aplicaReducao(isencao, tributo)) {
                // The division keeps the scale of the product. Example: 200.00 × 15 = 3000.00, and
                // 3000.00 / 100 = 30.00. A value of 0.05 at 10% gives 0.005, which rounds
                // HALF_DOWN to 0.00 at scale 2.
                BigDecimal valorReducao = calculoResultado.getValor()
                        .multiply(percentualReducao(isencao, tributo))
                        .divide(BigDecimal.valueOf(100), HALF_DOWN);

                // A reduction that works out to zero, like the 0.00 above, adds no deduction.
                if (BigDecimal.ZERO.compareTo(valorReducao) != 0) {
                    CalculoResultadoDeducao deducaoReducao = CalculoResultadoDeducao.from(calculoResultado, isencao, valorReducao);
                    calculoResultado.getDeducoes().add(deducaoReducao);
                }
            }
        }));
    }

    /**
     * True when the isenção fully exempts any of the four classifications that apply to the
     * tributo. A null answer from the DTO counts as false.
     */
    protected static boolean aplicaIsencao(CadastroIsencaoDTO isencao, Tributo tributo) {
        ClassificacaoTipoTributo classificacao = tributo.getTipoTributo().getClassificacaoTipoTributo();

        if (Boolean.TRUE.equals(isencao.aplicaIsencaoImposto(classificacao))) {
            return Boolean.TRUE;
        }

        if (Boolean.TRUE.equals(isencao.aplicaIsencaoTaxa(classificacao))) {
            return Boolean.TRUE;
        }

        if (Boolean.TRUE.equals(isencao.aplicaIsencaoContribuicao(classificacao))) {
            return Boolean.TRUE;
        }

        if (Boolean.TRUE.equals(isencao.aplicaIsencaoReceitasNaoTributaveis(classificacao))) {
            return Boolean.TRUE;
        }

        return Boolean.FALSE;
    }

    /**
     * Same four checks as aplicaIsencao, but against the isenção's accounting flags, which decide
     * whether a deduction for the full value is recorded.
     */
    protected static boolean aplicaIsencaoContabiliza(CadastroIsencaoDTO isencao, Tributo tributo) {
        ClassificacaoTipoTributo classificacao = tributo.getTipoTributo().getClassificacaoTipoTributo();

        if (Boolean.TRUE.equals(isencao.aplicaIsencaoContabilizaImposto(classificacao))) {
            return Boolean.TRUE;
        }

        if (Boolean.TRUE.equals(isencao.aplicaIsencaoContabilizaTaxa(classificacao))) {
            return Boolean.TRUE;
        }

        if (Boolean.TRUE.equals(isencao.aplicaIsencaoContabilizaContribuicao(classificacao))) {
            return Boolean.TRUE;
        }

        if (Boolean.TRUE.equals(isencao.aplicaIsencaoContabilizaReceitasNaoTributaveis(classificacao))) {
            return Boolean.TRUE;
        }

        return Boolean.FALSE;
    }

    /**
     * Each reduction flag counts only when it is TRUE and the tributo has the matching
     * classification. Null flags and classifications count as false.
     */
    private static boolean aplicaReducao(CadastroIsencaoDTO isencao, Tributo tributo) {
        ClassificacaoTipoTributo classificacao = tributo.getTipoTributo().getClassificacaoTipoTributo();

        if (Boolean.TRUE.equals(isencao.getReducaoImposto()) && Boolean.TRUE.equals(classificacao.isImposto())) {
            return Boolean.TRUE;
        }

        if (Boolean.TRUE.equals(isencao.getReducaoTaxa()) && Boolean.TRUE.equals(classificacao.isTaxa())) {
            return Boolean.TRUE;
        }

        if (Boolean.TRUE.equals(isencao.getReducaoContribuicao()) && Boolean.TRUE.equals(classificacao.isContribuicao())) {
            return Boolean.TRUE;
        }

        if (Boolean.TRUE.equals(isencao.getReducaoReceitasNaoTributaveis()) && Boolean.TRUE.equals(classificacao.isReceitaNaoTributavel())) {
            return Boolean.TRUE;
        }

        return Boolean.FALSE;
    }

    /**
     * Returns the percentage of the first match, in the order imposto, taxa, contribuição, receita
     * não tributável, or ZERO when none matches. Unlike aplicaReducao, the flags are unboxed
     * directly, so a null flag checked before the match throws NullPointerException.
     */
    private static BigDecimal percentualReducao(CadastroIsencaoDTO isencao, Tributo tributo) {
        ClassificacaoTipoTributo classificacao = tributo.getTipoTributo().getClassificacaoTipoTributo();
        if (isencao.getReducaoImposto() && classificacao.isImposto()) {
            return isencao.getValorReducaoImposto();
        }

        if (isencao.getReducaoTaxa() && classificacao.isTaxa()) {
            return isencao.getValorReducaoTaxa();
        }

        if (isencao.getReducaoContribuicao() && classificacao.isContribuicao()) {
            return isencao.getValorReducaoContribuicao();
        }

        if (isencao.getReducaoReceitasNaoTributaveis() && classificacao.isReceitaNaoTributavel()) {
            return isencao.getValorReducaoReceitasNaoTrib();
        }

        return ZERO;
    }

    /**
     * Adds one line for each cache entry of the DTO to the resultado. idSegmento is null for root
     * results, and a segment or item id for children. Lines only ever get added, so a merged
     * resultado ends up with lines from every child it gathered.
     */
    private static void adicionaScriptLinha(Long idSegmento, CalculoConfigBase tributo, CalculoResultadoDTO calculoResultadoDTO,
                                            CalculoResultado resultado) {
        calculoResultadoDTO.getCache().forEach((identificador, valor) -> {

            // The campo dinâmico comes from the script step whose identificador equals the cache
            // key, or is null when no step matches.
            Campo campoDinamico = tributo.getScript().stream()
                    .filter(calculoTributoScript -> calculoTributoScript.getIdentificador().compareTo(identificador) == 0)
                    .findFirst()
                    .map(CalculoScriptBase::getCampoDinamico)
                    .orElse(null);

            // An empty list is used both when the DTO has no trace map and when the map has no
            // entry for this identificador.
            List<VariavelDTO> traces = Optional.ofNullable(calculoResultadoDTO.getTrace())
                    .map(trace -> trace.get(identificador))
                    .orElse(new ArrayList<>());

            resultado.getLinhas().add(CalculoLinha.from(idSegmento, resultado, identificador, valor, campoDinamico, traces));
        });
    }

    /**
     * Returns empty when no resultado exists yet, so the caller creates one. Otherwise it adds
     * this child's values into the existing resultado and returns it.
     */
    private static Optional<CalculoResultado> createOrAccumulateResultado(CalculoResultadoDTO segmentoCalculoResultado,
                                                                          CalculoResultado resultado) {
        return Optional.ofNullable(resultado).map(calculoResultado -> {
            // The DTO value goes through doubleValue and BigDecimal.valueOf before it is added.
            // Example: 100.50 plus 49.5 gives 150.00.
            calculoResultado.setValor(calculoResultado.getValor().add(BigDecimal.valueOf(segmentoCalculoResultado.getValor().doubleValue())));
            // A missing base or venal value leaves the running total unchanged, instead of
            // resetting it.
            Optional.ofNullable(segmentoCalculoResultado.getValorBase())
                    .map(BigDecimal::valueOf)
                    .map(valorBase -> valorBase.add(calculoResultado.getValorBaseCalculo()))
                    .ifPresent(calculoResultado::setValorBaseCalculo);
            Optional.ofNullable(segmentoCalculoResultado.getValorVenalTerritorial())
                    .map(BigDecimal::valueOf)
                    .map(valorVenalTerritorial -> valorVenalTerritorial.add(calculoResultado.getValorVenalTerritorial()))
                    .ifPresent(calculoResultado::setValorVenalTerritorial);
            Optional.ofNullable(segmentoCalculoResultado.getValorVenalPredial())
                    .map(BigDecimal::valueOf)
                    .map(valorVenalPredial -> valorVenalPredial.add(calculoResultado.getValorVenalPredial()))
                    .ifPresent(calculoResultado::setValorVenalPredial);
            calculoResultado.setValorRenuncia(
                    calculoResultado.getValorRenuncia().add(BigDecimal.valueOf(segmentoCalculoResultado.getValorRenuncia().doubleValue()))
            );
            calculoResultado.setIsencao(
                    calculoResultado.getIsencao().add(BigDecimal.valueOf(segmentoCalculoResultado.getIsencao().doubleValue()))
            );
            return calculoResultado;
        });
    }

    /**
     * Map.compute keys the merge on the calculation config, so the first child with a given config
     * creates the resultado and later ones add to it. Example: two segments with results of 80 and
     * 20 for tributo T give one resultado of 100, with lines tagged by each segment id. Every
     * child is cast to CadastroImobiliarioCalculoDTO to read its segment id.
     */
    private static Map<CalculoConfigBase, CalculoResultado> mergeTributosSegmentos(CadastroCalculoRoot<Long> root,
                                                                                   CalculoCadastro calculoCadastro,
                                                                                   Function<CadastroCalculoDTO<?>,
                                                                                           Map<? extends CalculoConfigBase, CalculoResultadoDTO>> resultadoGetter) {
        Map<CalculoConfigBase, CalculoResultado> tributosPorSegmento = new HashMap<>();
        root.getChildren()
                .forEach(segmento -> resultadoGetter.apply(segmento)
                        .forEach((tributo, segmentoCalculoResultado) -> tributosPorSegmento.compute(tributo, (t, resultado) -> {
                            // Only CalculoTributo configs are passed as the grouping tributo; any
                            // other config type creates the resultado with a null tributo.
                            CalculoTributo chaveAgrupamento = tributo instanceof CalculoTributo ? (CalculoTributo) tributo : null;
                            CalculoResultado retorno = createOrAccumulateResultado(segmentoCalculoResultado, resultado)
                                    .orElseGet(() -> CalculoResultado.from(calculoCadastro, chaveAgrupamento, segmentoCalculoResultado));
                            Long idSegmento = ((CadastroImobiliarioCalculoDTO) segmento).getSegmento().getIdsegmento();
                            adicionaScriptLinha(idSegmento, tributo, segmentoCalculoResultado, retorno);
                            return retorno;
                        })));
        return tributosPorSegmento;
    }

    /**
     * Same accumulation as mergeTributosSegmentos, but the children are project items. The id on
     * each line is the item number, and new resultados are created without a tributo.
     */
    private static Map<CalculoConfigBase, CalculoResultado> mergeProjetoItens(CadastroCalculoRoot<ProjetoPK> root,
                                                                              CalculoCadastro calculoCadastro,
                                                                              Function<CadastroCalculoDTO<?>,
                                                                                      Map<? extends CalculoConfigBase, CalculoResultadoDTO>> resultadoGetter) {
        Map<CalculoConfigBase, CalculoResultado> calculoPorItem = new HashMap<>();
        root.getChildren()
                .forEach(projetoItem -> resultadoGetter.apply(projetoItem)
                        .forEach((calculoProjeto, resultadoDTO) -> calculoPorItem.compute(calculoProjeto, (t, resultado) -> {
                            CalculoResultado retorno = createOrAccumulateResultado(resultadoDTO, resultado)
                                    .orElseGet(() -> CalculoResultado.from(calculoCadastro, resultadoDTO));
                            Long idItem = ((ProjetoCalculoDTO) projetoItem).getItem().getItem();
                            adicionaScriptLinha(idItem, calculoProjeto, resultadoDTO, retorno);
                            return retorno;
                        })));
        return calculoPorItem;
    }

    /**
     * Divida-filtered merge used by the tributo paths. A null divida keeps every segment result,
     * which recalcularResultado needs when no divida is set.
     */
    private static Map<CalculoTributo, CalculoResultado> mergeTributosSegmentos(CadastroCalculoRoot<Long> root, CalculoCadastro calculoCadastro, Divida divida) {
        Map<CalculoTributo, CalculoResultado> tributosPorSegmento = new HashMap<>();
        root.getChildren()
                .forEach(segmento -> segmento.getResultado()
                        .forEach((tributo, segmentoCalculoResultado) -> {
                            if (Objects.isNull(divida) || Boolean.TRUE.equals(considerarResultado(tributo, divida, segmentoCalculoResultado))) {
                                tributosPorSegmento.compute(tributo, (t, resultado) -> {
                                    CalculoResultado retorno = createOrAccumulateResultado(segmentoCalculoResultado, resultado)
                                            .orElseGet(() -> CalculoResultado.from(calculoCadastro, tributo, segmentoCalculoResultado));
                                    Long idSegmento = ((CadastroImobiliarioCalculoDTO) segmento).getSegmento().getIdsegmento();
                                    adicionaScriptLinha(idSegmento, tributo, segmentoCalculoResultado, retorno);
                                    return retorno;
                                });
                            }
                        }));
        return tributosPorSegmento;
    }

    public Boolean hasInconsistencia() {
        return getInconsistencias().size() > 0;
    }

    /**
     * Checks run in order and stop at the first one that applies. A zero total skips them all, and
     * a negative total is reported. Below the divida's minimum debt, a problem is reported only
     * when the parameter is blank. Then comes the installment check. divida must be set.
     */
    public void validateValorMinimoDebitoAndParcela(String parametroIsencaoValorMinimo) {
        BigDecimal valorTotalDebito = resultados.stream()
                .map(CalculoResultado::getValorTotal)
                .reduce(ZERO, BigDecimal::add);

        if (valorTotalDebito.compareTo(ZERO) == 0) {
            return;
        }

        if (valorTotalDebito.compareTo(ZERO) < 0) {
            CalculoInconsistencia inconsistencia = new CalculoInconsistencia();
            inconsistencia.setDescricao(String.format("Débito com valor negativo %.2f, verifique a configuração de isenção do cadastro.", valorTotalDebito));
            addInconsistencia(inconsistencia);
            return;
        }

        // A non-blank parameter makes this branch return without an inconsistency, and the
        // installment check is skipped as well.
        if (divida.getValorMinimoDebito().compareTo(valorTotalDebito) > 0) {
            if (StringUtils.isBlank(parametroIsencaoValorMinimo)) {
                CalculoInconsistencia inconsistencia = new CalculoInconsistencia();
                inconsistencia.setDescricao(String.format("Não há configuração de isenção para o valor mínimo do débito. " +
                        "Parâmetro %s não encontrado para o exercício %d.", ParametroEntidadeExercicioEnum.ISENCAO_VALORMINIMO_DEBITO.getValue(), divida.getExercicio()));
                addInconsistencia(inconsistencia);
            }
            return;
        }

        if (divida.getNumeroMinimoParcela() > 0) {
            // When the divida has grupos de vencimento with a debt value configured, the grupo for
            // this total supplies a value. Any non-zero value there turns off the installment
            // check below.
            BigDecimal valorMaximoDebitoGrupoVencimento = Boolean.TRUE
                    .equals(divida.temGrupoVencimentoComValorDebitoConfigurado())
                    ? divida.getGrupoVencimentoByValorMaximo(valorTotalDebito).getValorTotalDebito()
                    : BigDecimal.ZERO;

            // Example: a total of 90.00 over a minimum of 3 installments gives 30.00 each. A
            // minimum installment value of 50.00 is larger, so the inconsistency is added.
            BigDecimal valorParcelaConsiderandoQuantidadeMinima = CalculoUtils.divideETruncaValor(
                    valorTotalDebito,
                    divida.getNumeroMinimoParcela().intValue(),
                    QUANTIDADE_CASAS_DECIMAIS
            );

            if (BigDecimal.ZERO.compareTo(valorMaximoDebitoGrupoVencimento) == 0
                    && divida.getValorMinimoParcela().compareTo(valorParcelaConsiderandoQuantidadeMinima) > 0) {
                CalculoInconsistencia inconsistencia = new CalculoInconsistencia();
                inconsistencia.setDescricao(String.format("Valor calculado %.2f para a dívida %d - %s não atende a restrição " +
                                "de quantidade mínima %d e valor mínimo %.2f de parcela.",
                        valorTotalDebito, divida.getDivida(), divida.getDescricao(), divida.getNumeroMinimoParcela(), divida.getValorMinimoParcela()));
                addInconsistencia(inconsistencia);
            }
        }
    }

    /**
     * Reports a problem when the divida has no grupo de vencimento with this identifier.
     * Objects.equals lets a null argument match a grupo whose identifier is null. calculo must be
     * set, because the message reads its exercício.
     */
    public void validateIdentificadorGrupoVencimento(Long grupoVencimento) {
        if (divida.getGruposVencimento().isEmpty() || divida.getGruposVencimento().stream().noneMatch(
                gv -> Objects.equals(gv.getGrupoVencimento(), grupoVencimento))) {
            CalculoInconsistencia inconsistencia = new CalculoInconsistencia();
            inconsistencia.setDescricao(String.format("Não foi encontrado Grupo de Vencimento %d vinculado a Divida %d para o Ano de %d. Favor conferir " +
                    "o parâmetro utilizado e o cadastro do Grupo de Vencimento da Divida %d.", grupoVencimento, divida.getDivida(), calculo.getExercicio(), divida.getDivida()));
            addInconsistencia(inconsistencia);
        }
    }

    public Boolean calculou() {
        // True when the calculation produced anything, even if it produced only inconsistencies.
        return inconsistencias.size() > 0 || resultados.size() > 0;
    }

    /**
     * An existing carnê number makes this throw even when carneDTO is null, because that check
     * comes first. A null DTO is otherwise a no-op. Children get the same carnê one by one, and a
     * child that already has a number throws after this entity's fields were set.
     */
    public void vincularCarne(CarneDTO carneDTO) {
        if (Objects.nonNull(getNumeroCarne())) {
            throw new EloValidationException(String.format("Carnê %d/%d já gerado para este item.", getNumeroCarne(), getExercicioCarne()));
        }

        if (Objects.isNull(carneDTO)) {
            return;
        }

        setEntidadeCarne(carneDTO.getEntidade());
        setExercicioCarne(carneDTO.getExercicio());
        setNumeroCarne(carneDTO.getNumeroCarne());

        getCadastrosEnglobados().forEach(calculoCadastro -> calculoCadastro.vincularCarne(carneDTO));
    }

    /**
     * Clears the carnê fields here and then in every child, and a child without a carnê throws.
     */
    public void limparCarne() {
        if (Objects.isNull(getNumeroCarne())) {
            throw new EloValidationException("Este item não possui carnê gerado para que possa ser excluído.");
        }

        setEntidadeCarne(null);
        setExercicioCarne(null);
        setNumeroCarne(null);

        getCadastrosEnglobados().forEach(CalculoCadastro::limparCarne);
    }

    /**
     * Sets both sides of the relation, because CalculoInconsistencia.calculoCadastro is the owning
     * side and decides the stored link.
     */
    private void addInconsistencia(CalculoInconsistencia inconsistencia) {
        this.getInconsistencias().add(inconsistencia);
        inconsistencia.setCalculoCadastro(this);
    }

}
