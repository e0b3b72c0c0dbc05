/*
 * Maps rows of tribibgeprotestoabrangente, each pairing an "abrangente" IBGE code and municipality
 * description with a "principal" code and description. Only id is used for equality and toString.
 */
package br.com.ralronex.tributos.domain.protesto;

import br.com.ralronex.core.domain.support.EloEntity;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "tribibgeprotestoabrangente")
@Getter
@Setter
@ToString(of = "id")
@EqualsAndHashCode(of = "id")
public class IbgeProtestoAbrangente implements EloEntity<Long> {
    @Id
    private Long id;

    /**
     * The codes are plain Long columns, not associations, so they are matched by value without a
     * join.
     */
    private Long codIbgeComarcaAbrangente;

    private String descricaoMunicipioAbrangente;

    private Long codIbgeComarcaPrincipal;

    private String descricaoMunicipioPrincipal;
}
