/*
 * Models a tax debt as a JPA entity that owns its installments, tributes, notes and processes, and
 * carries the rules applied when a debt is generated or transferred. A typical flow fills the key
 * fields and child lists, calls setChildrenId to push the debt's key into every child id, splits
 * each tribute across the installments with one of the generate methods, then applies the
 * minimum-value rules and validations before persisting. The generate methods, removeUltimaParcela
 * and the minimum-installment loop all work on the same parcelas list, so the order in which these
 * calls are made changes the result. copy builds an unsaved debt for another registration, reusing
 * most scalar values but none of the child lists.
 */
package br.com.ralronex.tributos.domain;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;
import static java.util.Comparator.comparingLong;
import static br.com.ralronex.tributos.util.CalculoValoresConstants.QUANTIDADE_CASAS_DECIMAIS;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.dto.CadastroGeralResumidoDTO;
import br.com.ralronex.tributos.dto.GerarDebitoResponseDTO;
import br.com.ralronex.tributos.exception.ParametroEntidadeExercicioNotFoundException;
import br.com.ralronex.tributos.service.exception.GeracaoDebitoManualException;
import br.com.ralronex.tributos.util.CalculoUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.apache.commons.lang.StringUtils;
import org.hibernate.annotations.JoinColumnOrFormula;
import org.hibernate.annotations.JoinColumnsOrFormulas;
import org.hibernate.annotations.JoinFormula;
import org.hibernate.validator.constraints.Length;
import org.springframework.beans.BeanUtils;

/**
 * Equality and toString use only id, so two unsaved debts (id still null) compare equal under the
 * generated equals.
 */
@Entity
@Table(name = "TRIBDEBITO")
@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
public class Debito implements Serializable, EloEntity<Long> {

    private static final long serialVersionUID = 1L;

    @Id
    @EloSequence(sequenceName = "S05IDDEBITO")
    @Column(name = "iddebito")
    private Long id;

    @NotNull(message = "Entidade é obrigatória")
    private Long entidade;

    @NotNull(message = "Exercício é obrigatório")
    private Long exercicio;

    @NotNull(message = "Tipo Cadastro é obrigatório")
    private Long tipoCadastro;

    @NotNull(message = "Cadastro Geral é obrigatório")
    @Column(name = "cadastroGeral")
    private Long cadastroGeralId;

    @NotNull(message = "Dívida é obrigatória")
    private Long guiaRecolhimento;

    /**
     * Both join formulas read the tipoCadastro and cadastroGeral columns, which tipoCadastro and
     * cadastroGeralId already map; Hibernate does not write through formula joins, so those scalar
     * fields must be set to change the stored link.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumnsOrFormulas({
            @JoinColumnOrFormula(formula = @JoinFormula(value = "tipoCadastro", referencedColumnName = "tipoCadastro")),
            @JoinColumnOrFormula(formula = @JoinFormula(value = "cadastroGeral", referencedColumnName = "cadastroGeral"))
    })
    @JsonIgnore
    @MetaModelIgnore
    private CadastroGeral cadastroGeral;

    /**
     * Joined on entidade, exercicio and guiarecolhimento; the verify methods below call
     * getDivida() without a null check, so they need this association to resolve.
     */
    @ManyToOne
    @JoinColumnsOrFormulas({
            @JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
            @JoinColumnOrFormula(formula = @JoinFormula(value = "exercicio", referencedColumnName = "exercicio")),
            @JoinColumnOrFormula(formula = @JoinFormula(value = "guiarecolhimento", referencedColumnName = "guiarecolhimento"))
    })
    @JsonIgnore
    private Divida divida;

    @NotNull(message = "Subdivida é obrigatória")
    private Long subDivida;

    /**
     * Stored as text through BooleanToStringConverter; it starts as FALSE so a new debt never
     * persists a null flag.
     */
    @Convert(converter = BooleanToStringConverter.class)
    private Boolean reparcelado = FALSE;

    @Convert(converter = BooleanToStringConverter.class)
    private Boolean parcelado = FALSE;

    @NotNull(message = "Forma de correção é obrigatória")
    @ManyToOne
    private FormaCorrecao formaCorrecao;

    private LocalDate dataLancamento;

    private LocalDate dataCorrecaoIgpm;

