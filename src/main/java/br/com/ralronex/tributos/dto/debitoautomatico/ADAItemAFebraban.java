/*
 * Fills columns 99 to 150 with one reserved field, so this record also ends at position 150.
 */
package br.com.ralronex.tributos.dto.debitoautomatico;

import br.com.ralronex.tributos.annotation.FieldConfig;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ADAItemAFebraban extends ADAItemA {
    @FieldConfig(min = 99, max = 150)
    private String reservado;
}
