/*
 * Request holder whose four id fields carry @NotNull, so Bean Validation rejects a null in any of
 * them with its own message.
 */
package br.com.ralronex.tributos.calculo.dto;

import javax.validation.constraints.NotNull;

import lombok.Data;

import org.hibernate.validator.constraints.Length;

@Data
public class GerarDebitoDividaDTO {

    @NotNull(message = "idKeyDivida é obrigatório")
    private Long idKeyDivida;

    @NotNull(message = "exercicio é obrigatório")
    private Long exercicio;

    @NotNull(message = "entidade é obrigatório")
    private Long entidade;

    @NotNull(message = "idCadastro é obrigatório")
    private Long idCadastro;

    /**
     * There is no constraint here, so a null diasVencimento passes validation.
     */
    private Long diasVencimento;

    @Length(max = 2000, message = "Tamanho máximo da observação é 2000 caracteres")
    private String observacao;
}
