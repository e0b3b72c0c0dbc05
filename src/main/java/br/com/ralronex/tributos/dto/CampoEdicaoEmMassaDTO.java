/*
 * Maps dynamic form fields (Campo) to a DTO for bulk editing and back. A DTO can also be built
 * from a name, label, origin and type alone, for fields that have no Campo behind them.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.camposdinamicos.Alternativa;
import br.com.ralronex.tributos.domain.camposdinamicos.Campo;
import br.com.ralronex.tributos.domain.camposdinamicos.TipoCampo;
import br.com.ralronex.tributos.enums.OrigemCampo;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class CampoEdicaoEmMassaDTO {

	private Long id;

	private Long ordem;

	private String identificador;

	private String descricao;

	private Long codigo;

	private TipoCampo tipo;

	private List<Alternativa> alternativas = new ArrayList<>();

	private OrigemCampo origemCampo;

	/**
	 * Copies every Campo field it reads, but leaves origemCampo null.
	 */
	public static CampoEdicaoEmMassaDTO campoEdicaoEmMassaDTO(Campo campo) {
		CampoEdicaoEmMassaDTO dto = new CampoEdicaoEmMassaDTO();
		dto.setId(campo.getId());
		dto.setOrdem(campo.getOrdem());
		dto.setIdentificador(campo.getIdentificador());
		dto.setDescricao(campo.getDescricao());
		dto.setCodigo(campo.getCodigo());
		dto.setTipo(campo.getTipo());
		dto.setAlternativas(campo.getAlternativas());
		return dto;
	}

	/**
	 * id, ordem and codigo stay null here, and alternativas keeps its empty list.
	 */
	public static CampoEdicaoEmMassaDTO campoEdicaoEmMassaDTO(String name, String label, OrigemCampo origin,
			TipoCampo tipo) {

		CampoEdicaoEmMassaDTO dto = new CampoEdicaoEmMassaDTO();
		dto.setIdentificador(name);
		dto.setDescricao(label);
		dto.setOrigemCampo(origin);
		dto.setTipo(tipo);

		return dto;
	}

	/**
	 * origemCampo has no counterpart set on the entity, so it is dropped in this direction.
	 */
	public static Campo toEntity(CampoEdicaoEmMassaDTO campo) {
		Campo campoEntity = new Campo();
		campoEntity.setId(campo.getId());
		campoEntity.setOrdem(campo.getOrdem());
		campoEntity.setIdentificador(campo.getIdentificador());
		campoEntity.setDescricao(campo.getDescricao());
		campoEntity.setCodigo(campo.getCodigo());
		campoEntity.setTipo(campo.getTipo());
		campoEntity.setAlternativas(campo.getAlternativas());
		return campoEntity;
	}

}
