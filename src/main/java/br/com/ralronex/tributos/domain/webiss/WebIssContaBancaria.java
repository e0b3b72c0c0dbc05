/*
 * Mutable JPA entity for table TRIBWEBISSCONTABANCARIA with @Data equality over all fields. Its id
 * uses the same EloSequence name as WebIssArquivo.
 */
package br.com.ralronex.tributos.domain.webiss;

import br.com.ralronex.core.annotation.EloSequence;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Entity
@Table(name = "TRIBWEBISSCONTABANCARIA")
@Data
public class WebIssContaBancaria {

    @Id
    @EloSequence(sequenceName = "S05WEBISSPARAMETRO")
    private Long id;
    private String codigoBanco;
    private String codigoAgencia;
    private Long convenio;
}
