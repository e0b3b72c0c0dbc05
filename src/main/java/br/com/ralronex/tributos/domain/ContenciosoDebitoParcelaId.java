/*
 * Embeddable composite key for one installment of a debt under a contentious case, running from
 * entity, year and registration down to debt, sub-debt and installment. Lombok's @Data generates
 * equals and hashCode over all eight fields, and JPA relies on them for key identity.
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
public class ContenciosoDebitoParcelaId implements Serializable {

    @Column(name = "idContencioso")
    private Long id;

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

    /**
     * Called divida in Java but stored in the guiaRecolhimento column, matching its caption.
     */
    @NotNull
    @Caption("Guia Recolhimento")
    @Column(name = "guiaRecolhimento")
    private Long divida;

    @NotNull
    @Caption("Subdívida")
    private Long subDivida;

    @NotNull
    @Caption("Parcela")
    private Long parcela;

}
