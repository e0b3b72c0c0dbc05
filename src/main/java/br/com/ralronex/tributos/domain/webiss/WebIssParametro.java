/*
 * JPA entity for table TRIBWEBISSPARAMETRO, holding WebIss settings such as the access URL and
 * token. Lombok @Data supplies accessors, equals, hashCode and toString.
 */
package br.com.ralronex.tributos.domain.webiss;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;

import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Data
@Entity
@Table(name = "TRIBWEBISSPARAMETRO")
public class WebIssParametro {

    @Id
    @EloSequence(sequenceName = "S05WEBISSPARAMETRO")
    private Long id;
    private String urlAcesso;
    private String token;
    private Long modeloBloquetoPadrao;
    private Long diaVencimento;

    @Convert(converter = BooleanToStringConverter.class)
    private Boolean consultaDebitosAbertos;
}
