package br.com.ralronex.tributos.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Carries only a debt id.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class IdDebitoDTO {

    private Long idDebito;

}
