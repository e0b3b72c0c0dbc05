/*
 * Composite key of the notice–debt link: the notice id (filled through @MapsId) plus the six
 * debt-identifying columns.
 */
package br.com.ralronex.tributos.domain.autoinfracao;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
@Embeddable
public class AutoInfracaoDebitoId implements Serializable {

    @Column(name = "idautoinfracaofiscal")
    private Long autoInfracao;

    private Long entidade;

    private Long exercicio;

    private Long tipoCadastro;

    private Long cadastroGeral;

    /**
     * The field is named divida but is stored in guiarecolhimento, matching the debt join formula.
     */
    @Column(name = "guiarecolhimento")
    private Long divida;

    private Long subDivida;

}
