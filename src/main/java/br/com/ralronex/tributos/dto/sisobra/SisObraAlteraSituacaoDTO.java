/*
 * Holds the data for one status change on a document, with no logic of its own: entity and year,
 * document type and number, cancellation details, protocol numbers, document date parts, send
 * flags and registry identifiers.
 */
package br.com.ralronex.tributos.dto.sisobra;

import java.time.LocalDate;

import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * Lombok generates getters, setters, equals, hashCode and toString from all fields, and the
 * no-argument constructor leaves every field null until it is set.
 */
@Data
@Getter
@NoArgsConstructor
public class SisObraAlteraSituacaoDTO {

	private Long entidade;

	private Long exercicio;
	
	private Long tipoDocumento;

	private String tipoDocumentoDesc;

	private Long documento;

	private LocalDate dataCancelamento;

	private String usuarioCancelamento;

	private Long tipoDocumentoAlteracao;

	private Long situacaoAlteracao;

	private String numeroProtocoloHabitese;

	private String numeroProtocoloAlvara;

	private LocalDate dataDocumento;

	private Long mesDocumento;

	private Long anoDocumento;

	private Boolean enviado;

	private Boolean enviadoComSucesso;

	private Long idAlteraSituacao;

	private Long tipoCadastro;

	private Long cadastroGeral;

}
