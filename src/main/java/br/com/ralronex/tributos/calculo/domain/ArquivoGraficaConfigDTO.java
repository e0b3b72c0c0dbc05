/*
 * Transfer form of ArquivoGraficaConfig. toEntity builds a new entity and converts each campo,
 * while from resolves each stored campo against a list of available field descriptions.
 */
package br.com.ralronex.tributos.calculo.domain;

import br.com.ralronex.tributos.calculo.dto.CampoDetalheDTO;
import br.com.ralronex.tributos.domain.TipoDivida;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ArquivoGraficaConfigDTO {
	
	private Long id;
	
	@NotNull
	private TipoDivida tipoDivida;
	
	private List<ArquivoGraficaConfigCampoDTO> campos = new ArrayList<>();
	
	private Long quantidadeCampos;
	
	public ArquivoGraficaConfig toEntity() {
		ArquivoGraficaConfig entity = new ArquivoGraficaConfig();
		entity.setId(this.getId());
		entity.setTipoDivida(this.getTipoDivida());
		
		// quantidadeCampos is not copied, because the entity derives it from the size of its
		// campos list.
		entity.getCampos().addAll(this.getCampos().stream().map(ArquivoGraficaConfigCampoDTO::toEntity).collect(Collectors.toList()));
		return entity;
	}
	
	public static ArquivoGraficaConfigDTO from(ArquivoGraficaConfig entity, List<CampoDetalheDTO> campoDetalheDisponiveis) {
		ArquivoGraficaConfigDTO dto = new ArquivoGraficaConfigDTO();
		dto.setId(entity.getId());
		dto.setTipoDivida(entity.getTipoDivida());
		dto.getCampos().addAll(entity.getCampos().stream().map(campo -> {
			// Dynamic fields match on idCampoDinamico. For example, a campo with idCampoDinamico 7
			// takes the first available entry whose id is also 7, skips entries with no id, and
			// gets null if none matches.
			if (Objects.nonNull(campo.getIdCampoDinamico())) {
				CampoDetalheDTO campoCorrespondente = campoDetalheDisponiveis
						.stream().filter(campoDisponivel -> Objects.nonNull(campoDisponivel.getIdCampoDinamico()) && campoDisponivel.getIdCampoDinamico().equals(campo.getIdCampoDinamico()))
						.findFirst()
						.orElseGet(() -> null);
				return ArquivoGraficaConfigCampoDTO.from(campo, campoCorrespondente);
			}
			
			// Plain columns match on both nome and tabela, and the first match wins. Each
			// available entry checked needs a non-null nome, and any whose nome matches needs a
			// non-null tabela, or equals throws NullPointerException.
			CampoDetalheDTO campoCorrespondente = campoDetalheDisponiveis
					.stream().filter(campoDisponivel -> campoDisponivel.getNome().equals(campo.getCampo()) && campoDisponivel.getTabela().equals(campo.getTabela()))
					.findFirst()
					.orElseGet(() -> null);
			return ArquivoGraficaConfigCampoDTO.from(campo, campoCorrespondente);
		}).collect(Collectors.toList()));
		
		// The count covers every stored campo, including those whose detail resolved to null.
		dto.setQuantidadeCampos(entity.getQuantidadeCampos());
		return dto;
	}
}
