/*
 * Holds idsProtesto as a Set, so repeated ids collapse into one.
 */
package br.com.ralronex.tributos.dto;

import java.util.Set;

import lombok.Data;

@Data
public class EnvioProtestoRemessaDTO {
	private Set<Long> idsProtesto;
}
