/*
 * JPA entity for table TRIBBOLETIMRURAL, audited by Envers, holding one rural record's answer to a
 * question. It links lazily to the owning CadastroRural and eagerly to a ModeloResposta. Its merge
 * method copies only the answer part of another instance.
 */
package br.com.ralronex.tributos.domain.rural;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.tributos.domain.ModeloResposta;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.hibernate.envers.Audited;

/**
 * Answer of a rural registration to a question of the rural bulletin (boletim).
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@Audited
@Entity
@Table(name = "TRIBBOLETIMRURAL")
public class BoletimRural implements EloEntity<Long>, Serializable {

    /**
     * Drawn from sequence S_TRIBBOLETIMRURAL_ID into column idkey. It is the sole basis of
     * equality.
     */
    @Id
    @EloSequence(sequenceName = "S_TRIBBOLETIMRURAL_ID")
    @Column(name = "idkey")
    @Caption("Código")
    private Long id;

    /**
     * Lazy and left out of JSON, so serializing an answer does not pull in the whole rural record
     * or loop back to it.
     */
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "TRIBCADASTRORURAL_IDKEY")
    private CadastroRural cadastroRural;

    @ManyToOne
    @JoinColumn(name = "TRIBMODELORESPOSTA_IDKEY")
    private ModeloResposta modeloResposta;

    private String descricaoResposta;

    /**
     * Separate plain column. No code here sets it from cadastroRural.
     */
    private Long idCadastroRural;

    /**
     * Copies only the answer fields; id and owner stay.
     */
    public void merge(BoletimRural boletimRural) {
        // Fields are overwritten as they are, so null values in the argument clear these fields. A
        // null argument throws NullPointerException.
        this.modeloResposta = boletimRural.getModeloResposta();
        this.descricaoResposta = boletimRural.getDescricaoResposta();
    }
}
