/*
 * Copies a Documento's number, fiscal year, issue date and validity date into a Lombok-generated
 * bean through the static from factory.
 */
package br.com.ralronex.tributos.dto.integracaobranef;

import br.com.ralronex.tributos.domain.Documento;

import java.time.LocalDate;

import lombok.Data;

@Data
public class AlvaraLicencaSanitariaBranefDTO {

    private Long numero;
    private Long anoDocumento;
    private LocalDate dataEmissao;
    private LocalDate dataVencimento;

    public static AlvaraLicencaSanitariaBranefDTO from(Documento documento) {
        AlvaraLicencaSanitariaBranefDTO dto = new AlvaraLicencaSanitariaBranefDTO();
        dto.setNumero(documento.getDocumento());
        dto.setAnoDocumento(documento.getExercicio());
        dto.setDataEmissao(documento.getDataEmissao());
        // The expiry date comes from the document's validity date, and a null documento throws
        // NullPointerException at the first getter.
        dto.setDataVencimento(documento.getDataValidade());
        return dto;
    }
}
