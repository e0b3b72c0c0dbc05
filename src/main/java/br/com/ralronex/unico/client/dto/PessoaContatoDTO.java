/*
 * Wraps a ContatoDTO with an id and a boxed principal flag, which may be null.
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
public class PessoaContatoDTO {

    private Long id;

    private ContatoDTO contato;

    private Boolean principal;
}
