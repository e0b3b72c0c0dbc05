/*
 * Lombok bean pairing a mass-edit field with its value, held both as raw text and as
 * ValorEdicaoMassa.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.dto.edicaomassa.ValorEdicaoMassa;

import lombok.Data;

@Data
public class CamposEdicaoMassa {
    private CampoEdicaoEmMassaDTO campo;
    private String valor;
    private ValorEdicaoMassa valorEdicaoMassa;
}
