/*
 * JPA entity for TRIBCONFIGHONORARIO rows holding, for one exercício, the fee percentages for
 * dívida ativa and for ajuizado debts, a number of days for the due date, two switches and a
 * guiaRecolhimento value. Equality and hash code use id only.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Settings of attorney fees (honorários) charged on debts for a year.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "TRIBCONFIGHONORARIO")
public class ConfigHonorario implements EloEntity<Long>, Serializable {

    @Id
    @EloSequence(sequenceName = "S05TRIBCONFIGHONORARIO")
    @Column(name = "id")
    @Caption("Código")
    private Long id;

    @Caption("Exercício")
    private Long exercicio;

    /**
     * Both percentages are Double rather than BigDecimal, so they hold binary floating-point
     * values.
     */
    @Caption("Percentual Dívida Ativa")
    private Double percentualDA;

    @Caption("Percentual Ajuizado")
    private Double percentualAJ;

    @Caption("Quantidade Dias Vencimento")
    private Long quantidadeDiasVencimento;

    /**
     * Both switches go through BooleanToStringConverter and start false on a new instance, so a
     * config saved without touching them stores the false form.
     */
    @Convert(converter = BooleanToStringConverter.class)
    @Caption("Calcular Valor Acréscimos")
    private Boolean calcularValorAcrescimosHono = false;

    @Convert(converter = BooleanToStringConverter.class)
    @Caption("Gera Honorário Petição")
    private Boolean geraHonorarioPeticao = false;

    /**
     * Has no Caption, so it carries no label like the other fields.
     */
    private Long guiaRecolhimentoHono;
}
