/*
 * Composite key shared by ContenciosoDebito and its Debito association; Lombok's Data supplies the
 * field-wise equals and hashCode an embedded JPA id relies on. Every field except idContencioso
 * carries NotNull, and divida is stored in column guiaRecolhimento.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.metamodel.annotation.Caption;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
@Embeddable
public class ContenciosoDebitoID implements Serializable {

    private Long idContencioso;

    @NotNull
    @Caption("Entidade")
    private Long entidade;

    @NotNull
    @Caption("Exercício")
    private Long exercicio;

    @NotNull
    @Caption("Tipo Cadastro")
    private TipoCadastro tipoCadastro;

    @NotNull
    @Caption("Cadastro Geral")
    private Long cadastroGeral;

    @NotNull
    @Caption("Dívida")
    @Column(name = "guiaRecolhimento")
    private Long divida;

    @NotNull
    @Caption("Subdívida")
    private Long subDivida;
}
