/*
 * Maps a vehicle belonging to an entidade: plate, chassis, renavam and engine number, model and
 * years, colour, doors, category, type, fuel and the responsible person. Two separate sequences
 * fill the surrogate id and the veiculo number.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.tributos.converter.TipoVeiculoConverter;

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
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * Only getters, setters and id-based equality are generated; toString stays Object's default.
 */
@Getter
@Setter
@EqualsAndHashCode(of = {"id"})
@Entity
@Table(name = "TRIBVEICULO")
public class Veiculo implements EloEntity<Long> {

    @Id
    @Column(name = "idkey")
    @EloSequence(sequenceName = "S_TRIBVEICULO_ID")
    private Long id;

    // Required; Bean Validation rejects a vehicle with no entidade.
    @NotNull
    @ManyToOne
    private Entidade entidade;

    // A second number drawn from its own sequence, kept apart from the surrogate id in idkey.
    @Column(name = "idVeiculo")
    @EloSequence(sequenceName = "S05VEICULO")
    private Long veiculo;

    @Column(length = 50)
    @Caption("Placa")
    private String placa;

    @Column(length = 200)
    @Caption("Modelo")
    private String modelo;

    private Long anoFabricacao;

    private Long anoModelo;

    @Column(length = 100)
    @Caption("Chassis")
    private String chassis;

    @Column(length = 50)
    @Caption("Renavam")
    private String renavam;

    // Joined through the referenced pessoa column; lazy, so the Pessoa loads only when it is first
    // accessed.
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "responsavel", referencedColumnName = "pessoa")
    private Pessoa responsavel;

    @Column(length = 50)
    @Caption("Cor")
    private String cor;

    private Long portas;

    @ManyToOne
    @JoinColumn(name = "categoria", referencedColumnName = "idCategoria")
    private VeiculoCategoria veiculoCategoria;

    // TipoVeiculoConverter translates between TipoVeiculo and the stored value.
    @Convert(converter = TipoVeiculoConverter.class)
    private TipoVeiculo tipo;

    // Stored by ordinal, so reordering or inserting Combustivel constants changes what existing
    // rows mean.
    @Column(length = 1)
    @Enumerated(EnumType.ORDINAL)
    private Combustivel combustivel;

    @Column(length = 20)
    @Caption("Número Motor")
    private String numeroMotor;

}
