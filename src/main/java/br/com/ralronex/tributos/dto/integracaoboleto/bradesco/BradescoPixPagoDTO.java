/*
 * Holds one paid Pix entry as five raw strings, with the amount and time kept as unparsed text.
 * Lombok generates accessors, a builder and both constructors.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bradesco;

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
public class BradescoPixPagoDTO {
    String endToEndId;
    String txid;
    String valor;
    String horario;
    String infoPagador;
}
