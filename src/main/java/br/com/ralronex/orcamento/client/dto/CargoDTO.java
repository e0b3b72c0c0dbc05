package br.com.ralronex.orcamento.client.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A position (cargo) of a signer in the orçamento module.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class CargoDTO {

    private Long id;

    private String codigo;

    private String descricao;
}
