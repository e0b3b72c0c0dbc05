/*
 * Builds the first record of each comarca block in a CRA protest remittance, serialised by JAXB as
 * XML attributes h01 to h17. The factory from fixes the constant codes and stamps today's date. It
 * also computes a security sum that is excluded from the XML, so that the caller can pass it on to
 * CraComarcaTraillerDTO.from for field t05.
 */
package br.com.ralronex.tributos.dto.integracaoprotestocra;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Header record (hd, fields h01 to h17) of one comarca in a CRA protest remittance.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@XmlAccessorType(XmlAccessType.FIELD)
public class CraComarcaHeaderDTO {

    /**
     * Today's date is formatted with this pattern, so 3 March of any year becomes "03MM" followed
     * by the four-digit year, with no separators.
     */
    private static final String DATE_FORMAT = "ddMMyyyy";

    /**
     * Record type 0, which from always sets to mark this record as the header.
     */
    @XmlAttribute(name = "h01")
    private Long idHeader;

    @XmlAttribute(name = "h02")
    private String codApresentante;

    @XmlAttribute(name = "h03")
    private String nomeApresentante;

    /**
     * Movement date, ddMMyyyy.
     */
    @XmlAttribute(name = "h04")
    private String dataEnvioRemessa;

    @XmlAttribute(name = "h05")
    private String idTransacaoRemetente;

    @XmlAttribute(name = "h06")
    private String idTransacaoDestinatario;

    @XmlAttribute(name = "h07")
    private String idTransacaoTipo;

    @XmlAttribute(name = "h08")
    private Long sequencialRemessa;

    @XmlAttribute(name = "h09")
    private Long qtdeRegistrosTransacao;

    @XmlAttribute(name = "h10")
    private Long qtdeTitulosRemessa;

    @XmlAttribute(name = "h11")
    private Long qtdeIndicacoesTipo;

    @XmlAttribute(name = "h12")
    private Long qtdeTitulosOriginaisRemessa;

    /**
     * Identification of the centralizing agency.
     */
    @XmlAttribute(name = "h13")
    private String numIdApresentante;

    @XmlAttribute(name = "h14")
    private String versaoLayout;

    /**
     * IBGE code of the municipality of the payment place.
     */
    @XmlAttribute(name = "h15")
    private String codMunicipio;

    /**
     * Record complement.
     */
    @XmlAttribute(name = "h16")
    private String codApresentanteCompleto;

    /**
     * Always 1, because the header is the first record; the transactions and the trailer continue
     * the numbering from the caller's counters.
     */
    @XmlAttribute(name = "h17")
    private Long sequencialRegistro;

    /**
     * Security sum of the quantities (registros + títulos + indicações + originais), repeated in the trailer.
     */
    @XmlTransient
    private Long somatoriaSeguranca;

    /**
     * The header of a remittance sent today (BFO to SDT, type TPR, layout 043), as the first record of the file.
     */
    public static CraComarcaHeaderDTO from(String nomeApresentante, Long sequencialRemessa, String codIbgeCartorio,
                                           String codApresentante, Long qtdeRegistrosTransacao, Long qtdeTitulosRemessa) {
        // Indications and original titles are always zero in a remittance built here, so the
        // security sum comes only from the two counts that are passed in.
        long qtdeIndicacoes = 0L;
        long qtdeOriginais = 0L;
        // For example, 5 transaction records and 5 titles give a security sum of 5 + 5 + 0 + 0 =
        // 10. A null count throws NullPointerException when it is unboxed for that sum. The date
        // comes from LocalDate.now() in the JVM's default time zone.
        return CraComarcaHeaderDTO.builder()
                .idHeader(0L)
                .codApresentante(codApresentante)
                .nomeApresentante(nomeApresentante)
                .dataEnvioRemessa(LocalDate.now().format(DateTimeFormatter.ofPattern(DATE_FORMAT)))
                .idTransacaoRemetente("BFO")
                .idTransacaoDestinatario("SDT")
                .idTransacaoTipo("TPR")
                .sequencialRemessa(sequencialRemessa)
                .qtdeRegistrosTransacao(qtdeRegistrosTransacao)
                .qtdeTitulosRemessa(qtdeTitulosRemessa)
                .qtdeIndicacoesTipo(qtdeIndicacoes)
                .qtdeTitulosOriginaisRemessa(qtdeOriginais)
                .numIdApresentante("")
                .versaoLayout("043")
                .codMunicipio(codIbgeCartorio)
                .codApresentanteCompleto("")
                .sequencialRegistro(1L)
                .somatoriaSeguranca(qtdeRegistrosTransacao + qtdeTitulosRemessa + qtdeIndicacoes + qtdeOriginais)
                .build();
    }

}
