/*
 * JPA entity on table tribreceita for a tax or revenue item, keyed by a sequence-backed id and
 * belonging to an entity and a fiscal year. It holds a short code, a required type, a description,
 * and flags for whether interest, fines and monetary correction apply. Bean Validation annotations
 * set the limits on the fields, equality uses only id, and toString shows only id, entidade,
 * exercicio and tributo. from builds a new instance from an update DTO.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.converter.SfingeTipoCreditoEnumConverter;
import br.com.ralronex.tributos.dto.ClassificacaoTributo;
import br.com.ralronex.tributos.dto.UpdateTributoDTO;
import br.com.ralronex.tributos.enums.SfingeTipoCredito;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.ehcache.sizeof.annotations.IgnoreSizeOf;
import org.hibernate.validator.constraints.Length;

@Data
@EqualsAndHashCode(of = "id")
@ToString(of = {"id", "entidade", "exercicio", "tributo"})
@Entity
@Table(name = "tribreceita")
public class Tributo implements EloEntity<Long>, Serializable {

    // Equality and hash use only this id, so two unsaved instances whose id is still null compare
    // equal.
    @Id
    @EloSequence(sequenceName = "seq_receita")
    private Long id;

    @NotNull
    private Long entidade;

    @NotNull
    private Long exercicio;

    // Mapped to column receita; it must hold a non-blank code of at most 5 characters.
    @Column(name = "receita")
    @Length(max = 5)
    @NotBlank
    private String tributo;

    // Required reference to the type row through column tiporeceita; @IgnoreSizeOf leaves it out
    // of Ehcache size calculations.
    @ManyToOne
    @JoinColumn(name = "tiporeceita")
    @NotNull
    @IgnoreSizeOf
    private TipoTributo tipoTributo;

    @Convert(converter = SfingeTipoCreditoEnumConverter.class)
    private SfingeTipoCredito sfingeTipoCredito;

    @NotBlank
    @Length(max = 100)
    private String descricao;

    @Length(max = 50)
    private String apelido;

    private ClassificacaoTributo classificacao;

    // Wrapper Booleans, so each flag may also be null, meaning not set.
    private Boolean incideJuros;

    private Boolean incideMulta;

    private Boolean incideCorrecao;

    private TipoInscrito inscrito;

    // Stored as text through BooleanToStringConverter, not as a boolean column.
    @Convert(converter = BooleanToStringConverter.class)
    private Boolean ativa;

    public static Tributo from(UpdateTributoDTO updateTributoDTO) {
        // Copies every field one to one, id included, with no defaults and no validation at this
        // point; null DTO fields stay null, and the constraints are only checked later, when
        // validation runs.
        Tributo entity = new Tributo();
        entity.setId(updateTributoDTO.getId());
        entity.setEntidade(updateTributoDTO.getEntidade());
        entity.setExercicio(updateTributoDTO.getExercicio());
        entity.setTributo(updateTributoDTO.getTributo());
        entity.setTipoTributo(updateTributoDTO.getTipoTributo());
        entity.setSfingeTipoCredito(updateTributoDTO.getSfingeTipoCredito());
        entity.setDescricao(updateTributoDTO.getDescricao());
        entity.setApelido(updateTributoDTO.getApelido());
        entity.setClassificacao(updateTributoDTO.getClassificacao());
        entity.setIncideJuros(updateTributoDTO.getIncideJuros());
        entity.setIncideMulta(updateTributoDTO.getIncideMulta());
        entity.setIncideCorrecao(updateTributoDTO.getIncideCorrecao());
        entity.setInscrito(updateTributoDTO.getInscrito());
        entity.setAtiva(updateTributoDTO.getAtiva());
        return entity;
    }

}
