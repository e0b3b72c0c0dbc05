/*
 * JPA lookup entity for the sisobracategoria table, keyed by the categoria column. Its stored
 * descricao code is turned into a display label in code. Equality, hashing and toString use only
 * the id.
 */
package br.com.ralronex.tributos.domain.projeto;

import br.com.ralronex.core.domain.support.EloEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "sisobracategoria")
@Getter
@Setter
@ToString(of = "id")
@EqualsAndHashCode(of = "id")
@NoArgsConstructor
public class SisObraCategoria implements EloEntity<Long> {

    @Id
    @Column(name = "categoria")
    private Long id;

    private String descricao;

    /**
     * Maps the stored code to a label, and any code not listed falls through to "Existente". A
     * null descricao makes the String switch throw NullPointerException.
     */
    public String getNome() {
        switch (descricao) {
            case "obra_nova":
                return "Obra nova";
            case "acrescimo":
                return "Acréscimo";
            case "reforma":
                return "Reforma";
            case "demolicao":
                return "Demolição";
            default:
                return "Existente";
        }
    }
}
