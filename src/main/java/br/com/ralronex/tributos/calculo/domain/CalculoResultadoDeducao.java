/*
 * Persists one deduction applied to a calculation result: the amount deducted and the id of the
 * exemption behind it. The static factory from builds a row from its parent CalculoResultado and a
 * CadastroIsencaoDTO, keeping only the exemption's id, not the DTO. Ids come from a database
 * sequence, and equality and hash code depend on that id alone.
 */
package br.com.ralronex.tributos.calculo.domain;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.calculo.dto.CadastroIsencaoDTO;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;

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

@Table(name = "calculoresultadodeducao")
@Entity
@Data
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
public class CalculoResultadoDeducao implements EloEntity<Long> {

    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_calculoresultadodeducao")
    @SequenceGenerator(name = "seq_calculoresultadodeducao", sequenceName = "seq_calculoresultadodeducao")
    private Long id;

    /**
     * Lazy, and hidden from JSON and the metamodel, so serializing a deduction does not load or
     * walk back into its parent result.
     */
    @JsonIgnore
    @MetaModelIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "calculoresultado", referencedColumnName = "id")
    private CalculoResultado calculoResultado;

    private Long isencao;

    /**
     * Starts at zero, but from replaces it with whatever amount it is given, null included.
     */
    private BigDecimal valor = BigDecimal.ZERO;

    public static CalculoResultadoDeducao from(CalculoResultado calculoResultado, CadastroIsencaoDTO isencao, BigDecimal valor) {
        CalculoResultadoDeducao calculoResultadoDeducao = new CalculoResultadoDeducao();
        calculoResultadoDeducao.setCalculoResultado(calculoResultado);
        // Reads the id through isencao, so a null DTO fails here with a NullPointerException
        // before any value is set.
        calculoResultadoDeducao.setIsencao(isencao.getIsencao());
        calculoResultadoDeducao.setValor(valor);
        return calculoResultadoDeducao;
    }

}
