/*
 * Bundles a mobiliário registration with its atividade, CNAE and serviço for calculation,
 * extending CadastroCalculoDTO with a Long type argument.
 */
package br.com.ralronex.tributos.calculo.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class CadastroMobiliarioCalculoDTO extends CadastroCalculoDTO<Long> {
	private MobiliarioDTO cadastro;
	private MobiliarioAtividadeDTO atividade;
	private MobiliarioCnaeDTO cnae;
	private MobiliarioServicoDTO servico;
}
