/*
 * Holds one history entry for a status-change send: id, sequence, send status, user, date and
 * return message, plus the returned XML and an internal error that Jackson leaves out of JSON. The
 * static factory builds a new instance and copies values from the domain entity's getters into it.
 */
package br.com.ralronex.tributos.dto.sisobra;

import br.com.ralronex.tributos.domain.sisobra.SisObraAlteraSituacaoHistorico;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.time.LocalDate;

import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Data
@Getter
@NoArgsConstructor
public class SisObraAlteraSituacaoHistoricoDTO {

	private Long id;

	private Long sequencia;

	private String statusEnvio;

	private String usuarioEnvio;

	private LocalDate dataEnvio;

	private String mensagemRetorno;

	@JsonIgnore
	private byte[] xmlRetorno;

	@JsonIgnore
	private String erroInterno;

	/**
	 * A null argument throws NullPointerException at the first getter call, and no instance is
	 * returned.
	 */
	public static SisObraAlteraSituacaoHistoricoDTO from(SisObraAlteraSituacaoHistorico sisObraAlteraSituacaoHistorico) {
		SisObraAlteraSituacaoHistoricoDTO sisObraAlteraSituacaoHistoricoDTO = new SisObraAlteraSituacaoHistoricoDTO();

		// mensagemRetorno is not copied here, so it stays null in the result unless a caller sets
		// it later.
		sisObraAlteraSituacaoHistoricoDTO.setId(sisObraAlteraSituacaoHistorico.getId());
		sisObraAlteraSituacaoHistoricoDTO.setSequencia(sisObraAlteraSituacaoHistorico.getSequencia());
		sisObraAlteraSituacaoHistoricoDTO.setStatusEnvio(sisObraAlteraSituacaoHistorico.getStatusEnvio());
		sisObraAlteraSituacaoHistoricoDTO.setUsuarioEnvio(sisObraAlteraSituacaoHistorico.getUsuarioEnvio());
		sisObraAlteraSituacaoHistoricoDTO.setDataEnvio(sisObraAlteraSituacaoHistorico.getDataEnvio());
		sisObraAlteraSituacaoHistoricoDTO.setXmlRetorno(sisObraAlteraSituacaoHistorico.getXmlRetorno());
		sisObraAlteraSituacaoHistoricoDTO.setErroInterno(sisObraAlteraSituacaoHistorico.getErroInterno());

		return sisObraAlteraSituacaoHistoricoDTO;
	}
}
