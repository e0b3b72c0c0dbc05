/*
 * Holds one pessoa entry together with its list of debitos, with Lombok-generated accessors.
 */
package br.com.ralronex.tributos.dto.parcelamento;

import java.util.List;

import lombok.Data;

@Data
public class SimularQuitarContratoDTO {

    private ParcelamentoPassivelQuitacaoPessoaDTO pessoa;

    private List<ParcelamentoPassivelQuitacaoDebitoDTO> debitos;
}