    @Length(max = 4000, message = "Tamanho máximo da observação é 4000 caracteres")
    private String observacao;

    @Length(max = 1000, message = "Tamanho máximo da observação de revisão é 1000 caracteres")
    private String observacaoRevisao;

    @Length(max = 250, message = "Tamanho máximo do usuário é 250 caracteres")
    private String usuario;

    private LocalDate dataInclusao;

    private LocalDate dataPrimeiraParcela;

    /**
     * The discount amounts start at zero so that arithmetic on a new debt does not meet null.
     */
    private BigDecimal descontoImposto = BigDecimal.ZERO;
    private BigDecimal descontoLei2004 = BigDecimal.ZERO;
    private BigDecimal descontoMultaPagtoEmDia = BigDecimal.ZERO;
    private BigDecimal descontoJurosPagtoEmdia = BigDecimal.ZERO;
    private BigDecimal descontoJurosFinanPagtoEmDia = BigDecimal.ZERO;

    /**
     * With cascade ALL and orphanRemoval, taking an installment out of this list (as
     * removeUltimaParcela does) deletes it on flush, and adding one saves it with the debt.
     */
    @OneToMany(mappedBy = "debito", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<DebitoParcela> parcelas = new ArrayList<>();

    @OneToMany(mappedBy = "debito", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<DebitoTributo> tributos = new ArrayList<>();

    @OneToMany(mappedBy = "debito", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<DebitoObservacao> observacoes = new ArrayList<>();

    @OneToMany(mappedBy = "debito", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<DebitoProcesso> processos = new ArrayList<>();

    @ManyToOne
    @JoinColumn(name = "isencaoIptu", referencedColumnName = "isencao")
    private Isencao isencao;

    @JsonIgnore
    @ManyToOne
    @JoinColumn(name = "idcontencioso", referencedColumnName = "idcontencioso")
    private Contencioso contencioso;

    /**
     * Kept as a plain id, separate from the contencioso association above.
     */
    private Long idContenciosoOrigem;

    private Long numeroParcela;

    @Convert(converter = BooleanToStringConverter.class)
    private Boolean constituido = FALSE;

    private String programa;

    private Long idParcelamento;

    private Long idReparcelamento;

    private LocalDate dataContabilizacao;

    /**
     * Returns null when no registration is linked; otherwise builds the summary from the lazily
     * loaded association, which can trigger a load.
     */
    public CadastroGeralResumidoDTO getCadastroGeralResumido() {
        if (Objects.isNull(this.cadastroGeral)) {
            return null;
        }
        return CadastroGeralResumidoDTO.from(this.cadastroGeral);
    }

    /**
     * Stores the count of installments, not the highest installment number: installments numbered
     * 1, 2 and 5 give 3.
     */
    public void setNumeroParcela() {
        this.numeroParcela = ((long) parcelas.size());
    }

    /**
     * Creates an empty id for new installments, then overwrites its key fields on every call so
     * that all children follow the debt's current key, and lets each installment propagate ids to
     * its own notes.
     */
    private void setParcelasId() {
        for (DebitoParcela parcela : parcelas) {
            if (Objects.isNull(parcela.getId())) {
                DebitoParcelaId debitoParcelaId = new DebitoParcelaId();
                parcela.setId(debitoParcelaId);
            }
            parcela.getId().setEntidade(this.getEntidade());
            parcela.getId().setExercicio(this.getExercicio());
            parcela.getId().setTipoCadastro(this.getTipoCadastro());
            parcela.getId().setCadastroGeral(this.getCadastroGeralId());
            parcela.getId().setDivida(this.getGuiaRecolhimento());
            parcela.getId().setSubDivida(this.getSubDivida());
            parcela.setObservacoesId();
        }
    }

    /**
     * Same key propagation as for installments; each tribute then propagates ids to its exemptions
     * through setIsencaoId.
     */
    private void setTributosId() {
        for (DebitoTributo tributo : tributos) {
            if (Objects.isNull(tributo.getId())) {
                DebitoTributoId debitoTributoId = new DebitoTributoId();
                tributo.setId(debitoTributoId);
            }
            tributo.getId().setEntidade(this.getEntidade());
            tributo.getId().setExercicio(this.getExercicio());
            tributo.getId().setTipoCadastro(this.getTipoCadastro());
            tributo.getId().setCadastroGeral(this.getCadastroGeralId());
            tributo.getId().setDivida(this.getGuiaRecolhimento());
            tributo.getId().setSubDivida(this.getSubDivida());
            tributo.setIsencaoId();
        }
    }

    /**
     * Sequence numbers come from list position and are rewritten on every call: index 0 becomes
     * sequence 1, so removing an earlier note shifts the later ones down.
     */
    public void setObservacoesId() {
        for (int sequencia = 0; sequencia < observacoes.size(); sequencia++) {
            DebitoObservacao debitoObservacao = observacoes.get(sequencia);
            if (Objects.isNull(debitoObservacao.getId())) {
                DebitoObservacaoId debitoObservacaoId = new DebitoObservacaoId();
                debitoObservacao.setId(debitoObservacaoId);
            }
            debitoObservacao.getId().setEntidade(this.getEntidade());
            debitoObservacao.getId().setExercicio(this.getExercicio());
            debitoObservacao.getId().setTipoCadastro(this.getTipoCadastro());
            debitoObservacao.getId().setCadastroGeral(this.getCadastroGeralId());
            debitoObservacao.getId().setDivida(this.getGuiaRecolhimento());
            debitoObservacao.getId().setSubDivida(this.getSubDivida());
            debitoObservacao.getId().setSequencia(((long) sequencia) + 1L);
        }
    }

    /**
     * Unlike the other children, entidade is written only when the id is first created, so an
     * existing process keeps its entity; the back-reference to this debt is also set here.
     */
    private void setProcessosId() {
        for (DebitoProcesso processo : processos) {
            if (Objects.isNull(processo.getId())) {
                DebitoProcessoId debitoProcessoId = new DebitoProcessoId();
                debitoProcessoId.setEntidade(this.getEntidade());
                processo.setId(debitoProcessoId);
            }

            processo.setExercicioDebito(this.getExercicio());
            processo.setTipoCadastro(this.getTipoCadastro());
            processo.setCadastroGeral(this.getCadastroGeralId());
            processo.setDivida(this.getGuiaRecolhimento());
            processo.setSubDivida(this.getSubDivida());
            processo.setDebito(this);
        }
    }

    /**
     * Call this after the debt's key fields are final and all children have been added, otherwise
     * child ids keep stale or missing key values.
     */
    public void setChildrenId() {
        setParcelasId();
        setTributosId();
        setObservacoesId();
        setProcessosId();
    }

    /**
     * The lookup of the first installment happens before the loop, so an empty installment list
     * throws even though no work would be done. Results are appended to each installment's
     * tributes without clearing, so a second call duplicates them.
     */
    public void generateDebitoParcelaTributo(Boolean permiteValorZero) {
        DebitoParcela primeiraParcela = getPrimeiraParcela();

        for (DebitoParcela parcela : parcelas) {
            List<DebitoParcelaTributo> debitoParcelaTributos = tributos
                    .stream()
                    .filter(tributo -> !tributo.isZerado() || (tributo.isZerado() && permiteValorZero))
                    .map(tributo -> {
                        DebitoParcelaTributo parcelaTributo = new DebitoParcelaTributo();
                        parcelaTributo.setDebitoParcela(parcela);
                        parcelaTributo.setTributo(tributo.getId().getTributo());
                        parcelaTributo.setValorDesconto(tributo.getValorDesconto());

                        // The first installment is found by its installment number, and only it
                        // uses the summing split helper; every other installment uses the
                        // truncating one with the same divisor.
                        if (primeiraParcela.getId().getParcela().equals(parcela.getId().getParcela())) {
                            parcelaTributo.setValor(CalculoUtils.divideESomaValorDiferenca(
                                    tributo.getValorTotal(), parcelas.size(), QUANTIDADE_CASAS_DECIMAIS));

                            parcelaTributo.setValorOriginal(CalculoUtils.divideESomaValorDiferenca(
                                    tributo.getValorTributo(), parcelas.size(), QUANTIDADE_CASAS_DECIMAIS));
                        } else {
                            parcelaTributo.setValor(CalculoUtils.divideETruncaValor(
                                    tributo.getValorTotal(), parcelas.size(), QUANTIDADE_CASAS_DECIMAIS));

                            parcelaTributo.setValorOriginal(CalculoUtils.divideETruncaValor(
                                    tributo.getValorTributo(), parcelas.size(), QUANTIDADE_CASAS_DECIMAIS));
                        }

                        return parcelaTributo;
                    }).collect(Collectors.toList());
            parcela.getTributos().addAll(debitoParcelaTributos);
        }
    }

    /**
     * Variant where the first installment is an entry computed from a percentage and the remaining
     * installments share what is left.
     */
    public void generateDebitoParcelaTributoComPercentualDeEntrada(Boolean permiteValorZero,
            BigDecimal percentualEntrada) {
        DebitoParcela primeiraParcela = getPrimeiraParcela();
        // Turns a percentage into a fraction, e.g. 30 becomes 0.3; division by 100 always
        // terminates, so BigDecimal.divide without a scale does not throw here.
        BigDecimal percentualEntradaFinal = percentualEntrada.divide(BigDecimal.valueOf(100));
        for (DebitoParcela parcela : parcelas) {
            List<DebitoParcelaTributo> debitoParcelaTributos = tributos
                    .stream()
                    .filter(tributo -> !tributo.isZerado() || (tributo.isZerado() && permiteValorZero))
                    .map(tributo -> {
                        DebitoParcelaTributo parcelaTributo = new DebitoParcelaTributo();
                        parcelaTributo.setDebitoParcela(parcela);
                        parcelaTributo.setTributo(tributo.getId().getTributo());
                        parcelaTributo.setValorDesconto(tributo.getValorDesconto());

                        // Counts the installments after the entry: with four installments the
                        // remainder is spread over 3.
                        int quantidadeParcelas = parcelas.size() - 1;
                        if (primeiraParcela.getId().getParcela().equals(parcela.getId().getParcela())) {
                            parcelaTributo
                                    .setValor(CalculoUtils.divideESomaValorDiferencaComEntrada(
                                            tributo.getValorTotal(),
                                            percentualEntradaFinal,
                                            quantidadeParcelas,
                                            QUANTIDADE_CASAS_DECIMAIS));

                            parcelaTributo.setValorOriginal(
                                    CalculoUtils.divideESomaValorDiferencaComEntrada(tributo.getValorTributo(),
                                            percentualEntradaFinal,
                                            quantidadeParcelas,
                                            QUANTIDADE_CASAS_DECIMAIS));
                        } else {
                            // Each later installment receives its share of the total minus the
                            // entry, with the entry recomputed by the same call as for the first
                            // installment so both branches agree on its value.
                            parcelaTributo.setValor(CalculoUtils.divideETruncaValor(
                                    tributo.getValorTotal().subtract(CalculoUtils.divideESomaValorDiferencaComEntrada(
                                            tributo.getValorTotal(), percentualEntradaFinal, quantidadeParcelas,
                                            QUANTIDADE_CASAS_DECIMAIS)),
                                    quantidadeParcelas,
                                    QUANTIDADE_CASAS_DECIMAIS));
                            parcelaTributo.setValorOriginal(
                                    CalculoUtils.divideETruncaValor(
                                            tributo.getValorTributo().subtract(
                                                    CalculoUtils.divideESomaValorDiferencaComEntrada(
                                                            tributo.getValorTributo(), percentualEntradaFinal,
                                                            quantidadeParcelas, QUANTIDADE_CASAS_DECIMAIS)),
                                            quantidadeParcelas,
                                            QUANTIDADE_CASAS_DECIMAIS));
                        }

                        return parcelaTributo;
                    }).collect(Collectors.toList());
            parcela.getTributos().addAll(debitoParcelaTributos);
        }
    }

    /**
     * Flattens every installment's tributes into a new list, in installment-list order.
     */
    @JsonIgnore
    public List<DebitoParcelaTributo> getAllDebitoParcelaTributo() {
        return this.getParcelas()
                .stream()
                .map(DebitoParcela::getTributos)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    /**
     * Collections.frequency is checked for each code, so the first code that occurs more than once
     * is reported: codes A, B, A report A.
     */
    private void validaTributoDuplicado() {
        List<String> listaTributos = tributos
                .stream()
                .map(DebitoTributo::getId)
                .map(DebitoTributoId::getTributo)
                .collect(Collectors.toList());

        Optional<String> tributoDuplicado = listaTributos
                .stream()
                .filter((tributo -> Collections.frequency(listaTributos, tributo) > 1))
                .findFirst();

        if (tributoDuplicado.isPresent()) {
            throw GeracaoDebitoManualException.tributoDuplicado(tributoDuplicado.get());
        }
    }

    /**
     * compareTo ignores scale, so 10.0 and 10.00 count as equal. The installment and tribute sums
     * are checked for agreement before the zero-value check, so a mismatch is reported first.
     */
    private void validaValoresDebito(Divida divida) {
        BigDecimal valorTotalParcelaTributo = this.getParcelas()
                .stream()
                .map(DebitoParcela::getValorTotal)
                .reduce(BigDecimal::add)
                .orElse(BigDecimal.ZERO);

        BigDecimal valorTotalTributo = this.getTributos()
                .stream()
                .map(DebitoTributo::getValorTotal)
                .reduce(BigDecimal::add)
                .orElse(BigDecimal.ZERO);

        if (valorTotalParcelaTributo.compareTo(valorTotalTributo) != 0) {
            throw GeracaoDebitoManualException.valorParcelaDifereTributo(valorTotalTributo, valorTotalParcelaTributo);
        }

        // A debt whose tributes sum to zero is accepted only when the dívida allows zero-valued
        // entries.
        if (valorTotalTributo.compareTo(BigDecimal.ZERO) == 0 && !divida.getPermiteLancarValorZero()) {
            throw GeracaoDebitoManualException.tributoSemValor();
        }
    }

    /**
     * The first installment is the one with the lowest number, not the first in the list; an empty
     * list raises a validation error.
     */
    @JsonIgnore
    public DebitoParcela getPrimeiraParcela() {
        return this.getParcelas()
                .stream()
                .min(comparingLong(p -> p.getId().getParcela()))
                .orElseThrow(
                        () -> new EloValidationException("Há uma inconsistência na quantidade de parcelas do débito."));
    }

    /**
     * Requires at least one installment, since getPrimeiraParcela throws otherwise.
     */
    public void setDataPrimeiraParcela() {
        this.dataPrimeiraParcela = this.getPrimeiraParcela().getDataVencimento();
    }

    /**
     * Each tribute code must belong to the given dívida; the first code that does not aborts with
     * an exception.
     */
    private void validaDebitoTributo(Divida divida) {
        for (DebitoTributo debitoTributo : this.tributos) {
            if (!divida.hasTributo(debitoTributo.getId().getTributo())) {
                throw GeracaoDebitoManualException.tributoSemRelacaoDivida(debitoTributo.getId().getTributo(),
                        divida.getDivida());
            }
        }
    }

    /**
     * Runs duplicate, value and dívida-relation checks in that order and stops at the first
     * failure.
     */
    public void validaGeracaoDebitoManual(Divida divida) {
        validaTributoDuplicado();
        validaValoresDebito(divida);
        validaDebitoTributo(divida);
    }

    /**
     * Returns the highest installment number plus one, not the count: numbers 1, 2 and 5 give 6,
     * and an empty list gives 1.
     */
    @JsonIgnore
    public Long getNextNumeroParcela() {
        return this.getParcelas()
                .stream()
                .map(DebitoParcela::getId)
                .map(DebitoParcelaId::getParcela)
                .reduce(0L, Long::max) + 1L;
    }

    /**
     * Starts the reduction at 1, so a debt without notes gets sequence 1; otherwise it takes the
     * largest next sequence reported by the existing note ids.
     */
    @JsonIgnore
    public Long getNextSequenciaObservacao() {
        return this.getObservacoes()
                .stream()
                .map(DebitoObservacao::getId)
                .map(DebitoObservacaoId::getNextSequencia)
                .reduce(1L, Long::max);
    }

    /**
     * Returns the first tribute with the given code, or an empty Optional when none matches.
     */
    @JsonIgnore
    public Optional<DebitoTributo> getDebitoTributoByTributo(String tributo) {
        return this.getTributos()
                .stream()
                .filter(debitoTributo -> debitoTributo.getId().getTributo().equals(tributo))
                .findFirst();
    }

    /**
     * Sums tribute value minus waived value, treating nulls as zero: tributes of 100 with 30
     * waived and 50 with none give 120.
     */
    @JsonIgnore
    public BigDecimal getValorTotalDebito() {
        return this.getTributos().stream().map(debitoTributo -> Optional.ofNullable(debitoTributo.getValorTributo())
                .orElse(BigDecimal.ZERO)
                .subtract(Optional.ofNullable(debitoTributo.getValorRenuncia()).orElse(BigDecimal.ZERO)))
                .reduce(BigDecimal.ZERO, BigDecimal::add);

    }

    /**
     * Returns null, not an empty Optional, when no installment has that number.
     */
    public DebitoParcela getParcela(Long parcela) {
        return this.parcelas.stream().filter(debitoParcela -> parcela.equals(debitoParcela.getId().getParcela()))
                .findFirst().orElse(null);
    }

    /**
     * Only installments strictly between zero and the minimum count: with a minimum of 20, totals
     * of 15 match while 0 and 20 do not.
     */
    public Boolean hasParcelaMenorValorMinimo(BigDecimal valorMinimo) {
        return this.getParcelas().stream()
                .anyMatch(parcela -> parcela.getValorTotal().compareTo(valorMinimo) < 0
                        && parcela.getValorTotal().compareTo(BigDecimal.ZERO) > 0);
    }

    /**
     * Sorts the list in place by installment number and drops the highest; the list stays sorted
     * afterwards, and orphanRemoval deletes the removed installment on flush.
     */
    public void removeUltimaParcela() {
        if (this.getParcelas().size() > 0) {
            this.getParcelas().sort(Comparator.comparing(debitoParcela -> debitoParcela.getId().getParcela()));
            this.getParcelas().remove(this.getParcelas().size() - 1);
        }
    }

    /**
     * Applies only when the net total is above zero and below the dívida's minimum: with a minimum
     * of 10, a total of 6 applies, while 0 or 10 do not. The exemption code must then be
     * configured, or the method throws before touching any tribute.
     */
    public void verifyAndApplyValorMinimoDebito(ParametroEntidadeExercicio parametroIsencaoValorMinimoDebito) {
        if (this.getDivida().getValorMinimoDebito().compareTo(this.getValorTotalDebito()) > 0
                && this.getValorTotalDebito().compareTo(BigDecimal.ZERO) > 0) {
            if (Objects.isNull(parametroIsencaoValorMinimoDebito)
                    || StringUtils.isBlank(parametroIsencaoValorMinimoDebito.getValor())) {
                throw new ParametroEntidadeExercicioNotFoundException(
                        String.format(
                                "Não há configuração de isenção para o valor mínimo do débito. Parâmetro %s não encontrado para o exercício %d.",
                                ParametroEntidadeExercicioEnum.ISENCAO_VALORMINIMO_DEBITO.getValue(), getExercicio()));
            }
            // Each tribute with a positive total gets an exemption record for its whole total, and
            // that total is added to its waived value; Long.valueOf throws if the configured value
            // is not numeric.
            this.getTributos().stream()
                    .filter(debitoTributo -> debitoTributo.getValorTotal().compareTo(BigDecimal.ZERO) > 0)
                    .forEach(debitoTributo -> {
                        DebitoTributoIsencaoId debitoTributoIsencaoId = new DebitoTributoIsencaoId();
                        debitoTributoIsencaoId.setIsencao(Long.valueOf(parametroIsencaoValorMinimoDebito.getValor()));

                        DebitoTributoIsencao debitoTributoIsencao = new DebitoTributoIsencao();
                        debitoTributoIsencao.setId(debitoTributoIsencaoId);
                        debitoTributoIsencao.setValorIsencao(debitoTributo.getValorTotal());
                        debitoTributoIsencao.setTributo(debitoTributo);
                        debitoTributo.setValorRenuncia(Optional.ofNullable(debitoTributo.getValorRenuncia())
                                .orElse(BigDecimal.ZERO).add(debitoTributo.getValorTotal()));
                        debitoTributo.getIsencoes().add(debitoTributoIsencao);
                    });
        }
    }

    /**
     * Repeatedly drops the highest installment and resplits every tribute over the smaller count
     * until no installment is below the minimum.
     */
    public void verifyAndApplyValorMinimoParcela() {
        while (TRUE.equals(hasParcelaMenorValorMinimo(this.getDivida().getValorMinimoParcela()))) {
            // Stops at a single installment even if it is still below the minimum, which also
            // keeps the loop from running forever.
            if (this.getParcelas().size() == 1) {
                return;
            }
            removeUltimaParcela();
            // Clearing is required because generateDebitoParcelaTributo appends; the resplit
            // always allows zeroed tributes and never uses an entry percentage, whatever the first
            // split used.
            this.getParcelas().forEach(parcela -> parcela.getTributos().clear());
            this.generateDebitoParcelaTributo(TRUE);
        }
    }

    /**
     * Throws when the debt has fewer installments than the dívida requires: a minimum of 3 with 2
     * installments fails.
     */
    public void verifyNumeroMinimoParcela() {
        if (this.getDivida().getNumeroMinimoParcela() > this.parcelas.size()) {
            throw new EloValidationException(
                    String.format(
                            "Quantidade de parcelas %d não atende a restrição de quantidade mínima %d para cadastro %d/%d e dívida %d - %s.",
                            this.parcelas.size(),
                            this.getDivida().getNumeroMinimoParcela(),
                            this.getTipoCadastro(),
                            this.getCadastroGeralId(),
                            this.getDivida().getDivida(),
                            this.getDivida().getDescricao()));
        }
    }

    /**
     * The parcela field carries numeroParcela, which is only current if setNumeroParcela() was
     * called after the installment list last changed.
     */
    public GerarDebitoResponseDTO toGerarDebitoResponseDTO() {
        GerarDebitoResponseDTO gerarDebitoResponseDTO = new GerarDebitoResponseDTO();

        gerarDebitoResponseDTO.setIdDebito(this.getId());
        gerarDebitoResponseDTO.setCadastroGeral(this.getCadastroGeralId());
        gerarDebitoResponseDTO.setEntidade(this.getEntidade());
        gerarDebitoResponseDTO.setExercicio(this.getExercicio());
        gerarDebitoResponseDTO.setParcela(this.getNumeroParcela());
        gerarDebitoResponseDTO.setSubDivida(this.getSubDivida());
        gerarDebitoResponseDTO.setGuiaRecolhimento(this.getGuiaRecolhimento());
        gerarDebitoResponseDTO.setTipoCadastro(this.getTipoCadastro());

        return gerarDebitoResponseDTO;
    }

    /**
     * TRUE.equals treats a null flag as false.
     */
    public boolean isParceladoOrReparcelado() {
        return TRUE.equals(this.parcelado) || TRUE.equals(this.reparcelado);
    }

    /**
     * copyProperties copies every other readable and writable property shallowly, so the copy
     * shares the same dívida, correction, exemption and contencioso references; the excluded child
     * lists stay empty from the constructor and id stays null, which lets the sequence assign a
     * new one on persist.
     */
    public Debito copy(CadastroGeral newCadastro, Long newSubDivida, String newObservacao) {
        Debito debito = new Debito();

        BeanUtils.copyProperties(
                this,
                debito,
                "id", "cadastroGeral", "tipoCadastro", "cadastroGeralId", "subDivida", "parcelas", "numeroParcela",
                "tributos", "observacoes", "processos", "programa");

        debito.setCadastroGeral(newCadastro);
        debito.setCadastroGeralId(newCadastro.getCadastroGeral());
        debito.setTipoCadastro(newCadastro.getTipoCadastro().getValue());
        debito.setSubDivida(newSubDivida);
        // The copy starts with one note, made from the given text and linked to the new debt; the
        // list is mutable so further notes can be added.
        debito.setObservacoes(new ArrayList<>(List.of(DebitoObservacao.from(debito, newObservacao))));
        debito.setPrograma("TransferenciaDebito");

        return debito;
    }

    /**
     * Each of these three checks returns false when there are no installments, and true as soon as
     * any installment's status matches.
     */
    public boolean hasParcelasPagas() {
        return this.getParcelas().stream().anyMatch(debitoParcela -> debitoParcela.getSituacaoDebito().isPago());
    }

    public boolean hasParcelasCanceladas() {
        return this.getParcelas().stream().anyMatch(debitoParcela -> debitoParcela.getSituacaoDebito().isCancelado());
    }

    public boolean hasParcelasAbertas() {
        return this.getParcelas().stream().anyMatch(debitoParcela -> debitoParcela.getSituacaoDebito().isAberto());
    }

}
