/*
 * Carries a user profile's key and name.
 */
package br.com.ralronex.console.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Equality and hashing use chave only and ignore nome.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(of = "chave")
public class PerfilUsuario {

    private String chave;
    private String nome;
}
