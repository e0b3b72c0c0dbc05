/*
 * JPA entity for table tribrol, keyed by idrol from sequence s05idroldivida, recording a
 * description, user, exercicio, parameter text and the id of an asynchronous task execution.
 */
package br.com.ralronex.tributos.domain.rol;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Entity
@Table(name = "tribrol")
@Data
public class Rol implements EloEntity<Long> {

    @Id
    @Column(name = "idrol")
    @EloSequence(sequenceName = "s05idroldivida")
    private Long id;

    /**
     * The columns are named datahora, but they map to LocalDate, so only the date part is held.
     */
    @Column(name =  "datahorainicio")
    private LocalDate dataInicio;

    @Column(name =  "datahorafim")
    private LocalDate dataFim;

    private String usuario;

    private String descricao;

    private Long exercicio;

    private String parametros;

    private Long idTarefaAssincronaExecucao;

}
