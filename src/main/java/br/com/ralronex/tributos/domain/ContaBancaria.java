/*
 * JPA entity for a bank account on CONTABANCARIA, linked to its agency, bank and payment form,
 * with length and not-null limits checked by Bean Validation. Lombok's @Data provides accessors
 * and toString, while equality and hashing use only id.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.validator.constraints.Length;

@Data
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "CONTABANCARIA")
public class ContaBancaria implements EloEntity<Long>, Serializable {

    @Id
    @EloSequence(sequenceName = "SEQ_CONTABANCARIA")
    private Long id;

    @NotNull
    private Long entidade;

    /**
     * A second sequence-driven number, kept apart from the primary key id.
     */
    @EloSequence(sequenceName = "s05contabancaria")
    private Long contaBancaria;

    /**
     * Joined on the pair banco and agencia. This relation owns the banco column, which is why the
     * banco field below is read-only.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "banco", referencedColumnName = "banco"),
        @JoinColumn(name = "agencia", referencedColumnName = "agencia")
    })
    private Agencia agencia;

    /**
     * Shares the banco column with agencia and is neither inserted nor updated, so setting it
     * alone does not change the stored bank; set agencia instead.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "banco", referencedColumnName = "banco", insertable = false, updatable = false)
    private Banco banco;

    @Length(max = 15)
    private String conta;

    @Length(max = 10)
    private String convenio;

    private Long diasRepasse;

    private TipoPagamento tipoPagamento;

    @ManyToOne(fetch = FetchType.LAZY)
    private FormaPagamento formaPagamento;

    private LocalDate dataAbertura;

    private LocalDate dataEncerramento;

    @Length(max = 50)
    private String descricao;

    @Convert(converter = BooleanToStringConverter.class)
    private Boolean contaArrecadacao;

	private Long localContabil;

	@Convert(converter = BooleanToStringConverter.class)
	private Boolean integraArrecadacao;

	@Length(max = 20)
    private String ordemBancaria;

}
