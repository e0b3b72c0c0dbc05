package br.com.ralronex.tributos.dto;

import javax.validation.constraints.NotBlank;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.validator.constraints.Length;

@Getter
@Setter
public class EstornoAjuizamentoDTO {

    /**
     * NotBlank rejects null, empty and whitespace-only text; Length caps it at 1500 characters.
     */
    @NotBlank(message = "A observação é obrigatória")
    @Length(max = 1500, message = "Tamanho máximo da observação é de 1500 caracteres")
    private String observacao;
}
