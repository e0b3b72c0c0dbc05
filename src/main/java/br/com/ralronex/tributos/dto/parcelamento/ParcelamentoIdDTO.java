/*
 * Mutable Lombok holder for one instalment-plan id, with equality and toString over that field.
 */
package br.com.ralronex.tributos.dto.parcelamento;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class ParcelamentoIdDTO {

    private Long idParcelamento;

}
