/*
 * Pairs an id and description with a nested CidadeDTO; the Lombok-generated equals also compares
 * that nested city.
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
public class LogradouroDTO {

    private Long id;

    private String descricao;

    private CidadeDTO cidade;
}
