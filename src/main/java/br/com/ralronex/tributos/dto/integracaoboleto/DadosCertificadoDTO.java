/*
 * Gathers a bank certificate's raw bytes, password and file name into one Serializable shape, with
 * one overloaded from per source type: Santander, Sicoob or Bradesco. Each overload returns a
 * builder-built instance with all three fields null when its argument is null, so callers always
 * get an object and must check its fields instead.
 */
package br.com.ralronex.tributos.dto.integracaoboleto;

import br.com.ralronex.tributos.domain.CertificadoSantander;
import br.com.ralronex.tributos.dto.integracaoboleto.bradesco.CertificadoBradescoDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.sicoob.CertificadoSicoobDTO;

import java.io.Serializable;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class DadosCertificadoDTO implements Serializable {

    /**
     * Certificate file contents as raw bytes; the Lombok getter and setter hand over the array
     * reference itself.
     */
    private byte[] certificado;
    private String senhaCertificado;
    private String nomeArquivo;

    /**
     * Because from is overloaded three ways, a bare null literal is ambiguous at compile time,
     * whereas a typed null variable selects the matching overload.
     */
    public static DadosCertificadoDTO from(CertificadoSantander certificadoSantander) {
        if (certificadoSantander == null) {
            return builder().build();
        }

        return builder()
            .certificado(certificadoSantander.getCertificado())
            .senhaCertificado(certificadoSantander.getSenhaCertificadoSantander())
            .nomeArquivo(certificadoSantander.getNomeArquivoCertificadoSantander())
            .build();
    }

    public static DadosCertificadoDTO from(CertificadoSicoobDTO certificadoSicoobDTO) {
        if (certificadoSicoobDTO == null) {
            return builder().build();
        }

        return builder()
            .certificado(certificadoSicoobDTO.getCertificadoSicoob())
            .senhaCertificado(certificadoSicoobDTO.getSenhaCertificadoSicoob())
            .nomeArquivo(certificadoSicoobDTO.getNomeArquivoCertificadoSicoob())
            .build();
    }

    /**
     * Bradesco's source uses generic getter names, yet maps field for field onto the same three
     * targets as the other overloads.
     */
    public static DadosCertificadoDTO from(CertificadoBradescoDTO certificadoBradescoDTO) {
        if(certificadoBradescoDTO == null) {
            return builder().build();
        }

        return builder()
                .certificado(certificadoBradescoDTO.getArquivoCertificado())
                .senhaCertificado(certificadoBradescoDTO.getSenhaCertificado())
                .nomeArquivo(certificadoBradescoDTO.getNomeArquivo())
                .build();
    }
}
