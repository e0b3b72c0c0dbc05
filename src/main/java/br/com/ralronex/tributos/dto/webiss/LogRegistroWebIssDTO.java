/*
 * Converts per-line inconsistency records between the WebIssLogRegistro entity and a builder-based
 * transfer object. The from overloads copy the file id, line number and inconsistency from a
 * Registro312DTO, Registro334DTO or Registro338DTO. Each passes the error text through
 * formatarDescricaoErro so the description fits the @Length limit. toEntity and toDto map between
 * the transfer object and the entity without any truncation.
 */
package br.com.ralronex.tributos.dto.webiss;

import br.com.ralronex.tributos.domain.webiss.WebIssLogRegistro;

import java.util.Objects;

import lombok.Builder;
import lombok.Data;

import org.hibernate.validator.constraints.Length;

@Data
@Builder
public class LogRegistroWebIssDTO {

    private static final int TAMANHO_MAXIMO = 200;

    private Long id;
    private Long idArquivo;
    private Long numLinha;
    private String inconsistencia;

    @Length(max = TAMANHO_MAXIMO)
    private String descricaoInconsistencia;

    /**
     * The id is not copied, so the returned entity carries no identifier taken from the DTO. The
     * description is copied as it is, without the truncation that the from overloads apply.
     */
    public static WebIssLogRegistro toEntity(LogRegistroWebIssDTO logRegistroWebIssDTO) {
        WebIssLogRegistro entity = new WebIssLogRegistro();
        entity.setIdArquivo(logRegistroWebIssDTO.getIdArquivo());
        entity.setNumLinha(logRegistroWebIssDTO.getNumLinha());
        entity.setInconsistencia(logRegistroWebIssDTO.getInconsistencia());
        entity.setDescricaoInconsistencia(logRegistroWebIssDTO.getDescricaoInconsistencia());
        return entity;
    }

    /**
     * The three from overloads differ only in their source type. A null registro argument throws
     * NullPointerException on its first getter call.
     */
    public static LogRegistroWebIssDTO from(Registro312DTO registro312DTO, String descricaoErro) {
        return LogRegistroWebIssDTO.builder()
                .idArquivo(registro312DTO.getIdArquivo())
                .numLinha(registro312DTO.getNumLinha())
                .inconsistencia(registro312DTO.getInconsistencia())
                .descricaoInconsistencia(formatarDescricaoErro(descricaoErro))
                .build();
    }

    public static LogRegistroWebIssDTO from(Registro334DTO registro334DTO, String descricaoErro) {
        return LogRegistroWebIssDTO.builder()
                .idArquivo(registro334DTO.getIdArquivo())
                .numLinha(registro334DTO.getNumLinha())
                .inconsistencia(registro334DTO.getInconsistencia())
                .descricaoInconsistencia(formatarDescricaoErro(descricaoErro))
                .build();
    }

    public static LogRegistroWebIssDTO from(Registro338DTO registro338DTO, String descricaoErro) {
        return LogRegistroWebIssDTO.builder()
                .idArquivo(registro338DTO.getIdArquivo())
                .numLinha(registro338DTO.getNumLinha())
                .inconsistencia(registro338DTO.getInconsistencia())
                .descricaoInconsistencia(formatarDescricaoErro(descricaoErro))
                .build();
    }

    /**
     * A null input becomes an empty string. Text longer than the limit is cut to its first 200
     * characters, so a 250-character message keeps indices 0 to 199. Shorter text is returned
     * unchanged.
     */
    private static String formatarDescricaoErro(String erro) {
        if (Objects.isNull(erro)) {
            return "";
        }

        if (erro.length() > TAMANHO_MAXIMO) {
            return erro.substring(0, TAMANHO_MAXIMO);
        }

        return erro;
    }

    /**
     * Unlike toEntity, this also copies the id, so the round trip is not symmetric.
     */
    public static LogRegistroWebIssDTO toDto(WebIssLogRegistro webIssLogRegistro) {
        return LogRegistroWebIssDTO.builder()
                .id(webIssLogRegistro.getId())
                .idArquivo(webIssLogRegistro.getIdArquivo())
                .numLinha(webIssLogRegistro.getNumLinha())
                .inconsistencia(webIssLogRegistro.getInconsistencia())
                .descricaoInconsistencia(webIssLogRegistro.getDescricaoInconsistencia())
                .build();
    }
}
