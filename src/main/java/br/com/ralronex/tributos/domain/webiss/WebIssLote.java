/*
 * JPA entity mapped to table TRIBWEBISSLOTE. Lombok @Data generates accessors, equals, hashCode
 * and toString over all seven fields, id included.
 */
package br.com.ralronex.tributos.domain.webiss;

import br.com.ralronex.core.annotation.EloSequence;

import java.time.LocalDate;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Data
@Entity
@Table(name = "TRIBWEBISSLOTE")
public class WebIssLote {

    /**
     * The key is tied to sequence name S05WEBISSLOTE through EloSequence.
     */
    @Id
    @EloSequence(sequenceName = "S05WEBISSLOTE")
    private Long id;
    private String codigoBanco;
    private String codigoAgencia;
    private Long entidade;
    private Long exercicioLote;
    private Long lote;
    private LocalDate data;
}
