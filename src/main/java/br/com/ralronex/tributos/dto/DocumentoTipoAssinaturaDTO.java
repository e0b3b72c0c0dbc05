/*
 * Converts signature records for a document type between the entity and this transfer form, which
 * carries the validation rules and captions for the input fields. from copies the entity's key
 * parts and fields into a new DTO. toEntity builds a new entity whose key type comes from the
 * caller rather than from the DTO. Each text field is limited to 100 characters, and only the name
 * and the start date are required.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.tributos.domain.DocumentoTipoAssinatura;
import br.com.ralronex.tributos.domain.DocumentoTipoAssinaturaId;

import java.time.LocalDate;
import java.util.Objects;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import lombok.Data;

/**
 * DTO para a entidade DocumentoTipoAssinatura.
 */
@Data
public class DocumentoTipoAssinaturaDTO {

	/**
	 * tipoDocumento and sequencia mirror the two parts of DocumentoTipoAssinaturaId and have no
	 * validation constraints, so a new record may arrive with either one null.
	 */
	private Long tipoDocumento;

	private Long sequencia;

	/**
	 * Only the start date is required, so periodoFinal may be null, which leaves the end of the
	 * period open.
	 */
	@Caption("Data Inicial")
	@NotNull(message = "Data Inicial é obrigatório")
	private LocalDate periodoInicial;

	@Caption("Data Final")
	private LocalDate periodoFinal;

	@Caption("Nome")
	@NotBlank(message = "Nome é obrigatório")
	@Size(max = 100)
	private String nomeAssinatura;

	@Caption("Cargo")
	@Size(max = 100)
	private String cargoAssinatura;

	@Caption("Função")
	@Size(max = 100)
	private String funcao;

	@Caption("Nome Gerente")
	@Size(max = 100)
	private String nomeGerente;

	@Caption("Cargo Gerente")
	@Size(max = 100)
	private String cargoGerente;

	@Caption("Função Gerente")
	@Size(max = 100)
	private String funcaoGerente;

	/**
	 * Converte a entidade para DTO.
	 *
	 * @param documentoTipoAssinatura a entidade a ser convertida
	 * @return o DTO convertido
	 */
	public static DocumentoTipoAssinaturaDTO from(DocumentoTipoAssinatura documentoTipoAssinatura) {
		// The entity must not be null, because its getters are called without a check and a null
		// argument throws NullPointerException.
		var dto = new DocumentoTipoAssinaturaDTO();
		// When the entity has no key, tipoDocumento and sequencia stay null on the DTO.
		if (Objects.nonNull(documentoTipoAssinatura.getId())) {
			dto.setTipoDocumento(documentoTipoAssinatura.getId().getTipoDocumento());
			dto.setSequencia(documentoTipoAssinatura.getId().getSequencia());
		}
		dto.setPeriodoInicial(documentoTipoAssinatura.getPeriodoInicial());
		dto.setPeriodoFinal(documentoTipoAssinatura.getPeriodoFinal());
		dto.setNomeAssinatura(documentoTipoAssinatura.getNomeAssinatura());
		dto.setCargoAssinatura(documentoTipoAssinatura.getCargoAssinatura());
		dto.setFuncao(documentoTipoAssinatura.getFuncao());
		dto.setNomeGerente(documentoTipoAssinatura.getNomeGerente());
		dto.setCargoGerente(documentoTipoAssinatura.getCargoGerente());
		dto.setFuncaoGerente(documentoTipoAssinatura.getFuncaoGerente());
		return dto;
	}

	/**
	 * Converte o DTO para entidade.
	 *
	 * @param dto             o DTO a ser convertido
	 * @param idTipoDocumento o código do tipo de documento
	 * @return a entidade convertida
	 */
	public static DocumentoTipoAssinatura toEntity(DocumentoTipoAssinaturaDTO dto, Long idTipoDocumento) {
		// The key's type always comes from idTipoDocumento and dto.getTipoDocumento() is ignored:
		// with 3 on the DTO and 7 passed in, the entity gets 7, and a null parameter gives a null
		// type. A null dto throws NullPointerException at getSequencia.
		var id = new DocumentoTipoAssinaturaId();
		id.setTipoDocumento(idTipoDocumento);
		id.setSequencia(dto.getSequencia());
		var documentoTipoAssinatura = new DocumentoTipoAssinatura();
		documentoTipoAssinatura.setId(id);
		documentoTipoAssinatura.setPeriodoInicial(dto.getPeriodoInicial());
		documentoTipoAssinatura.setPeriodoFinal(dto.getPeriodoFinal());
		documentoTipoAssinatura.setNomeAssinatura(dto.getNomeAssinatura());
		documentoTipoAssinatura.setCargoAssinatura(dto.getCargoAssinatura());
		documentoTipoAssinatura.setFuncao(dto.getFuncao());
		documentoTipoAssinatura.setNomeGerente(dto.getNomeGerente());
		documentoTipoAssinatura.setCargoGerente(dto.getCargoGerente());
		documentoTipoAssinatura.setFuncaoGerente(dto.getFuncaoGerente());

		return documentoTipoAssinatura;
	}

}
