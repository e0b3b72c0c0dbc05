/*
 * Holds a debit transfer request whose fields are checked by Bean Validation, with each failure
 * reporting its own Portuguese message.
 */
package br.com.ralronex.tributos.dto.transferenciadebito;

import java.util.List;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import lombok.Data;

@Data
public class TranferirDebitoDTO {

    @NotNull(message = "Deve ser informado o cadastro de destino")
    private Long idCadastroDestino;

    @NotBlank(message = "Deve ser informado a observação")
    private String observacao;

    @Size(max = 1000, message = "O fundamento legal deve ter no máximo 1000 caracteres")
    private String fundamentoLegal;

    @NotNull(message = "Deve ser informado o motivo")
    private Long idMotivoCancelamento;

    /**
     * Rejects both null and an empty list.
     */
    @NotEmpty(message = "Deve ser informado ao menos uma parcela")
    private List<Long> idsDebitosParcelas;

}
