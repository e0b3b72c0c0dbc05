package br.com.ralronex.tributos.dto.integracaoboleto.delbank;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The discount of a Delbank boleto: its type (Fixed, Percentage or ISENTO) and the dated items.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DiscountDelBankDTO {

    private String type;

    private List<DiscountItemDelBankDTO> items;

}
