/*
 * Carries two strings, valorPerc and modalidade, set through the builder or the setters. With
 * NON_NULL, Jackson omits any null field from the JSON.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bradesco;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.FieldDefaults;

@Data
@FieldDefaults(level = AccessLevel.PRIVATE)
@AllArgsConstructor
@NoArgsConstructor
@Builder
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AcrescimoAbatimentoQrCodeBradescoDTO {
    String valorPerc;
    String modalidade;
}
