/*
 * Flattens a monetary update entity into a plain search result. The static factory copies twelve
 * fields one to one, including the reversal details, and Lombok @Data supplies accessors and
 * equality.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.parcelamento.AtualizacaoMonetaria;
import br.com.ralronex.tributos.domain.parcelamento.TipoAtualizacaoMonetaria;

import java.time.LocalDate;
import java.time.LocalDateTime;

import lombok.Data;

@Data
public class AtualizacaoMonetariaSearchDTO {
	
	private Long id;
	
	private Integer ano;
	
	private Integer mes;
	
	private String observacao;
	
	private Boolean estornado;
	
	private LocalDate data;
	
	/**
	 * Time of day is kept as text, apart from the LocalDate, exactly as the entity returns it.
	 */
	private String hora;
	
	private String usuario;
	
	private TipoAtualizacaoMonetaria tipo;
	
	private LocalDateTime dataEstorno;
	
	private String usuarioEstorno;
	
	private String motivoEstorno;
	
	/**
	 * Reads each getter of the given entity and sets the matching field with no conversion, so
	 * nulls are copied as null. A null argument throws NullPointerException on the first call.
	 */
	public static AtualizacaoMonetariaSearchDTO from(AtualizacaoMonetaria atualizacaoMonetaria) {
		AtualizacaoMonetariaSearchDTO dto = new AtualizacaoMonetariaSearchDTO();
		
		dto.setId(atualizacaoMonetaria.getId());
		dto.setAno(atualizacaoMonetaria.getAno());
		dto.setMes(atualizacaoMonetaria.getMes());
		dto.setObservacao(atualizacaoMonetaria.getObservacao());
		dto.setEstornado(atualizacaoMonetaria.getEstornado());
		dto.setData(atualizacaoMonetaria.getData());
		dto.setHora(atualizacaoMonetaria.getHora());
		dto.setUsuario(atualizacaoMonetaria.getUsuario());
		dto.setTipo(atualizacaoMonetaria.getTipo());
		dto.setDataEstorno(atualizacaoMonetaria.getDataEstorno());
		dto.setUsuarioEstorno(atualizacaoMonetaria.getUsuarioEstorno());
		dto.setMotivoEstorno(atualizacaoMonetaria.getMotivoEstorno());
		
		return dto;
	}

}
