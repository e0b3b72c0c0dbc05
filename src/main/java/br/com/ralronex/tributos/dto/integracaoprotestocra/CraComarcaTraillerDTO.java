/*
 * Builds the closing record of a comarca block in a CRA protest remittance, serialised as XML
 * attributes t01 to t08. The caller supplies the security sum taken from CraComarcaHeaderDTO and
 * the total of the titles' values. The caller also supplies the record's sequence number, which
 * comes after the header and the transactions.
 */
package br.com.ralronex.tributos.dto.integracaoprotestocra;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Trailer record (tl, fields t01 to t08) of one comarca in a CRA protest remittance.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@XmlAccessorType(XmlAccessType.FIELD)
public class CraComarcaTraillerDTO {

    /**
     * Same ddMMyyyy pattern as the header, so both records carry the same date when they are built
     * on the same day.
     */
    private static final String DATE_FORMAT = "ddMMyyyy";

    /**
     * Record type 9, which from always sets to mark this record as the trailer.
     */
    @XmlAttribute(name = "t01")
    private Long idTrailler;

    @XmlAttribute(name = "t02")
    private String codApresentante;

    @XmlAttribute(name = "t03")
    private String nomeApresentante;

    /**
     * Movement date, ddMMyyyy.
     */
    @XmlAttribute(name = "t04")
    private String dataEnvioRemessa;

    /**
     * Security sum of the header quantities.
     */
    @XmlAttribute(name = "t05")
    private Long somatoriaDeSeguranca;

    /**
     * Security sum of the titles' values.
     */
    @XmlAttribute(name = "t06")
    private BigDecimal somatoriaSaldoTitulo;

    @XmlAttribute(name = "t07")
    private String complementoRegistro;

    @XmlAttribute(name = "t08")
    private Long sequencialRegistro;

    /**
     * Copies the arguments as given, with no check that they match the header or the transactions.
     * The date is taken from LocalDate.now() at the moment of the call.
     */
    public static CraComarcaTraillerDTO from(String nomeApresentante, String codApresentante, Long somatoriaSeguranca,
                                             Long sequencialRegistro, BigDecimal somatoriaSaldoTitulo) {
        return CraComarcaTraillerDTO.builder()
                .idTrailler(9L)
                .codApresentante(codApresentante)
                .nomeApresentante(nomeApresentante)
                .dataEnvioRemessa(LocalDate.now().format(DateTimeFormatter.ofPattern(DATE_FORMAT)))
                .somatoriaDeSeguranca(somatoriaSeguranca)
                .somatoriaSaldoTitulo(somatoriaSaldoTitulo)
                .complementoRegistro("")
                .sequencialRegistro(sequencialRegistro)
                .build();
    }

}
