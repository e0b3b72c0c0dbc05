/*
 * Mutable JPA entity for table TRIBWEBISSARQUIVO. Lombok @Data builds equals and hashCode over
 * every field, so the hash changes whenever a field, including the generated id, is set.
 */
package br.com.ralronex.tributos.domain.webiss;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.time.LocalDate;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Entity
@Table(name = "TRIBWEBISSARQUIVO")
@Data
public class WebIssArquivo implements EloEntity<Long> {

    @Id
    @EloSequence(sequenceName = "S05WEBISSPARAMETRO")
    private Long id;
    private LocalDate dataImportacao;
    /**
     * A String, unlike the LocalDate fields beside it, so the mapping enforces no time format.
     */
    private String horaImportacao;
    private LocalDate dataInicioConsulta;
    private LocalDate dataFinalConsulta;
    private Long quantidadeRegistros;
    private String tipoRegistro;
}
