/*
 * Records one attempt to send a habitese document as a row in sisobrahabitesehistorico. The static
 * from method builds a row through the Lombok builder. It takes the parent SisObraHabitese, a
 * sequence number, the send status, the user and the sent, signed and returned XML as strings.
 * Each XML passes through paraBytes to become UTF-8 bytes, and from stamps the current date on the
 * row.
 */
package br.com.ralronex.tributos.domain.sisobra;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.tributos.enums.sisobra.StatusDocumentos;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Builder
@Entity
@Table(name = "sisobrahabitesehistorico")
public class SisObraHabiteseHistorico {

    @Id
    @EloSequence(sequenceName = "s05sisobrahabitesehistorico")
    @Column(name = "id")
    private Long        id;

    /**
     * Many history rows can point at one SisObraHabitese, joined through idhabitese to its id
     * column.
     */
    @ManyToOne
    @JoinColumn(name = "idhabitese", referencedColumnName = "id")
    private SisObraHabitese sisObraHabitese;

    @Column(name = "sequencia")
    private Long        sequencia;

    @Column(name = "statusenvio", length = 1)
    private String      statusEnvio;

    @Column(name = "usuarioenvio", length = 50)
    private String      usuarioEnvio;

    @Column(name = "dataenvio")
    private LocalDate   dataEnvio;

    @Column(name = "xmlenvio")
    private byte[]      xmlEnvio;

    @Column(name = "xmlenvioassinado")
    private byte[]      xmlEnvioAssinado;

    @Column(name = "xmlretorno")
    private byte[]      xmlRetorno;

    @Column(name = "errointerno")
    private String      erroInterno;

    /**
     * statusEnvio must not be null, since getDescricao is called on it directly. The id is left
     * unset for the sequence, and dataEnvio uses LocalDate.now in the default time zone.
     */
    public static SisObraHabiteseHistorico from(SisObraHabitese habitese, Long sequencia, StatusDocumentos statusEnvio,
            String usuarioEnvio, String xmlEnvio, String xmlEnvioAssinado, String xmlRetorno, String erroInterno) {
        return SisObraHabiteseHistorico.builder()
                .sisObraHabitese(habitese)
                .sequencia(sequencia)
                .statusEnvio(statusEnvio.getDescricao())
                .usuarioEnvio(usuarioEnvio)
                .dataEnvio(LocalDate.now())
                .xmlEnvio(paraBytes(xmlEnvio))
                .xmlEnvioAssinado(paraBytes(xmlEnvioAssinado))
                .xmlRetorno(paraBytes(xmlRetorno))
                .erroInterno(erroInterno)
                .build();
    }

    /**
     * A null XML becomes an empty array, so rows built by from never hold null in the XML columns.
     */
    private static byte[] paraBytes(String xml) {
        return xml != null ? xml.getBytes(StandardCharsets.UTF_8) : new byte[0];
    }
}
