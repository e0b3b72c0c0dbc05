/*
 * Pairs an item type with a FieldItem; Lombok's all-arguments constructor takes tipo and then
 * item, in declaration order.
 */
package br.com.ralronex.tributos.dto.debitoautomatico;

import br.com.ralronex.tributos.enums.ArquivoDebitoAutomaticoItemTipo;
import br.com.ralronex.tributos.util.FieldItem;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ArquivoDebitoAutomaticoItemDTO {

    private ArquivoDebitoAutomaticoItemTipo tipo;
    private FieldItem item;
}
