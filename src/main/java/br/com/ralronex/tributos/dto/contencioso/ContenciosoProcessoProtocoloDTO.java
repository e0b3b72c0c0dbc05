/*
 * Holds a protocolo as year plus number, buildable empty or with both fields.
 */
package br.com.ralronex.tributos.dto.contencioso;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ContenciosoProcessoProtocoloDTO {

    private Long ano;

    private Long numero;

}
