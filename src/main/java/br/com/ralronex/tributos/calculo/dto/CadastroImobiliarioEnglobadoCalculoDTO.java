/*
 * Pairs an origin imobiliario id with its englobado id.
 */
package br.com.ralronex.tributos.calculo.dto;

import lombok.Data;

@Data
public class CadastroImobiliarioEnglobadoCalculoDTO {
    Long idImobiliarioOrigem;
    Long idImobiliarioEnglobado;
}
