/*
 * Copies one stored record of an item-and-installment update run into a flat object for output.
 * The static from method reads each field of the entity and sets the matching field here, one to
 * one, with no conversion. The raw document ids are copied but hidden from JSON output, and from
 * leaves documentos unset, so it stays null unless set later.
 */
package br.com.ralronex.tributos.dto.documento.cda;

import br.com.ralronex.tributos.domain.documento.cda.AtualizaItensParcelasCdaHistorico;
import br.com.ralronex.tributos.domain.documento.cda.OrigemAtualizacaoItens;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.time.LocalDate;
import java.time.LocalDateTime;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class AtualizaItensParcelasCdaHistoricoDTO {

	private Long id;
	private Long executionId;
	private LocalDateTime dataInicio;
	private LocalDateTime dataFim;
	private LocalDate dataReferencia;
	private String usuario;
	private String status;
	private OrigemAtualizacaoItens origemAtualizacao;
	private Long idLote;
	private String documentos;
	private Long totalOcorrencias;

	/**
	 * Jackson skips this field when writing JSON, though it stays readable through its getter.
	 */
	@JsonIgnore
	private String idsDocumentos;

	// -------------------------------------
	// Methods
	// -------------------------------------

	public static AtualizaItensParcelasCdaHistoricoDTO from(AtualizaItensParcelasCdaHistorico historico) {
		// A null historico throws NullPointerException at the first getter call.
		AtualizaItensParcelasCdaHistoricoDTO dto = new AtualizaItensParcelasCdaHistoricoDTO();
		dto.setId(historico.getId());
		dto.setExecutionId(historico.getExecutionId());
		dto.setDataInicio(historico.getDataInicio());
		dto.setDataFim(historico.getDataFim());
		dto.setDataReferencia(historico.getDataReferencia());
		dto.setUsuario(historico.getUsuario());
		dto.setStatus(historico.getStatus());
		dto.setOrigemAtualizacao(historico.getOrigemAtualizacao());
		dto.setIdLote(historico.getIdLote());
		dto.setIdsDocumentos(historico.getIdsDocumentos());
		dto.setTotalOcorrencias(historico.getTotalOcorrencias());
		return dto;
	}
}
