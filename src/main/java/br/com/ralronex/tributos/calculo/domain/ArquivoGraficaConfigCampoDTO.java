/*
 * Transfer form of an ArquivoGraficaConfigCampo that nests the field description as a
 * CampoDetalheDTO instead of flat tabela, campo, tipo and dynamic id values. toEntity flattens
 * that detail, and from rebuilds the DTO around a detail the caller has already resolved.
 */
package br.com.ralronex.tributos.calculo.domain;

import br.com.ralronex.tributos.calculo.dto.CampoDetalheDTO;

import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ArquivoGraficaConfigCampoDTO {

	private Long id;

	@NotNull
	private Long ordem;

	@NotNull
	private CampoDetalheDTO campo;

	@NotNull
	private Long tamanho;

	private ArquivoGraficaConfigImpressaoResposta tipoImpressaoResposta;

	/**
	 * Requires campo to be non-null, because its tabela, nome, tipo and idCampoDinamico are read
	 * directly; the parent configuration is not set here.
	 */
	public ArquivoGraficaConfigCampo toEntity() {
		ArquivoGraficaConfigCampo entity = new ArquivoGraficaConfigCampo();
		entity.setId(this.getId());
		entity.setOrdem(this.getOrdem());
		entity.setTamanho(this.getTamanho());
		entity.setTipoImpressaoResposta(this.getTipoImpressaoResposta());
		entity.setTabela(this.getCampo().getTabela());
		entity.setCampo(this.getCampo().getNome());
		entity.setTipocampo(this.getCampo().getTipo());
		entity.setIdCampoDinamico(this.getCampo().getIdCampoDinamico());
		return entity;
	}

	/**
	 * The detail is stored as given and is null when the caller found no matching available field.
	 */
	public static ArquivoGraficaConfigCampoDTO from(ArquivoGraficaConfigCampo entity, CampoDetalheDTO campoDetalheDTO) {
		ArquivoGraficaConfigCampoDTO dto = new ArquivoGraficaConfigCampoDTO();
		dto.setId(entity.getId());
		dto.setOrdem(entity.getOrdem());
		dto.setTamanho(entity.getTamanho());
		dto.setTipoImpressaoResposta(entity.getTipoImpressaoResposta());
		dto.setCampo(campoDetalheDTO);
		return dto;
	}
}
