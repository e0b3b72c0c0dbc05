/*
 * Carries a set of protest ids, so duplicates collapse.
 */
package br.com.ralronex.tributos.dto;

import java.util.Set;

import lombok.Data;

@Data
public class GerarProtestoRemessaDTO {

	private Set<Long> idsProtesto;

}
