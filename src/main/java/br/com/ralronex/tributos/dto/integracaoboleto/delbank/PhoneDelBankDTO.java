/*
 * Holds a phone prefix and number as text, so leading zeros are kept; Lombok supplies a builder
 * and constructors.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.delbank;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PhoneDelBankDTO {
    private String prefix;
    private String number;
}
