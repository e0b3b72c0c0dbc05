/*
 * Wraps a mobiliario service link for the integration payload. It nests the full service through
 * ServicoElogeoDTO.from and turns the link's two Boolean flags into "S" or "N" strings.
 */
package br.com.ralronex.tributos.dto.integracaoelogeo;

import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliarioServico;

import java.util.Optional;

import lombok.Data;

@Data
public class ServicoMobiliarioElogeoDTO {

	private Long id;
	
	private ServicoElogeoDTO servico;
	
	private String principal;
	
	private String gerarLancamento;
	
	public static ServicoMobiliarioElogeoDTO from(CadastroMobiliarioServico servico) {
		ServicoMobiliarioElogeoDTO servicoMobiliarioElogeoDTO = new ServicoMobiliarioElogeoDTO();
		servicoMobiliarioElogeoDTO.setId(servico.getId());
		servicoMobiliarioElogeoDTO.setServico(ServicoElogeoDTO.from(servico.getServico()));
		// A null flag leaves principal null instead of "N", so consumers must treat absence apart
		// from false; the same holds for gerarLancamento below.
		Optional.ofNullable(servico.getPrincipal()).ifPresent(princ -> {
			if (princ == Boolean.TRUE) {
				servicoMobiliarioElogeoDTO.setPrincipal("S");
			} else {
				servicoMobiliarioElogeoDTO.setPrincipal("N");
			}
		});
		Optional.ofNullable(servico.getGerarLancamento()).ifPresent(gerarLanc -> {
			if(gerarLanc == Boolean.TRUE) {
				servicoMobiliarioElogeoDTO.setGerarLancamento("S");
			} else {
				servicoMobiliarioElogeoDTO.setGerarLancamento("N");
			}
		});
		return servicoMobiliarioElogeoDTO;
	}
}
