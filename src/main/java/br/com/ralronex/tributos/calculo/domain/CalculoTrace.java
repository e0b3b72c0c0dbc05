/*
 * Persists one variable and its value as captured for a single calculation line, so the inputs
 * behind that line can be inspected later. from copies the variable's name into identificador and
 * stores the value as text. Rows are keyed by a sequence id and compare equal by that id only.
 */
package br.com.ralronex.tributos.calculo.domain;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.calculo.dto.VariavelDTO;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Optional;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Table(name = "calculotrace")
@Entity
@Data
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
public class CalculoTrace implements EloEntity<Long> {

    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_calculotrace")
    @SequenceGenerator(name = "seq_calculotrace", sequenceName = "seq_calculotrace")
    private Long id;

    /**
     * Lazy and excluded from JSON and the metamodel, so a trace serializes without pulling in its
     * calculation line.
     */
    @JsonIgnore
    @MetaModelIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "calculolinha", referencedColumnName = "id")
    private CalculoLinha calculoLinha;

    private String identificador;

    /**
     * Held as text so that values of any type fit in one column.
     */
    private String valor;


    public static CalculoTrace from(CalculoLinha calculoLinha, VariavelDTO variavelDTO) {
        CalculoTrace calculoTrace = new CalculoTrace();
        calculoTrace.setCalculoLinha(calculoLinha);
        calculoTrace.setIdentificador(variavelDTO.getVariavel());
        // The value is flattened to its toString text only when it is non-null; otherwise valor
        // stays null rather than becoming the string "null".
        Optional.ofNullable(variavelDTO.getValor()).map(Object::toString).ifPresent(calculoTrace::setValor);
        return calculoTrace;
    }
}
