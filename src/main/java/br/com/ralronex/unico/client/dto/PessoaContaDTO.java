/*
 * Lombok bean of one bank account, filled from JSON by Jackson, which skips any field the class
 * has no property for.
 */
package br.com.ralronex.unico.client.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A bank account of a person in the Único registry.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class PessoaContaDTO {

    private Long id;

    private AgenciaDTO agencia;

    private String conta;

    private String tipoConta;

    private String operacao;

    /**
     * A java.time value, so the Jackson mapper that reads it needs java.time support registered.
     */
    private LocalDate dataAbertura;

    /**
     * Boxed, so an absent value stays null rather than false.
     */
    private Boolean principal;
}
