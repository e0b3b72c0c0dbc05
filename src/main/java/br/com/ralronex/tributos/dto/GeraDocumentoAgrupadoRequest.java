/*
 * Carries the protest ids to group and a reference due date; the id list starts empty, not null,
 * until a setter replaces it.
 */
package br.com.ralronex.tributos.dto;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class GeraDocumentoAgrupadoRequest {

	private List<Long> idsProtesto = new ArrayList<>();

	private LocalDate dataVencimentoReferencia;

}
