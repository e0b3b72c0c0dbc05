/*
 * Stores one calculation outcome for a CalculoCadastro, optionally tied to a CalculoTributo. It
 * holds amounts such as valor, valorBaseCalculo and aliquota, together with its deductions and
 * detail lines. The from methods copy a result DTO into a new unsaved entity. getValorDeducoes and
 * getValorTotal derive the net amount from valor, the deductions and valorRenuncia.
 */
package br.com.ralronex.tributos.calculo.domain;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.calculo.dto.CalculoResultadoDTO;
import br.com.ralronex.tributos.domain.calculo.CalculoTributo;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Table(name = "calculoresultado")
@Getter
@Setter
@ToString(of = {"id", "calculoTributo", "valor", "valorBaseCalculo"})
@EqualsAndHashCode(of = "id")
@Entity
@NoArgsConstructor
public class CalculoResultado implements EloEntity<Long> {

    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_calculoresultado")
    @SequenceGenerator(name = "seq_calculoresultado", sequenceName = "seq_calculoresultado")
    private Long id;

    @ManyToOne
    private CalculoTributo calculoTributo;

    // Each amount starts at zero, so a null DTO field leaves zero rather than null, and
    // getValorTotal can use valor directly.
    private BigDecimal valor = BigDecimal.ZERO;

    private BigDecimal valorBaseCalculo = BigDecimal.ZERO;

    private BigDecimal aliquota = BigDecimal.ZERO;

    private BigDecimal valorVenalPredial = BigDecimal.ZERO;

    private BigDecimal valorVenalTerritorial = BigDecimal.ZERO;

    private BigDecimal valorRenuncia = BigDecimal.ZERO;

    private BigDecimal isencao = BigDecimal.ZERO;

    // Deductions and lines are owned through cascade ALL with orphanRemoval: saving or deleting
    // the result does the same to them, and an entry removed from either list is deleted.
    @OneToMany(mappedBy = "calculoResultado",
            cascade = CascadeType.ALL,
            orphanRemoval = true)
    private List<CalculoResultadoDeducao> deducoes = new ArrayList<>();

    @OneToMany(mappedBy = "calculoResultado", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<CalculoLinha> linhas = new ArrayList<>();

    @MetaModelIgnore
    @JsonIgnore
    @ManyToOne
    @JoinColumn(name = "calculocadastro")
    private CalculoCadastro calculoCadastro;

    // Builds the result as the two-argument form does, then attaches the given CalculoTributo,
    // which that form leaves null.
    public static CalculoResultado from(CalculoCadastro calculoCadastro,
                                        CalculoTributo tributo,
                                        CalculoResultadoDTO resultado) {

        CalculoResultado calculoResultado = from(calculoCadastro, resultado);
        calculoResultado.setCalculoTributo(tributo);
        return calculoResultado;
    }

    // resultado must not be null. Each non-null DTO value is converted with BigDecimal.valueOf and
    // set, and each null one keeps the field's zero default. The cadastro is set exactly as given.
    public static CalculoResultado from(CalculoCadastro calculoCadastro, CalculoResultadoDTO resultado) {

        CalculoResultado calculoResultado = new CalculoResultado();
        calculoResultado.setCalculoCadastro(calculoCadastro);
        Optional.ofNullable(resultado.getValor()).map(BigDecimal::valueOf)
                .ifPresent(calculoResultado::setValor);
        Optional.ofNullable(resultado.getValorBase()).map(BigDecimal::valueOf)
                .ifPresent(calculoResultado::setValorBaseCalculo);
        Optional.ofNullable(resultado.getValorAliquota()).map(BigDecimal::valueOf)
                .ifPresent(calculoResultado::setAliquota);
        Optional.ofNullable(resultado.getValorVenalPredial()).map(BigDecimal::valueOf)
                .ifPresent(calculoResultado::setValorVenalPredial);
        Optional.ofNullable(resultado.getValorVenalTerritorial()).map(BigDecimal::valueOf)
                .ifPresent(calculoResultado::setValorVenalTerritorial);
        Optional.ofNullable(resultado.getValorRenuncia()).map(BigDecimal::valueOf)
                .ifPresent(calculoResultado::setValorRenuncia);
        Optional.ofNullable(resultado.getIsencao()).map(BigDecimal::valueOf)
                .ifPresent(calculoResultado::setIsencao);
        return calculoResultado;

    }

    // Sums the valor of every deduction and adds valorRenuncia, treating a null list or a null
    // valorRenuncia as zero; an empty list gives just valorRenuncia. Example: deductions 50 and 30
    // with valorRenuncia 20 give 100.
    public BigDecimal getValorDeducoes(){
        return Optional.ofNullable(deducoes)
                .map(deducao -> deducao
                        .stream()
                        .map(CalculoResultadoDeducao::getValor)
                        .reduce(BigDecimal.ZERO, BigDecimal::add)
                )
                .orElse(BigDecimal.ZERO)
                .add(Optional.ofNullable(valorRenuncia).orElse(BigDecimal.ZERO));
    }

    // Net value is valor minus getValorDeducoes. Continuing the example, valor 1000 gives 1000 -
    // 100 = 900, and deductions larger than valor give a negative total.
    public BigDecimal getValorTotal(){
        return valor.subtract(getValorDeducoes());
    }
}
