/*
 * Carries a contact's name, four phone numbers, email and home page as plain strings; Lombok
 * generates accessors, equality, a builder and both constructors.
 */
package br.com.ralronex.unico.client.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ContatoDTO {

    private String nome;

    private String telefoneResidencial;

    private String telefoneComercial;

    private String telefoneFax;

    private String telefoneCelular;

    private String email;

    private String homePage;
}
