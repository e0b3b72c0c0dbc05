/*
 * Maps the sisobradsm table, where each row holds a year and month, the send date, the sent and
 * returned XML as raw bytes, and the reply's code, description and protocol number. It has only
 * Lombok accessors and a no-argument constructor, so callers fill every field themselves.
 */
package br.com.ralronex.tributos.domain.sisobra;

import br.com.ralronex.core.annotation.EloSequence;

import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "sisobradsm")
public class SisObraDSM {

    @Id
    @EloSequence(sequenceName = "s05SisObraDSM")
    @Column(name = "id")
    private Long id;

    @Column(name = "ano")
    private Long ano;

    @Column(name = "mes")
    private Long mes;

    @Column(name = "dataenvio")
    private LocalDate dataEnvio;

    @Column(name = "xmlenvio")
    private byte[] xmlEnvio;

    @Column(name = "xmlretorno")
    private byte[] xmlRetorno;

    @Column(name = "codigoretorno")
    private String codigoRetorno;

    @Column(name = "descricaoretorno")
    private String descricaoRetorno;

    @Column(name = "numeroprotocolo")
    private String numeroProtocolo;

}
