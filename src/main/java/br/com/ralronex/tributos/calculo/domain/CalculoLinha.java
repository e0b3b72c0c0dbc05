/*
 * Holds one line of a calculation result: an identified value, optionally tied to a dynamic field
 * and a segment id, with its trace entries. The static from method builds an unsaved line from raw
 * values, converting the double value and turning each variable DTO into a trace. CalculoResultado
 * lists these lines with cascade, so they can be saved through it.
 */
package br.com.ralronex.tributos.calculo.domain;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.calculo.dto.VariavelDTO;
import br.com.ralronex.tributos.domain.camposdinamicos.Campo;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Table(name = "calculolinha")
@Getter
@Setter
@ToString(exclude = {"calculoResultado", "campoDinamico", "trace"})
@EqualsAndHashCode(of = "id")
@Entity
@NoArgsConstructor
public class CalculoLinha implements EloEntity<Long> {

    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_calculolinha")
    @SequenceGenerator(name = "seq_calculolinha", sequenceName = "seq_calculolinha")
    private Long id;

    @JsonIgnore
    @MetaModelIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "calculoresultado", referencedColumnName = "id")
    private CalculoResultado calculoResultado;

    private String identificador;

    private BigDecimal valor;

    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idcampodinamico", referencedColumnName = "id")
    private Campo campoDinamico;

    private Long idSegmento;

    // The trace side owns the join column; with cascade ALL and orphanRemoval, saving or deleting
    // the line does the same to its traces, and a trace dropped from this list is deleted.
    @OneToMany(mappedBy = "calculoLinha", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<CalculoTrace> trace = new ArrayList<>();


    public static CalculoLinha from(Long idSegmento,
                                    CalculoResultado calculoResultado,
                                    String identificador,
                                    Double valor,
                                    Campo campoDinamico,
                                    List<VariavelDTO> variavelDTOS) {

        CalculoLinha calculoLinha = new CalculoLinha();
        calculoLinha.setCalculoResultado(calculoResultado);
        calculoLinha.setIdentificador(identificador);
        calculoLinha.setIdSegmento(idSegmento);
        calculoLinha.setCampoDinamico(campoDinamico);
        // A null valor leaves the field null, since this class sets no default. Otherwise
        // BigDecimal.valueOf goes through the double's shortest string form, so 0.1 becomes
        // exactly 0.1 rather than its binary expansion.
        Optional.ofNullable(valor)
                .map(BigDecimal::valueOf)
                .ifPresent(calculoLinha::setValor);
        // A null DTO list keeps the initial empty trace list. Otherwise the list is replaced by
        // one CalculoTrace per DTO, in the same order, each built from this new line and its DTO.
        Optional.ofNullable(variavelDTOS)
                .map(dtos -> dtos.stream()
                        .map(dto -> CalculoTrace.from(calculoLinha, dto))
                        .collect(Collectors.toList())
                )
                .ifPresent(calculoLinha::setTrace);
        return calculoLinha;
    }
}
