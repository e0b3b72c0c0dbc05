/*
 * Carries one answer text (descricao) and its answer model between the Geomais integration and the
 * boletim entities for terreno, segmento and logradouro, and also from Resposta. The from
 * overloads read the source's descriptive text and convert its model through
 * ModeloRespostaGeomaisDTO.from. The toEntity methods go the other way: they copy descricao, while
 * the caller supplies the resolved ModeloResposta and the owner id. The toEntityRespota methods
 * build answer rows whose valor prefers the chosen alternative's description.
 */
package br.com.ralronex.tributos.dto.integracaogeomais;

import br.com.ralronex.tributos.domain.BoletimLogradouro;
import br.com.ralronex.tributos.domain.ModeloResposta;
import br.com.ralronex.tributos.domain.camposdinamicos.Alternativa;
import br.com.ralronex.tributos.domain.camposdinamicos.Campo;
import br.com.ralronex.tributos.domain.camposdinamicos.Resposta;
import br.com.ralronex.tributos.domain.camposdinamicos.RespostaSegmento;
import br.com.ralronex.tributos.domain.camposdinamicos.RespostaTerreno;
import br.com.ralronex.tributos.domain.imobiliario.BoletimImobiliarioSegmento;
import br.com.ralronex.tributos.domain.imobiliario.BoletimImobiliarioTerreno;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioSegmento;

import java.util.Objects;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class BoletimGeomaisDTO {

    private String descricao;

    @NotNull
    @Valid
    private ModeloRespostaGeomaisDTO resposta;

    public static BoletimGeomaisDTO from(BoletimImobiliarioTerreno boletimImobiliarioTerreno) {
	BoletimGeomaisDTO boletimGeomaisDTO = new BoletimGeomaisDTO();
	boletimGeomaisDTO.setDescricao(boletimImobiliarioTerreno.getDescricaoResposta());
	boletimGeomaisDTO.setResposta(ModeloRespostaGeomaisDTO.from(boletimImobiliarioTerreno.getModeloResposta()));
	return boletimGeomaisDTO;
    }

    public static BoletimGeomaisDTO from(BoletimImobiliarioSegmento boletimImobiliarioSegmento) {
	BoletimGeomaisDTO boletimGeomaisDTO = new BoletimGeomaisDTO();
	boletimGeomaisDTO.setDescricao(boletimImobiliarioSegmento.getDescricaoResposta());
	boletimGeomaisDTO.setResposta(ModeloRespostaGeomaisDTO.from(boletimImobiliarioSegmento.getModeloResposta()));
	return boletimGeomaisDTO;
    }

	public static BoletimGeomaisDTO from(BoletimLogradouro boletimLogradouro) {
		BoletimGeomaisDTO boletimGeomaisDTO = new BoletimGeomaisDTO();
		boletimGeomaisDTO.setDescricao(boletimLogradouro.getDescricaoResposta());
		boletimGeomaisDTO.setResposta(ModeloRespostaGeomaisDTO.from(boletimLogradouro.getModeloResposta()));
		return boletimGeomaisDTO;
	}

	/**
	 * Here descricao comes from the answer's valor, and the model is built from the whole Resposta
	 * rather than from a ModeloResposta.
	 */
	public static BoletimGeomaisDTO from(Resposta resposta) {
		BoletimGeomaisDTO boletimGeomaisDTO = new BoletimGeomaisDTO();
		boletimGeomaisDTO.setDescricao(resposta.getValor());
		boletimGeomaisDTO.setResposta(ModeloRespostaGeomaisDTO.from(resposta));
		return boletimGeomaisDTO;
	}
	
	/**
	 * The DTO's own resposta field is not read; the caller must pass the ModeloResposta it has
	 * already resolved.
	 */
	public BoletimImobiliarioTerreno toEntityTerreno(Long idCadastroImobiliario, ModeloResposta modeloResposta) {
		BoletimImobiliarioTerreno entity = new BoletimImobiliarioTerreno();
		entity.setDescricaoResposta(this.getDescricao());
		entity.setModeloResposta(modeloResposta);
		entity.setIdCadastroImobiliario(idCadastroImobiliario);
		return entity;
	}

	/**
	 * valor uses the alternative's description when an alternative is given and descricao
	 * otherwise. For example, an alternative described "Alvenaria" gives "Alvenaria" whatever
	 * descricao holds, while a null alternative with descricao "12,5" gives "12,5".
	 */
	public RespostaTerreno toEntityRespotaTerreno(CadastroImobiliario cadastroImobiliario, Alternativa alternativa, Campo campo) {
		RespostaTerreno entity = new RespostaTerreno();
		entity.setCadastroImobiliario(cadastroImobiliario);
		entity.setAlternativa(alternativa);
		entity.setCampo(campo);
		entity.setValor(Objects.nonNull(alternativa) ? alternativa.getDescricao() : this.getDescricao());
		return entity;
	}

	public BoletimImobiliarioSegmento toEntitySegmento(Long idImobiliarioSegmento, ModeloResposta modeloResposta) {
		BoletimImobiliarioSegmento entity = new BoletimImobiliarioSegmento();
		entity.setDescricaoResposta(this.getDescricao());
		entity.setModeloResposta(modeloResposta);
		entity.setIdImobiliarioSegmento(idImobiliarioSegmento);

		return entity;
	}

	/**
	 * Applies the same valor rule as toEntityRespotaTerreno, but ties the answer to a segment
	 * instead of a cadastro.
	 */
	public RespostaSegmento toEntityRespotaSegmento(CadastroImobiliarioSegmento cadastroImobiliarioSegmento,
			Alternativa alternativa, Campo campo) {
		RespostaSegmento entity = new RespostaSegmento();
		entity.setSegmento(cadastroImobiliarioSegmento);
		entity.setAlternativa(alternativa);
		entity.setCampo(campo);
		if (Objects.nonNull(alternativa)) {
			entity.setValor(alternativa.getDescricao());
		} else {
			entity.setValor(this.getDescricao());
		}
		return entity;
	}

	/**
	 * The logradouro counterpart of toEntityTerreno, keyed by the testada id supplied by the
	 * caller.
	 */
	public BoletimLogradouro toEntityLogradouro(Long idLogradouroTestada, ModeloResposta modeloResposta) {
		BoletimLogradouro entity = new BoletimLogradouro();
		entity.setDescricaoResposta(this.getDescricao());
		entity.setModeloResposta(modeloResposta);
		entity.setIdLogradouroTestada(idLogradouroTestada);
		return entity;
	}
}
