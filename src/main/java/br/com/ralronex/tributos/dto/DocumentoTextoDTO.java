/*
 * Converts a text document between its persisted entity and this flat transfer form, in both
 * directions. toEntity packs the four key fields into a DocumentoTextoId and turns the header and
 * footer text into bytes through FileUtils. from unpacks them again, turning the stored bytes back
 * into text. Both methods return null when given null, and both coerce padrao to a plain true or
 * false.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.DocumentoTexto;
import br.com.ralronex.tributos.domain.DocumentoTextoId;
import br.com.ralronex.tributos.util.FileUtils;

import java.time.LocalDate;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class DocumentoTextoDTO {

	private Long entidade;
	private Long exercicio;
	private Long tipoDocumento;
	private Long sequencia;
	private String descricao;
	private String cabecalho;
	private String rodape;
	private Boolean padrao;
	private String observacao;
	private LocalDate periodoInicial;
	private LocalDate periodoFinal;

	/**
	 * Builds the composite key from the DTO, except that a non-null tipoDocumentoIdPai replaces
	 * the DTO's own type: with a DTO type of 5 and a parent of 9 the key gets 9, and with a null
	 * parent it keeps 5.
	 */
	public static DocumentoTexto toEntity(DocumentoTextoDTO dto, Long tipoDocumentoIdPai) {
		if (dto == null) {
			return null;
		}

		DocumentoTexto entity = new DocumentoTexto();
		DocumentoTextoId id = new DocumentoTextoId();
        id.setEntidade(dto.getEntidade());
        id.setExercicio(dto.getExercicio());
        id.setTipoDocumento(
                tipoDocumentoIdPai != null ? tipoDocumentoIdPai : dto.getTipoDocumento());
        id.setSequencia(dto.getSequencia());
        entity.setId(id);

        entity.setDescricao(dto.getDescricao());
        // Converter Strings para byte[] usando FileUtils
        entity.setCabecalho(FileUtils.safeTextToBytes(dto.getCabecalho()));
        entity.setRodape(FileUtils.safeTextToBytes(dto.getRodape()));
        // A null or FALSE padrao becomes false, so the entity never receives null here.
        entity.setPadrao(Boolean.TRUE.equals(dto.getPadrao()));
		entity.setObservacao(dto.getObservacao());
		entity.setPeriodoInicial(dto.getPeriodoInicial());
		entity.setPeriodoFinal(dto.getPeriodoFinal());

		return entity;
	}

	public static DocumentoTextoDTO from(DocumentoTexto entity) {
		if (entity == null) {
			return null;
		}

		DocumentoTextoDTO dto = new DocumentoTextoDTO();

        // An entity without a key leaves entidade, exercicio, tipoDocumento and sequencia null on
        // the DTO.
        if (entity.getId() != null) {
            dto.setEntidade(entity.getId().getEntidade());
            dto.setExercicio(entity.getId().getExercicio());
            dto.setTipoDocumento(entity.getId().getTipoDocumento());
            dto.setSequencia(entity.getId().getSequencia());
        }

        dto.setDescricao(entity.getDescricao());
        // Converter byte[] para String usando FileUtils
        dto.setCabecalho(
                entity.getCabecalho() != null ? FileUtils.bytesToText(entity.getCabecalho()) : "");
        dto.setRodape(entity.getRodape() != null ? FileUtils.bytesToText(entity.getRodape()) : "");
        dto.setPadrao(Boolean.TRUE.equals(entity.getPadrao()));
        dto.setObservacao(entity.getObservacao());
		dto.setPeriodoInicial(entity.getPeriodoInicial());
		dto.setPeriodoFinal(entity.getPeriodoFinal());

		return dto;
	}
}
