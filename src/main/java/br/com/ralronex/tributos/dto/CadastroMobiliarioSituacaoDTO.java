/*
 * Carries one situation entry of a mobiliary registration between the domain entity and callers,
 * with validation rules on the fields a caller must supply. One factory copies every field from a
 * stored CadastroMobiliarioSituacao. The other builds a new entry from only the situation, the
 * note and the including user, leaving id, sequence, dates and process data null.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.SituacaoMobiliario;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliarioSituacao;

import java.time.LocalDate;
import java.util.Objects;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import lombok.Data;

@Data
public class CadastroMobiliarioSituacaoDTO {
	
	private Long id;
	
	private Long sequencia;
	
	private Boolean atual;
	
	@NotNull
	private SituacaoMobiliario situacaoMobiliario;
	
	@NotBlank
	@Size(max = 1000)
	private String observacao;
	
	private String usuarioInclusao;
	
	private LocalDate dataInclusao;

	private LocalDate dataAlteracao;
	
	private Long idProcesso;
	
	private Long exercicioProcesso;
	
	private LocalDate dataEncerramento;
	
	public static CadastroMobiliarioSituacaoDTO from(CadastroMobiliarioSituacao cadastroMobiliarioSituacao) {
		CadastroMobiliarioSituacaoDTO dto = new CadastroMobiliarioSituacaoDTO();
		// A null entity yields an empty DTO with every field null instead of throwing.
		if (Objects.nonNull(cadastroMobiliarioSituacao)) {
			dto.setId(cadastroMobiliarioSituacao.getId());
			dto.setSequencia(cadastroMobiliarioSituacao.getSequencia());
			dto.setAtual(cadastroMobiliarioSituacao.getAtual());
			dto.setSituacaoMobiliario(cadastroMobiliarioSituacao.getSituacaoMobiliario());
			dto.setObservacao(cadastroMobiliarioSituacao.getObservacao());
			dto.setUsuarioInclusao(cadastroMobiliarioSituacao.getUsuarioInclusao());
			dto.setDataInclusao(cadastroMobiliarioSituacao.getDataInclusao());
			dto.setDataAlteracao(cadastroMobiliarioSituacao.getDataAlteracao());
			dto.setIdProcesso(cadastroMobiliarioSituacao.getIdProcesso());
			dto.setExercicioProcesso(cadastroMobiliarioSituacao.getExercicioProcesso());
			dto.setDataEncerramento(cadastroMobiliarioSituacao.getDataEncerramento());
		}
		return dto;
	}
	
	/**
	 * Nothing is validated here, so a blank note passes until the DTO is validated.
	 */
	public static CadastroMobiliarioSituacaoDTO from(SituacaoMobiliario situacaoMobiliario, String observacao, String usuario) {
		CadastroMobiliarioSituacaoDTO dto = new CadastroMobiliarioSituacaoDTO();

		dto.setSituacaoMobiliario(situacaoMobiliario);
		dto.setObservacao(observacao);
		dto.setUsuarioInclusao(usuario);

		return dto;
	}

}
