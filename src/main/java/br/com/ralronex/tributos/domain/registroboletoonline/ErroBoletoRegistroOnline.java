/*
 * JPA entity that stores one failed online boleto registration: the raw request and response
 * payloads as bytes, when the integration ran, which boleto it concerned and a detail text.
 * Equality and hash use the id alone, and the id is filled from the named sequence.
 */
package br.com.ralronex.tributos.domain.registroboletoonline;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;
import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.apache.commons.lang.StringUtils;

@Entity
@Table(name = "triberroregistroboletoonline")
@Getter
@Setter
@ToString
@EqualsAndHashCode(of = "id")
@NoArgsConstructor
public class ErroBoletoRegistroOnline implements EloEntity<Long>, Serializable {

    @Id
    @Column(name = "iderroregistroboletoonline")
    @EloSequence(sequenceName = "S05IDERROREGISTROBOLETOONLINE")
    private Long id;
    private byte[] request;
    private byte[] response;
    @Column(name = "datahoraintegracao")
    private LocalDateTime dataHoraIntegracao;
    @Column(name = "idboleto")
    private Long idBoleto;
    @Column(length = 4000)
    private String detalhes;

    // Truncates the text to the column limit of 4000 characters
    public void setDetalhes(String detalhes) {
        // Longer text becomes its first 3997 characters plus "...", so 5000 characters yield
        // exactly 4000; null passes through as null.
        this.detalhes = StringUtils.abbreviate(detalhes, 4000);
    }

}
