/*
 * JPA entity tying a Pessoa, acting as a given TipoRepresentante from a given date, to a
 * CadastroMobiliario. The static factory builds a new instance from the DTO. merge then copies the
 * editable fields onto an already loaded instance. Equality and toString use the id and all four
 * associations and data.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliario;
import br.com.ralronex.tributos.dto.RepresentanteLegalDTO;

import com.fasterxml.jackson.annotation.JsonIgnore;

import io.jsonwebtoken.lang.Assert;

import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@Entity
@NoArgsConstructor
@ToString(onlyExplicitlyIncluded = true)
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@Table(name = "tribrepresentantelegal")
public class RepresentanteLegal implements EloEntity<Long> {

    @Id
    @Column(name = "idRepresentanteLegal")
    @EloSequence
    @ToString.Include
    @EqualsAndHashCode.Include
    private Long id;

    /**
     * The mobiliary record is referenced by the composite key tipoCadastro plus cadastroGeral. It
     * is left out of JSON output and of the metamodel.
     */
    @ManyToOne
    @JoinColumns({
            @JoinColumn(name = "tipoCadastro", referencedColumnName = "tipoCadastro"),
            @JoinColumn(name = "cadastroGeral", referencedColumnName = "cadastroGeral")
    })
    @JsonIgnore
    @MetaModelIgnore
    @ToString.Include
    @EqualsAndHashCode.Include
    private CadastroMobiliario cadastroMobiliario;

    @ToString.Include
    @EqualsAndHashCode.Include
    private LocalDate data;

    @ManyToOne
    @JoinColumn(name = "pessoa", referencedColumnName = "pessoa")
    @ToString.Include
    @EqualsAndHashCode.Include
    private Pessoa pessoa;

    @ManyToOne
    @JoinColumn(name = "TipoRepresentante", referencedColumnName = "tipoRepresentante")
    @ToString.Include
    @EqualsAndHashCode.Include
    private TipoRepresentante tipoRepresentante;

    /**
     * The DTO's id is copied as is. A DTO that carries an id therefore yields an entity for that
     * existing row, and one without an id yields a new row. Only the cadastro reference is checked
     * for null, and a null cadastro throws IllegalArgumentException with the given message before
     * any field is set. Pessoa and tipo are converted without a check.
     */
    public static RepresentanteLegal from(RepresentanteLegalDTO representanteLegalDTO) {
        Assert.notNull(representanteLegalDTO.getCadastroMobiliario(), "Erro ao fazer conversão de dados: Id do cadastro mobiliário está nulo.");

        RepresentanteLegal representanteLegal = new RepresentanteLegal();
        representanteLegal.setId(representanteLegalDTO.getId());
        representanteLegal.setData(representanteLegalDTO.getData());
        representanteLegal.setCadastroMobiliario(representanteLegalDTO.getCadastroMobiliario().toEntity());
        representanteLegal.setPessoa(representanteLegalDTO.getPessoa().toEntity());
        representanteLegal.setTipoRepresentante(TipoRepresentante.from(representanteLegalDTO.getTipoRepresentante()));

        return representanteLegal;
    }

    /**
     * Copies pessoa, data and tipoRepresentante from the argument but keeps this instance's id and
     * cadastroMobiliario, so the representative stays on the same record. These fields take part
     * in hashCode, so a merged instance held in a hash-based set can no longer be found there.
     */
    public RepresentanteLegal merge(RepresentanteLegal representanteLegalToMerge) {
        this.setPessoa(representanteLegalToMerge.getPessoa());
        this.setData(representanteLegalToMerge.getData());
        this.setData(representanteLegalToMerge.getData());
        this.setTipoRepresentante(representanteLegalToMerge.getTipoRepresentante());

        return this;
    }
}
