/*
 * Builds the transfer payload for an ITBI record, cutting the user name to fifteen characters and
 * storing it with the record id.
 */
package br.com.ralronex.tributos.ws.rest.dto;

import lombok.Data;

@Data
public class TransferenciaItbiDTO {

	private static final Integer LIMITE_USUARIO_AISE = 15;

	private Long idSequencia;
	private String usuario;
	private String obsCancelamento;
	private Long motivoDesconto;

	public static TransferenciaItbiDTO from(Long idItbi, String usuario) {
		return setItens(idItbi, usuario);
	}

	public static TransferenciaItbiDTO from(Long idItbi, String usuario, String obsCancelamento, Long motivoDesconto) {
		TransferenciaItbiDTO transferencia = setItens(idItbi, usuario);
		transferencia.setMotivoDesconto(motivoDesconto);
		transferencia.setObsCancelamento(obsCancelamento);
		return transferencia;
	}

	/**
	 * Both factories use this method. usuario must be non-null: a 20-character name keeps only its
	 * first 15 characters, and shorter names pass unchanged. The ITBI id goes into idSequencia.
	 */
	private static TransferenciaItbiDTO setItens(Long idItbi, String usuario) {
		String name = usuario;
		if (name.length() > LIMITE_USUARIO_AISE)
			name = name.substring(0, LIMITE_USUARIO_AISE);

		TransferenciaItbiDTO transferencia = new TransferenciaItbiDTO();
		transferencia.setIdSequencia(idItbi);
		transferencia.setUsuario(name);
		return transferencia;
	}
}
