/*
 * Carries the header data of an imported PGFN file between a fixed-width text header and the
 * PgfnArquivo entity. The header constructor stamps today's date, the user and the file name,
 * parses the record type, layout version and generation date from fixed positions, and starts the
 * file in the CRIADO state. The from method copies an entity into this DTO, and of copies a DTO
 * back into a new entity, field by field.
 */
package br.com.ralronex.tributos.dto.supersimples.pgfn;

import br.com.ralronex.tributos.domain.supersimples.pgfn.PgfnArquivo;
import br.com.ralronex.tributos.enums.supersimples.pgfn.SituacaoArquivoPgfn;
import br.com.ralronex.tributos.util.FileUtils;

import java.time.LocalDate;

import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
public class PgfnArquivoDTO {

    private Long id;
    private LocalDate dataImportacao;
    private String usuario;
    private String nomeArquivo;
    private Long tipoRegistro;
    private String versaoLayout;
    private LocalDate dataGeracao;
    private SituacaoArquivoPgfn situacao;

    /**
     * The id is never set here, so a DTO built from a header still has a null id when it is passed
     * to of.
     */
    public PgfnArquivoDTO(final String header, final String nomeArquivo, final String usuario) {
        setDataImportacao(LocalDate.now());
        setNomeArquivo(nomeArquivo);
        setUsuario(usuario);
        // The argument pairs chain as start and length: one character at 0, three at 1 (ending at
        // 4), then eight at 4. Long.valueOf throws NumberFormatException if the trimmed character
        // is blank or not a digit.
        setTipoRegistro(Long.valueOf(FileUtils.extractFixedLengthField(header, 0, 1).trim()));
        setVersaoLayout(FileUtils.extractFixedLengthField(header, 1, 3).trim());
        // The eight-character field is read with the pattern yyyyMMdd, that is, four year digits
        // followed by two month digits and two day digits.
        setDataGeracao(FileUtils.tryParseLocalDateOrNull(FileUtils.extractFixedLengthField(header, 4, 8).trim(), "yyyyMMdd"));
        setSituacao(SituacaoArquivoPgfn.CRIADO);
    }

    public static PgfnArquivoDTO from(final PgfnArquivo pgfnArquivo) {
        final PgfnArquivoDTO dto = new PgfnArquivoDTO();
        dto.setId(pgfnArquivo.getId());
        dto.setDataImportacao(pgfnArquivo.getDataImportacao());
        dto.setUsuario(pgfnArquivo.getUsuario());
        dto.setNomeArquivo(pgfnArquivo.getNomeArquivo());
        dto.setTipoRegistro(pgfnArquivo.getTipoRegistro());
        dto.setVersaoLayout(pgfnArquivo.getVersaoLayout());
        dto.setDataGeracao(pgfnArquivo.getDataGeracao());
        dto.setSituacao(pgfnArquivo.getSituacao());
        return dto;
    }

    public static PgfnArquivo of(final PgfnArquivoDTO dto) {
        final PgfnArquivo entity = new PgfnArquivo();
        entity.setId(dto.getId());
        entity.setDataImportacao(dto.getDataImportacao());
        entity.setUsuario(dto.getUsuario());
        entity.setNomeArquivo(dto.getNomeArquivo());
        entity.setTipoRegistro(dto.getTipoRegistro());
        entity.setVersaoLayout(dto.getVersaoLayout());
        entity.setDataGeracao(dto.getDataGeracao());
        entity.setSituacao(dto.getSituacao());
        return entity;
    }
}
