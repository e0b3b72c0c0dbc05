/*
 * Parses the header record of a protest-remittance return file, a fixed-width text line, into
 * seventeen string fields. The constructor rejects a null line or one shorter than 600 characters
 * with EloValidationException before any slicing. It then cuts each field with
 * FileUtils.extractFixedLengthField and trims it. Lombok supplies the accessors and a no-argument
 * constructor for an empty instance.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.util.FileUtils;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class RetornoRemessaHeaderDTO {

    /**
     * The last slice starts at 596 and spans 4, so it ends at 600; a shorter line could not hold
     * every field, and characters past 600 are never read.
     */
    private static final int TAMANHO_MINIMO_HEADER = 600;
    private String identificacaoRegistro;
    private String numeroCodigoPortador;
    private String nomePortador;
    private String dataMovimento;
    private String idTransacaoRemetente;
    private String idTransacaoDestinatario;
    private String idTransacaoTipo;
    private String numeroSequencialRemessa;
    private String quantidadeRegistrosRemessa;
    private String quantidadeTitulosRemessa;
    private String quantidadeIndicacoesRemessa;
    private String quantidadeOriginaisRemessa;
    private String idAgenciaCentralizadora;
    private String versaoLayout;
    private String codigoMunicipioPagamento;
    private String complementoRegistro;
    private String numeroSequencialRegistro;

    public RetornoRemessaHeaderDTO(String headerLine) {
        if (headerLine == null || headerLine.length() < TAMANHO_MINIMO_HEADER) {
            throw new EloValidationException("O arquivo deve estar no layout de retorno de Protesto Remessa e possuir, no mínimo, " + TAMANHO_MINIMO_HEADER + " caracteres no registro de cabeçalho. Verifique o arquivo e tente novamente.");
        }

        // Each call's start equals the previous start plus the previous span (0+1=1, 1+3=4,
        // 4+40=44), so the fields sit side by side with no gap. Trimming turns an all-blank field
        // into an empty string, and numeric fields keep any leading zeros as text.
        this.setIdentificacaoRegistro(FileUtils.extractFixedLengthField(headerLine, 0, 1).trim());
        this.setNumeroCodigoPortador(FileUtils.extractFixedLengthField(headerLine, 1, 3).trim());
        this.setNomePortador(FileUtils.extractFixedLengthField(headerLine, 4, 40).trim());
        this.setDataMovimento(FileUtils.extractFixedLengthField(headerLine, 44, 8).trim());
        this.setIdTransacaoRemetente(FileUtils.extractFixedLengthField(headerLine, 52, 3).trim());
        this.setIdTransacaoDestinatario(FileUtils.extractFixedLengthField(headerLine, 55, 3).trim());
        this.setIdTransacaoTipo(FileUtils.extractFixedLengthField(headerLine, 58, 3).trim());
        this.setNumeroSequencialRemessa(FileUtils.extractFixedLengthField(headerLine, 61, 6).trim());
        this.setQuantidadeRegistrosRemessa(FileUtils.extractFixedLengthField(headerLine, 67, 4).trim());
        this.setQuantidadeTitulosRemessa(FileUtils.extractFixedLengthField(headerLine, 71, 4).trim());
        this.setQuantidadeIndicacoesRemessa(FileUtils.extractFixedLengthField(headerLine, 75, 4).trim());
        this.setQuantidadeOriginaisRemessa(FileUtils.extractFixedLengthField(headerLine, 79, 4).trim());
        this.setIdAgenciaCentralizadora(FileUtils.extractFixedLengthField(headerLine, 83, 6).trim());
        this.setVersaoLayout(FileUtils.extractFixedLengthField(headerLine, 89, 3).trim());
        this.setCodigoMunicipioPagamento(FileUtils.extractFixedLengthField(headerLine, 92, 7).trim());
        // The widest slice runs from 99 for 497 characters, up to 596, where the sequence number
        // begins.
        this.setComplementoRegistro(FileUtils.extractFixedLengthField(headerLine, 99, 497).trim());
        this.setNumeroSequencialRegistro(FileUtils.extractFixedLengthField(headerLine, 596, 4).trim());
    }
}
