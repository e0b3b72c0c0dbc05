/*
 * Links a vehicle to a mobiliary record through a row of TRIBMOBILIARIOVEICULO. Accessors are
 * written by hand instead of Lombok @Data, while toString and equals/hashCode come from Lombok,
 * with equality on id alone.
 */
package br.com.ralronex.tributos.domain.mobiliario;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.Veiculo;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.ToString;

@ToString
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "TRIBMOBILIARIOVEICULO")
public class CadastroMobiliarioVeiculo implements EloEntity<Long> {

    @Id
    @Column(name = "idkey")
    @EloSequence(sequenceName = "S_TRIBMOBILIARIOVEICULO_ID", applyOnMerge = true)
    private Long id;

    @ManyToOne
    @JoinColumn(name = "TRIBVEICULO_IDKEY")
    private Veiculo veiculo;

    public Long getId() {
        return id;
    }

    public Veiculo getVeiculo() {
        return veiculo;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public void setVeiculo(Veiculo veiculo) {
        this.veiculo = veiculo;
    }

    /**
     * Replaces only the vehicle reference and leaves id unchanged. Unlike the service entity's
     * merge it returns nothing, and a null argument throws NullPointerException.
     */
    public void merge(CadastroMobiliarioVeiculo cadastroMobiliarioVeiculo) {
        this.veiculo = cadastroMobiliarioVeiculo.getVeiculo();
    }
}
