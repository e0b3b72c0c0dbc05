/*
 * Audited JPA entity holding one valuation of a general registration: venal land and building
 * values, their ITBI counterparts, a condominium value, who recorded it and where it came from.
 * Besides manual entry, two factories build unsaved valuations, one from an automatic calculation
 * and one from debt generation. Each factory marks the record as not manual and stamps the current
 * user from SecurityUtils. isNew treats a row as new until both id and sequencia are set.
 */
package br.com.ralronex.tributos.domain.imobiliario;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.calculo.domain.CalculoCadastro;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.enums.Origem;
import br.com.ralronex.tributos.security.SecurityUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.Min;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.hibernate.envers.Audited;
import org.hibernate.envers.RelationTargetAuditMode;

/**
 * toString shows only dataAvaliacao, and equality uses only id.
 */
@Entity
@Table(name = "TRIBIMOBILIARIOAVALIACAO")
@Data
@NoArgsConstructor
@ToString(of = "dataAvaliacao")
@EqualsAndHashCode(of = "id")
@Audited
public class CadastroImobiliarioAvaliacao implements EloEntity<Long> {

    @Id
    @Column(name = "idkey")
    @EloSequence(sequenceName = "S_TRIBIMOBILIARIOAVALIACAO_ID", applyOnMerge = true)
    private Long id;

    @Caption("Sequência")
    private Long sequencia;

    /**
     * Defaults to the construction date; neither factory overrides it.
     */
    @Caption("Data Avaliação")
    private LocalDate dataAvaliacao = LocalDate.now();

    /**
     * Each venal value is validated as at least zero and starts at zero rather than null.
     */
    @Caption("Valor Venal Territorial")
    @Min(0)
    private BigDecimal valorVenalTerritorial = BigDecimal.ZERO;

    @Caption("Valor Venal Predial")
    @Min(0)
    private BigDecimal valorVenalPredial = BigDecimal.ZERO;

    @Min(0)
    @Caption("Valor Venal Territorial ITBI")
    private BigDecimal valorVenalTerritorialItbi = BigDecimal.ZERO;

    @Min(0)
    @Caption("Valor Venal Predial ITBI")
    private BigDecimal valorVenalPredialItbi = BigDecimal.ZERO;

    @Caption("Usuário")
    @Column(length = 250)
    private String usuario;

    /**
     * A plainly constructed instance counts as manual; both factories switch this to false.
     */
    @Caption("Informado Manual")
    @Convert(converter = BooleanToStringConverter.class)
    private Boolean informadoManual = Boolean.TRUE;

    @Caption("Entidade")
    private Long entidade;

    @Caption("Exercício")
    private Long exercicio;

    @Caption("Tipo de Cálculo do Débito")
    private Long tipoCalculoDebito;

    @Caption("Cálculo")
    private Long calculo;

    @Caption("Valor Venal Condominio")
    private BigDecimal valorVenalCondominio = BigDecimal.ZERO;

    @Caption("Código Cálculo")
    private Long idCalculo;

    @Enumerated(EnumType.STRING)
    private Origem origem;

    /**
     * Required, lazily loaded owner; JSON input may set it, but JSON output omits it.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "TRIBCADASTROGERAL_IDKEY", nullable = false)
    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    @MetaModelIgnore
    private CadastroGeral cadastroGeral;

    /**
     * Holds the calculation's id as a plain Long rather than an association and is hidden from
     * JSON; only fromGeracaoDebito fills it.
     */
    @JoinColumn(name = "calculooxy")
    @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
    @MetaModelIgnore
    @JsonIgnore
    private Long calculoOxy;

    // Treated as new while either the id or the sequence has not been assigned
    @Override
    public boolean isNew() {
        // Example: id 10 with sequencia null still returns true; the row counts as existing only
        // when both are non-null.
        return id == null || getSequencia() == null;
    }

    /**
     * Values are stored exactly as passed, with no null or sign check; entidade, exercicio,
     * calculo and idCalculo stay null.
     */
    public static CadastroImobiliarioAvaliacao fromCalculoAutomatico(
            final CadastroGeral cadastroGeral,
            final BigDecimal valorVenalTerritorial,
            final BigDecimal valorVenalPredial,
            final BigDecimal valorVenalTerritorialItbi,
            final BigDecimal valorVenalPredialItbi
    ) {
        final CadastroImobiliarioAvaliacao avaliacao = new CadastroImobiliarioAvaliacao();
        avaliacao.setCadastroGeral(cadastroGeral);
        avaliacao.setOrigem(Origem.AUTOMATICO);
        avaliacao.setInformadoManual(false);
        avaliacao.setUsuario(SecurityUtils.getUserAise());
        avaliacao.setValorVenalTerritorial(valorVenalTerritorial);
        avaliacao.setValorVenalPredial(valorVenalPredial);
        avaliacao.setValorVenalTerritorialItbi(valorVenalTerritorialItbi);
        avaliacao.setValorVenalPredialItbi(valorVenalPredialItbi);
        return avaliacao;
    }

    /**
     * The parameter order is predial before territorial; the ITBI values are forced to zero and
     * the origin is CALCULO.
     */
    public static CadastroImobiliarioAvaliacao fromGeracaoDebito(
            final CalculoCadastro calculoCadastro,
            final BigDecimal valorPredial,
            final BigDecimal valorTerritorial
    ) {
        final CadastroImobiliarioAvaliacao avaliacao = new CadastroImobiliarioAvaliacao();
        avaliacao.setUsuario(SecurityUtils.getUserAise());
        avaliacao.setCadastroGeral(calculoCadastro.getCadastro());
        avaliacao.setInformadoManual(false);
        avaliacao.setValorVenalTerritorial(valorTerritorial);
        avaliacao.setValorVenalPredial(valorPredial);
        avaliacao.setValorVenalPredialItbi(BigDecimal.ZERO);
        avaliacao.setValorVenalTerritorialItbi(BigDecimal.ZERO);
        // Requires calculoCadastro.getCalculo() to be non-null, since its id is read directly.
        avaliacao.setCalculoOxy(calculoCadastro
                .getCalculo()
                .getId());
        avaliacao.setOrigem(Origem.CALCULO);
        return avaliacao;
    }
}
