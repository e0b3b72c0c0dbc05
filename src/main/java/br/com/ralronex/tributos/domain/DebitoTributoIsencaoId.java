/*
 * Composite key for an exemption record on a tax debit, embedded into an owning entity and made of
 * eight required parts: entity, fiscal year, registration type, general registration, debt,
 * sub-debt, tax and exemption. Lombok generates equals and hashCode over every field, so two keys
 * match only when all eight values match. The key is Serializable, which JPA requires of composite
 * identifiers.
 */
package br.com.ralronex.tributos.domain;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Builder
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@ToString
@EqualsAndHashCode
@Embeddable
public class DebitoTributoIsencaoId implements Serializable {

    @NotNull(message = "Entidade é obrigatório na Débito Tríbuto")
    private Long entidade;

    @NotNull(message = "Exercício vigente é obrigatório na Débito Tríbuto")
    private Long exercicio;

    @NotNull(message = "Tipo Cadastro é obrigatório para a Débito Tríbuto")
    private Long tipoCadastro;

    @NotNull(message = "Cadastro Geral é obrigatório para a Débito Tríbuto")
    private Long cadastroGeral;

    /**
     * Stored in column guiarecolhimento instead of the default derived from the field name, so
     * queries on that column must use that name.
     */
    @NotNull(message = "Dívida é obrigatório para a Débito Tríbuto")
    @Column(name = "guiarecolhimento")
    private Long divida;

    @NotNull(message = "Subdivida é obrigatório para a Débito Tríbuto")
    private Long subDivida;

    /**
     * The only non-numeric part of the key, stored in column receita.
     */
    @NotNull(message = "Tributo é obrigatório para a Débito Tríbuto")
    @Column(name = "receita")
    private String tributo;

    @NotNull(message = "Isencao é obrigatória para Débito Tributo Isencao")
    private Long isencao;

}
