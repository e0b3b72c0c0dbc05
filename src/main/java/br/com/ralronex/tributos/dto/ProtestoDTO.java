/*
 * Builds a flat transfer object from a Protesto entity, copying its plain fields and turning
 * nested values into codes, text or a nested DocumentoDTO. Both static factories fill a fresh
 * instance through the Lombok setters; the two-argument one also records a cartorio and the
 * certificate storage id.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.protesto.Protesto;

import java.time.LocalDate;
import java.util.Optional;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The no-argument constructor is what both factories call before filling the instance through the
 * generated setters.
 */
@Data
@NoArgsConstructor
public class ProtestoDTO {
	private Long id;
	private Long entidade;
	private Long exercicio;
	private Long protesto;
	private LocalDate dataEmissao;
	private LocalDate dataCancelamento;
	/**
	 * Both status fields hold the getCodigo value of the entity's status objects, not the objects
	 * themselves.
	 */
	private Integer situacao;
	private Integer situacaoCenprot;
	private DocumentoDTO documento;
	private String idTermoS3;
	private String idCertidaoProtestoS3;
	/**
	 * Neither factory sets remessa or exercicioRemessa, so they stay null unless a caller sets
	 * them.
	 */
	private Long remessa;
	private Long exercicioRemessa;
	private String usuarioCancelamento;
	private String usuarioGerador;
	private String cartorio;
	private String observacaoGeracaoDocumento;

	/**
	 * Leaves cartorio and idCertidaoProtestoS3 null; a null protesto throws NullPointerException
	 * on the first getter.
	 */
	public static ProtestoDTO from(Protesto protesto) {
		ProtestoDTO protestoDTO = new ProtestoDTO();
		protestoDTO.setId(protesto.getId());
		protestoDTO.setEntidade(protesto.getEntidade());
		protestoDTO.setExercicio(protesto.getExercicio());
		protestoDTO.setDataEmissao(protesto.getDataEmissao());
		protestoDTO.setDataCancelamento(protesto.getDataCancelamento());
		protestoDTO.setUsuarioCancelamento(protesto.getUsuarioCancelamento());
		protestoDTO.setProtesto(protesto.getProtesto());
		// The entity's usuario is exposed under the name usuarioGerador.
		protestoDTO.setUsuarioGerador(protesto.getUsuario());
		// Each Optional step skips its setter when the source is null, so the DTO field stays null
		// instead of failing on getCodigo or toString.
		Optional.ofNullable(protesto.getSituacao()).ifPresent(situacao -> protestoDTO.setSituacao(situacao.getCodigo()));
		Optional.ofNullable(protesto.getSituacaoCenprotMS()).ifPresent(situacaoCenmprot -> protestoDTO.setSituacaoCenprot(situacaoCenmprot.getCodigo()));
		Optional.ofNullable(protesto.getIdTermoProtestoS3()).ifPresent(id -> protestoDTO.setIdTermoS3(id.toString()));
		protestoDTO.setObservacaoGeracaoDocumento(protesto.getObservacaoGeracaoDocumento());
		Optional.ofNullable(protesto.getDocumento()).ifPresent(documento -> protestoDTO.setDocumento(DocumentoDTO.from(documento)));
		return protestoDTO;
	}

	/**
	 * Same mapping as the one-argument form, plus the caller's cartorio, copied as given, and the
	 * certificate id as text.
	 */
	public static ProtestoDTO from(Protesto protesto, String cartorio) {
		ProtestoDTO protestoDTO = new ProtestoDTO();
		protestoDTO.setId(protesto.getId());
		protestoDTO.setEntidade(protesto.getEntidade());
		protestoDTO.setExercicio(protesto.getExercicio());
		protestoDTO.setDataEmissao(protesto.getDataEmissao());
		protestoDTO.setDataCancelamento(protesto.getDataCancelamento());
		protestoDTO.setUsuarioCancelamento(protesto.getUsuarioCancelamento());
		protestoDTO.setProtesto(protesto.getProtesto());
		protestoDTO.setUsuarioGerador(protesto.getUsuario());
		protestoDTO.setCartorio(cartorio);
		Optional.ofNullable(protesto.getSituacao()).ifPresent(situacao -> protestoDTO.setSituacao(situacao.getCodigo()));
		Optional.ofNullable(protesto.getSituacaoCenprotMS()).ifPresent(situacaoCenmprot -> protestoDTO.setSituacaoCenprot(situacaoCenmprot.getCodigo()));
		Optional.ofNullable(protesto.getIdTermoProtestoS3()).ifPresent(id -> protestoDTO.setIdTermoS3(id.toString()));
		Optional.ofNullable(protesto.getIdCertidaoProtestoS3()).ifPresent(id -> protestoDTO.setIdCertidaoProtestoS3(id.toString()));
		protestoDTO.setObservacaoGeracaoDocumento(protesto.getObservacaoGeracaoDocumento());
		Optional.ofNullable(protesto.getDocumento()).ifPresent(documento -> protestoDTO.setDocumento(DocumentoDTO.from(documento)));
		return protestoDTO;
	}
}
