/*
 * Converts four different answer sources into one flat DTO with id, codigo, descricao and campo.
 * Each static factory builds a new instance, copies what its source offers and then converts the
 * source's field through ModeloCampoElogeoDTO.from. The sources disagree on where codigo comes
 * from, so the same answer can carry a different codigo depending on which overload built it.
 */
package br.com.ralronex.tributos.dto.integracaoelogeo;

import br.com.ralronex.tributos.domain.ModeloResposta;
import br.com.ralronex.tributos.domain.camposdinamicos.Alternativa;
import br.com.ralronex.tributos.domain.camposdinamicos.Resposta;
import br.com.ralronex.tributos.dto.camposdinamicos.RespostaElogeoDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.ObjectUtils;

@NoArgsConstructor
@Data
public class ModeloRespostaElogeoDTO {
	@Schema(description = "Campo obrigat\u00f3rio caso seja clientes On-Premise")
	private Long id;
	private Long codigo;
	private String descricao;
	private ModeloCampoElogeoDTO campo;

	public static ModeloRespostaElogeoDTO from(ModeloResposta entity) {
		ModeloRespostaElogeoDTO modeloRespostaElogeoDTO = new ModeloRespostaElogeoDTO();
		modeloRespostaElogeoDTO.setId(entity.getId());
		// Here codigo comes from the template's getModeloResposta value, not from its id.
		modeloRespostaElogeoDTO.setCodigo(entity.getModeloResposta());
		modeloRespostaElogeoDTO.setDescricao(entity.getDescricao());
		modeloRespostaElogeoDTO.setCampo(ModeloCampoElogeoDTO.from(entity.getModeloCampo()));
		return modeloRespostaElogeoDTO;
	}

	public static ModeloRespostaElogeoDTO from(Alternativa entity) {
		ModeloRespostaElogeoDTO modeloRespostaElogeoDTO = new ModeloRespostaElogeoDTO();
		modeloRespostaElogeoDTO.setId(entity.getId());
		modeloRespostaElogeoDTO.setCodigo(entity.getCodigo());
		modeloRespostaElogeoDTO.setDescricao(entity.getDescricao());
		modeloRespostaElogeoDTO.setCampo(ModeloCampoElogeoDTO.from(entity.getCampo()));
		return modeloRespostaElogeoDTO;
	}

	/**
	 * With an alternative, codigo takes the alternative's id and descricao its text. Without one,
	 * descricao holds the typed valor and codigo stays null. For a plain object, isNotEmpty is
	 * simply a non-null check.
	 */
	public static ModeloRespostaElogeoDTO from(Resposta resposta) {
		ModeloRespostaElogeoDTO modeloRespostaElogeoDTO = new ModeloRespostaElogeoDTO();
		Alternativa alternativa = resposta.getAlternativa();
		if (ObjectUtils.isNotEmpty(alternativa)) {
			modeloRespostaElogeoDTO.setId(resposta.getId());
			modeloRespostaElogeoDTO.setCodigo(alternativa.getId());
			modeloRespostaElogeoDTO.setDescricao(alternativa.getDescricao());
		} else {
			modeloRespostaElogeoDTO.setId(resposta.getId());
			modeloRespostaElogeoDTO.setDescricao(resposta.getValor());
		}
		modeloRespostaElogeoDTO.setCampo(ModeloCampoElogeoDTO.from(resposta.getCampo()));
		return modeloRespostaElogeoDTO;
	}

	/**
	 * Every value is read through dto.getResposta(), so that inner answer must be present. Unlike
	 * the Resposta overload, an answer without an alternative leaves both codigo and descricao
	 * null and does not fall back to valor.
	 */
	public static ModeloRespostaElogeoDTO from(RespostaElogeoDTO dto) {
		ModeloRespostaElogeoDTO modeloRespostaElogeoDTO = new ModeloRespostaElogeoDTO();
		modeloRespostaElogeoDTO.setId(dto.getResposta().getId());
		Alternativa alternativa = dto.getResposta().getAlternativa();
		if (ObjectUtils.isNotEmpty(alternativa)) {
			modeloRespostaElogeoDTO.setCodigo(alternativa.getCodigo());
			modeloRespostaElogeoDTO.setDescricao(alternativa.getDescricao());
		}
		modeloRespostaElogeoDTO.setCampo(ModeloCampoElogeoDTO.from(dto.getResposta().getCampo()));
		return modeloRespostaElogeoDTO;
	}
}
