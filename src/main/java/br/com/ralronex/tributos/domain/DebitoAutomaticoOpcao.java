/*
 * JPA entity for table TRIBDEBITOAUTOMATICOOPCAO holding one automatic debit option. It stores an
 * authorization flag with its dates, identification strings and user names. The debtor is
 * identified by plain numeric columns (entity, year, register type, general register, collection
 * guide, sub-debt). Bank, agreement and payment method are required links loaded lazily.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;

import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;

@Entity
@Table(name = "TRIBDEBITOAUTOMATICOOPCAO")
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@ToString
@Getter
@Setter
@NoArgsConstructor
public class DebitoAutomaticoOpcao implements EloEntity<Long> {

    @Id
    @EloSequence
    @Column(name = "IDDEBITOAUTOMATICO")
    @EqualsAndHashCode.Include
    private Long id;

    private Long tipoDebitoAutomatico;

    /**
     * Stored through BooleanToStringConverter as a text column; new instances start unauthorized.
     */
    @Convert(converter = BooleanToStringConverter.class)
    @Caption("Autorizado")
    private Boolean autorizado = Boolean.FALSE;

    @Caption("Data implantação")
    private LocalDate dataImplantacao;

    @Caption("Data exclusão")
    private LocalDate dataExclusao;

    @Caption("Data autorização")
    private LocalDate dataAutorizacao;

    /**
     * Length limits are enforced by Bean Validation, not by this class, so a longer value passes
     * until validation runs.
     */
    @Caption("Identificação")
    @Length(max = 60)
    private String identificacao;

    @Caption("Identificação origem")
    @Length(max = 60)
    private String identificacaoOrigem;

    @Caption("Usuário exclusão")
    @Length(max = 250)
    private String usuarioExclusao;

    @Caption("Usuário")
    @Length(max = 250)
    private String usuario;

    /**
     * These six debtor keys are plain columns, not an association, so nothing here checks that
     * they point at an existing record.
     */
    @Caption("Entidade")
    private Long entidade;

    @Caption("Exercício")
    private Long exercicio;

    @Caption("Tipo cadastro")
    private Long tipoCadastro;

    @Caption("Cadastro geral")
    private Long cadastroGeral;

    @Caption("Guia recolhimento")
    private Long guiaRecolhimento;

    @Caption("Sub dívida")
    private Long subDivida;

    /**
     * The three NotNull associations must all be set before validation succeeds; the messages are
     * the texts shown when one is missing.
     */
    @NotNull(message = "Banco é obrigatório")
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "banco")
    private Banco banco;

    @NotNull(message = "Convênio é obrigatório")
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "convenio", referencedColumnName = "convenio")
    private Convenio convenio;

    @Caption("Agência")
    @Length(max = 10)
    private String agencia;

    @NotNull(message = "Forma de pagamento é obrigatória")
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "formaPagamento")
    private FormaPagamento formaPagamento;
}
