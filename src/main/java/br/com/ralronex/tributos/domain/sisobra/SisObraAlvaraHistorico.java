/*
 * Records one submission attempt for a permit, tied to the permit row and a sequence number. It
 * keeps the sent XML, its signed form, the reply and any internal error. The static from method
 * builds a full record in one call: it stamps the current date, stores the status description, and
 * turns each XML text into UTF-8 bytes through paraBytes. Lombok's builder, backed by the
 * all-arguments constructor, assembles the instance, while the no-argument constructor serves JPA.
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
@Table(name = "sisobraalvarahistorico")
public class SisObraAlvaraHistorico {

    @Id
    @EloSequence(sequenceName = "s05sisobraidalvarahistorico")
    @Column(name = "id")
    private Long id;

    /**
     * Many attempts may point to the same permit, and the idalvara column joins to that permit's
     * id.
     */
    @ManyToOne
    @JoinColumn(name = "idalvara", referencedColumnName = "id")
    private SisObraAlvara sisObraAlvara;

    @Column(name = "sequencia")
    private Long sequencia;

    /**
     * from fills this with the status description, which must fit this one-character column.
     */
    @Column(name = "statusenvio", length = 1)
    private String statusEnvio;

    @Column(name = "usuarioenvio", length = 50)
    private String usuarioEnvio;

    @Column(name = "dataenvio")
    private LocalDate dataEnvio;

    @Column(name = "xmlenvio")
    private byte[] xmlEnvio;

    @Column(name = "xmlenvioassinado")
    private byte[] xmlEnvioAssinado;

    @Column(name = "xmlretorno")
    private byte[] xmlRetorno;

    @Column(name = "errointerno")
    private String erroInterno;

    public static SisObraAlvaraHistorico from(
            SisObraAlvara alvara, Long sequencia, StatusDocumentos status, String usuarioEnvio,
            String xmlEnvio, String xmlEnvioAssinado, String xmlRetorno, String erroInterno) {
        // A null status throws NullPointerException at getDescricao. dataEnvio takes
        // LocalDate.now() in the server's default zone and keeps no time part.
        return SisObraAlvaraHistorico.builder()
                .sisObraAlvara(alvara)
                .sequencia(sequencia)
                .statusEnvio(status.getDescricao())
                .usuarioEnvio(usuarioEnvio)
                .dataEnvio(LocalDate.now())
                .xmlEnvio(paraBytes(xmlEnvio))
                .xmlEnvioAssinado(paraBytes(xmlEnvioAssinado))
                .xmlRetorno(paraBytes(xmlRetorno))
                .erroInterno(erroInterno)
                .build();
    }

    // Texto nulo vira array vazio
    private static byte[] paraBytes(String valor) {
        return valor != null ? valor.getBytes(StandardCharsets.UTF_8) : new byte[0];
    }
}
