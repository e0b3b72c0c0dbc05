package br.com.ralronex.tributos.dto;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Identification of an entity (the municipality) as shown to the screens and sent to partners: id, name, CNPJ
 * and the state it is in.
 */
@Data
@NoArgsConstructor
public class EntidadeDTO {

    private Long id;

    private String nome;

    private String cnpj;

    private String unidadeFederacao;

}
