/*
 * Audited JPA entity for the table TRIBREGIMEFISCALPERIODO, recording a span of time during which
 * a CadastroGeral falls under a RegimeFiscal. It also holds a process reference, a status and an
 * option number. Two static factories build fresh instances from different DTOs through one
 * private helper. The helper skips null values. merge copies period data onto an existing
 * instance, and isActual reports whether the period is still open.
 */
package br.com.ralronex.tributos.domain.mobiliario;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.jpa.hibernate.envers.DiffRevisionIgnore;
import br.com.ralronex.core.jpa.hibernate.envers.DiffRevisionIgnoreProperties;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.dto.RegimeFiscalPeriodoAlteracaoDTO;
import br.com.ralronex.tributos.dto.RegimeFiscalPeriodoDTO;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.time.LocalDate;
import java.util.Optional;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.envers.Audited;

@Entity
@Setter
@Getter
@Table(name = "TRIBREGIMEFISCALPERIODO")
@NoArgsConstructor
@ToString(onlyExplicitlyIncluded = true)
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@Audited
public class RegimeFiscalPeriodo implements EloEntity<Long> {

    /**
     * The id comes from the sequence S05IDREGIMEFISCALPERIODO through EloSequence, which is
     * flagged to apply on merge as well.
     */
    @Id
    @ToString.Include
    @EqualsAndHashCode.Include
    @Column(name = "idRegimeFiscalPeriodo")
    @EloSequence(sequenceName = "S05IDREGIMEFISCALPERIODO", applyOnMerge = true)
    private Long id;

    /**
     * Uses the JPA default eager fetch for many-to-one. Revision diffs leave out the listed
     * properties of the linked regime.
     */
    @ManyToOne
    @JoinColumn(name = "idRegimeFiscal", referencedColumnName = "idRegimeFiscal")
    @Caption("Regime Fiscal")
    @DiffRevisionIgnoreProperties({"id", "issGeraDebito", "simplesNacional", "mei", "aliqZero"})
    private RegimeFiscal regimeFiscal;

    @Column(name = "inicio")
    @Caption("Data Inicial")
    private LocalDate dataInicial;

    @Column(name = "final")
    @Caption("Data Final")
    private LocalDate dataFinal;

    @Column(length = 20)
    @Caption("Processo")
    private String processo;

    @Caption("Status")
    private Long status;

    /**
     * Lazily loaded and kept out of JSON output and the metamodel. It is also absent from
     * toString, which includes only the id.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idcadastro", referencedColumnName = "idcadastrogeraliss")
    @JsonIgnore
    @MetaModelIgnore
    private CadastroGeral cadastroGeral;

    @Caption("Número Opção")
    @Column(name = "numero_opcao")
    private Long numeroOpcao;

    /**
     * True when the period has no end date or ends after today. For example, dataFinal equal to
     * today gives false and tomorrow gives true. dataInicial is not checked, so a period starting
     * in the future still counts as actual.
     */
    @DiffRevisionIgnore
    public Boolean isActual() {
        return dataFinal == null || dataFinal.isAfter(LocalDate.now());
    }

    /**
     * The DTO must not be null. The regime is attached only when the DTO carries one. The id and
     * cadastroGeral are left unset for the caller to fill.
     */
    public static RegimeFiscalPeriodo of(RegimeFiscalPeriodoDTO dto) {
        RegimeFiscalPeriodo regime = getRegimeFiscalPeriodo(dto.getDataInicial(), dto.getDataFinal(),
                dto.getNumeroOpcao(), dto.getProcesso(), dto.getStatus());

        Optional.ofNullable(dto.getRegimeFiscal())
                .ifPresent(regimeFiscalDTO ->
                        regime.setRegimeFiscal(RegimeFiscal.from(regimeFiscalDTO))
                );

        return regime;
    }

    /**
     * Unlike of, this never sets regimeFiscal, so the result carries only the period data.
     */
    public static RegimeFiscalPeriodo ofAlteracaoCadastral(RegimeFiscalPeriodoAlteracaoDTO dto) {
        return getRegimeFiscalPeriodo(dto.getDataInicial(), dto.getDataFinal(),
                dto.getNumeroOpcao(), dto.getProcesso(), dto.getStatus());
    }

    /**
     * Copies all five period values, nulls included, so a null in the source clears the matching
     * field here. The id, regimeFiscal and cadastroGeral are left untouched.
     */
    public void merge(RegimeFiscalPeriodo regimeFiscalPeriodo) {
        this.setDataInicial(regimeFiscalPeriodo.getDataInicial());
        this.setDataFinal(regimeFiscalPeriodo.getDataFinal());
        this.setProcesso(regimeFiscalPeriodo.getProcesso());
        this.setStatus(regimeFiscalPeriodo.getStatus());
        this.setNumeroOpcao(regimeFiscalPeriodo.getNumeroOpcao());
    }

    /**
     * Each argument is set only when it is non-null; the others stay null, as on any new instance.
     */
    private static RegimeFiscalPeriodo getRegimeFiscalPeriodo(LocalDate dataInicial, LocalDate dataFinal,
                                                              Long numeroOpcao, String processo, Long status) {
        RegimeFiscalPeriodo regime = new RegimeFiscalPeriodo();
        Optional.ofNullable(dataInicial).ifPresent(regime::setDataInicial);
        Optional.ofNullable(dataFinal).ifPresent(regime::setDataFinal);
        Optional.ofNullable(numeroOpcao).ifPresent(regime::setNumeroOpcao);
        Optional.ofNullable(processo).ifPresent(regime::setProcesso);
        Optional.ofNullable(status).ifPresent(regime::setStatus);
        return regime;
    }
}
