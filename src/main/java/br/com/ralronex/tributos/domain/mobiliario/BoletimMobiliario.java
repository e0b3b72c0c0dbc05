/*
 * Maps a row of TRIBBOLETIMMOBILIARIO as a JPA entity that ties one ModeloResposta to a free-text
 * answer description, with a sequence-generated Long id exposed through the EloEntity accessors.
 */
package br.com.ralronex.tributos.domain.mobiliario;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.ModeloResposta;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Equality and hash code use only id, so two unsaved instances whose id is still null compare
 * equal.
 */
@Entity
@Table(name = "TRIBBOLETIMMOBILIARIO")
@ToString
@EqualsAndHashCode(of = "id")
public class BoletimMobiliario implements EloEntity<Long> {


    @Id
    @Column(name = "idkey")
    @EloSequence(sequenceName = "S_TRIBBOLETIMMOBILIARIO_ID",
            applyOnMerge = true)
    private Long id;

    /**
     * Many answers may point at the same ModeloResposta; the foreign key is kept in
     * TRIBMODELORESPOSTA_IDKEY.
     */
    @ManyToOne
    @JoinColumn(name = "TRIBMODELORESPOSTA_IDKEY")
    private ModeloResposta modeloResposta;

    /**
     * Only this field gets Lombok accessors; id and modeloResposta use the hand-written ones
     * below. The column holds up to 150 characters.
     */
    @Getter
    @Setter
    @Column(length = 150)
    private String descricaoResposta;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public ModeloResposta getModeloResposta() {
        return modeloResposta;
    }

    public void setModeloResposta(ModeloResposta modeloResposta) {
        this.modeloResposta = modeloResposta;
    }
}
