/*
 * JPA entity for a licence record in table REGISTRO, holding module, holder name, entity, code,
 * password, validity, entity count and a stored hash. getCalculatedHash rebuilds a pipe-joined
 * text from the fields so it can be set against hash.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.hibernate.validator.constraints.Length;

/**
 * Product registration (licence) of an entity for a module, as checked by ValidaRegistroService.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "REGISTRO")
public class Registro implements EloEntity<Long>, Serializable {

    /**
     * The key comes from sequence S_REGISTRO_ID and is stored in column idkey. Equality is by this
     * key only.
     */
    @Id
    @EloSequence(sequenceName = "S_REGISTRO_ID")
    @Column(name = "idkey")
    private Long id;

    /**
     * Plain numeric entity code, not a relation.
     */
    private Long entidade;

    @Length(max = 2)
    private String modulo;

    @Length(max = 100)
    private String nome;

    @Length(max = 100)
    private String codigo;

    @Length(max = 250)
    private String senha;

    /**
     * Stored hash text of up to 500 characters, kept apart from the fields it is built from.
     */
    @Length(max = 500)
    private String hash;

    private LocalDate validade;

    private LocalDate dataLiberacao;

    /**
     * One-character situation code, not part of the hash text.
     */
    @Length(max = 1)
    private String situacao;

    /**
     * Entity count, one of the values joined into the hash text.
     */
    private Long qtdEntidades;

    /**
     * The text the stored hash is made from: every licence field but the hash itself, in a fixed order.
     */
    @JsonIgnore
    public String getCalculatedHash() {
        // String.valueOf writes a null field as the text null, so every slot keeps its place, and
        // validade appears as yyyy-MM-dd. For example, modulo TR, nome X, entidade 1, codigo C,
        // senha S, with validade and qtdEntidades null, gives TR|X|1|C|S|null|null. id,
        // dataLiberacao and situacao are left out, so changing them leaves the text unchanged.
        return String.join("|",
                String.valueOf(modulo),
                String.valueOf(nome),
                String.valueOf(entidade),
                String.valueOf(codigo),
                String.valueOf(senha),
                String.valueOf(validade),
                String.valueOf(qtdEntidades));
    }
}
