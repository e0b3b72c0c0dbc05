/*
 * Serializable flag telling whether a registration has overdue debt, set once through the
 * Lombok-generated constructor.
 */
package br.com.ralronex.tributos.dto;

import java.io.Serializable;

import lombok.Data;

@Data
public class CadastroPossuiDebitoVencidoDTO implements Serializable {
	
	private final Boolean possuiDebitoVencido;

}
