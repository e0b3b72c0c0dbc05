/*
 * JPA lookup entity for the sisobratipoobra table, keyed by the tipoobra column. The descricao
 * code is turned into a display label. Equality, hashing and toString consider only the id.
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
@Table(name = "sisobratipoobra")
@Getter
@Setter
@ToString(of = "id")
@EqualsAndHashCode(of = "id")
@NoArgsConstructor
public class SisObraTipoObra implements EloEntity<Long> {

    @Id
    @Column(name = "tipoobra")
    private Long id;

    private String descricao;

    /**
     * "alvenaria" and "madeira" get their own labels, and every other non-null code returns
     * "Mista". A null descricao throws NullPointerException in the String switch.
     */
    public String getNome() {
        switch (descricao) {
            case "alvenaria":
                return "Alvenaria";
            case "madeira":
                return "Madeira";
            default:
                return "Mista";
        }
    }
}
