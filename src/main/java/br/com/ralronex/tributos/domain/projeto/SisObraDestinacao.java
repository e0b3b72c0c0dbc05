/*
 * JPA lookup entity for the sisobradestinacao table, keyed by the destinacao column. The
 * snake_case descricao code is translated into a readable label. Equality, hashing and toString
 * depend only on the id.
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
@Table(name = "sisobradestinacao")
@Getter
@Setter
@ToString(of = "id")
@EqualsAndHashCode(of = "id")
@NoArgsConstructor
public class SisObraDestinacao implements EloEntity<Long> {

    @Id
    @Column(name = "destinacao")
    private Long id;

    private String descricao;

    /**
     * For example, "galpao_industrial" yields "Galpão Indústrial". Any code other than the six
     * listed returns "Conjunto Habitacional Popular", and a null code throws NullPointerException
     * from the switch.
     */
    public String getNome() {
        switch (descricao) {
            case "residencial_unifamiliar":
                return "Residencial Unifamiliar";
            case "residencial_multifamiliar":
                return "Residencial Multifamiliar";
            case "comercial_salas_lojas":
                return "Comercial/Salas/Lojas";
            case "edificio_garagens":
                return "Edifício/Garagens";
            case "galpao_industrial":
                return "Galpão Indústrial";
            case "casa_popular":
                return "Casa Popular";
            default:
                return "Conjunto Habitacional Popular";
        }
    }
}
