/*
 * Composite key of DividaUsuario made of entidade, exercicio, the divida number stored in column
 * guiarecolhimento, and usuario, with equality and hash built from all four parts.
 */
package br.com.ralronex.tributos.domain;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Embeddable
@Getter
@Setter
@ToString
@EqualsAndHashCode(of = {"entidade", "exercicio", "divida", "usuario"})
@NoArgsConstructor
public class DividaUsuarioId implements Serializable {

    private Long entidade;

    private Long exercicio;

    @Column(name = "guiarecolhimento")
    private Long divida;

    private String usuario;

    // Fills all four key parts in one call and stores each argument as given, with no null check.
    public static final DividaUsuarioId of (Long entidade, Long exercicio, Long divida, String usuario) {
        DividaUsuarioId dividaUsuarioId = new DividaUsuarioId();
        dividaUsuarioId.setEntidade(entidade);
        dividaUsuarioId.setExercicio(exercicio);
        dividaUsuarioId.setDivida(divida);
        dividaUsuarioId.setUsuario(usuario);
        return dividaUsuarioId;
    }

}
